/*
 * First registration step: the username field is pre-filled from the shared global profile with
 * its spaces removed, and a button press posts that name to the profile-update endpoint on the
 * shared Volley queue. The post also carries the stored user ID, the device type, the saved push
 * token and a fixed role. Volley calls getHeaders and getParams when it sends the request, so the
 * field text and the preferences are read at that moment. A body status of 200 replaces the global
 * profile with the server's user_info and opens the second step; any other status, or a network
 * error, shows a toast.
 */
package com.torvenia.trophy.Registration

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.android.volley.AuthFailureError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.torvenia.trophy.ApiStructure.ApiModelClass
import com.torvenia.trophy.Managers.BASE_URL
import com.torvenia.trophy.Managers.DEVICE_TYPE
import com.torvenia.trophy.Managers.GET_SHARED_PREFERENCES
import com.torvenia.trophy.Managers.SHARED_PREFERENCES_FCM_TOKEN
import com.torvenia.trophy.Managers.SHARED_PREFERENCES_PRIVATE_MODE
import com.torvenia.trophy.Managers.SHARED_PREFERENCES_TOKEN
import com.torvenia.trophy.Managers.UPDATE_PROFILE
import com.torvenia.trophy.Managers.globalUserProfile
import com.torvenia.trophy.Models.UserObjectModel
import com.torvenia.trophy.R
import kotlinx.android.synthetic.main.activity_sign_up1.*
import org.json.JSONObject
import java.util.HashMap

class SignUp1Activity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_up1)
        avi.visibility=View.GONE

        // Removes every space, so "Jo Ann" becomes "JoAnn"; a null profile or null name sets null
        // text, which leaves the field empty.
        signUpUsernameField.setText(globalUserProfile?.userName?.replace(" ",""))
        signUpButtonAction.setOnClickListener {
            // Only a zero-length field is blocked; text made of spaces alone is still sent.
            if (signUpUsernameField.text.isEmpty())
            {
                Toast.makeText(this,"Enter Username",Toast.LENGTH_LONG).show()
            }
            else
            {
                updateUserData()
            }
        }
    }
    private fun updateUserData()
    {
        // The indicator is hidden again in both the success and the error listener, so it stays
        // visible until the request finishes either way.
        avi.visibility=View.VISIBLE
        val url = BASE_URL + UPDATE_PROFILE
        val queue = ApiModelClass.getQueue(this)
        val jsonObject = object : StringRequest(Request.Method.POST, url,

            // on below line we are creating a response listener.
            Response.Listener { response ->
                avi.visibility=View.GONE
                Log.d("API RESPONSE: ","Response in string: $response")
                val jsonObject = JSONObject(response.toString())
                val status = jsonObject.getInt("status")
                // This status is a field in the JSON body; HTTP-level failures go to the
                // ErrorListener instead.
                if (status==200){
                    Toast.makeText(this,jsonObject.getString("message"),Toast.LENGTH_LONG).show()
                    val userInfo = jsonObject.getJSONObject("user_info")
                    // Replacing the shared profile here gives SignUp2Activity the UserID it sends.
                    globalUserProfile= UserObjectModel().parseUserProfileData(userInfo)
                    // This screen is not finished, so Back from step two returns to it.
                    val intent = Intent(this,SignUp2Activity::class.java)
                    startActivity(intent)
                }
                else{
                    Toast.makeText(this,"Error in updateUserData API",Toast.LENGTH_LONG).show()
                }

            }, Response.ErrorListener { error ->

                // method to handle errors.
                avi.visibility=View.GONE
                Toast.makeText(this, "" + error.toString(), Toast.LENGTH_LONG)
                    .show()
            }) {
            @Throws(AuthFailureError::class)
            override fun getHeaders(): MutableMap<String, String> {
                val headers = HashMap<String, String>()
                val sharedPreference = getSharedPreferences(GET_SHARED_PREFERENCES, SHARED_PREFERENCES_PRIVATE_MODE);
                val vereifyToken = sharedPreference.getString(SHARED_PREFERENCES_TOKEN, "Default Token");
                // With no token stored, the header carries the literal fallback "Default Token".
                headers.put("Verifytoken",vereifyToken ?: "Default Token")
                return headers;
            }
            @Throws(AuthFailureError::class)
            override fun getParams(): MutableMap<String, String> {
                val params = HashMap<String, String>()
                // With no profile loaded, UserID is sent as an empty string.
                val user_id = globalUserProfile?.userID ?:   ""
                params.put("UserID", user_id)
                val userName= signUpUsernameField.text.toString()
                params.put("UserName", userName)
                params.put("DeviceType", DEVICE_TYPE)
                val sharedPreference = getSharedPreferences(GET_SHARED_PREFERENCES, SHARED_PREFERENCES_PRIVATE_MODE);
                val fcmToken = sharedPreference.getString(SHARED_PREFERENCES_FCM_TOKEN, "Default Token");
                // A missing FCM token arrives as "Default Token" from the preferences default; the
                // empty-string fallback applies only if getString returns null.
                params.put("DeviceToken", fcmToken ?: "")
                params.put("RoleID","2")
                return params
            }
        }
        queue.add(jsonObject)
    }

}
