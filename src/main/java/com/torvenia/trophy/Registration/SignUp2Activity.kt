/*
 * Second registration step: the user picks an image from the gallery, and it is decoded to a
 * bitmap and previewed in a circular view. On confirm, the bitmap is compressed to JPEG at quality
 * 50, Base64-encoded and posted with the user ID and role to the same profile-update endpoint that
 * step one uses. selectedPhotoBitMap is the state shared between the pick result and the confirm
 * button, and the upload runs only once it is set. On a body status of 200, the global profile is
 * replaced and MainActivity opens as a fresh task; otherwise a toast reports the failure.
 */
package com.torvenia.trophy.Registration

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Base64
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.android.volley.AuthFailureError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.torvenia.trophy.Activities.MainActivity
import com.torvenia.trophy.ApiStructure.ApiModelClass
import com.torvenia.trophy.Managers.BASE_URL
import com.torvenia.trophy.Managers.GET_SHARED_PREFERENCES
import com.torvenia.trophy.Managers.SHARED_PREFERENCES_PRIVATE_MODE
import com.torvenia.trophy.Managers.SHARED_PREFERENCES_TOKEN
import com.torvenia.trophy.Managers.UPDATE_PROFILE
import com.torvenia.trophy.Managers.globalUserProfile
import com.torvenia.trophy.Models.UserObjectModel
import com.torvenia.trophy.R
import kotlinx.android.synthetic.main.activity_sign_up2.*
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.util.HashMap

class SignUp2Activity : AppCompatActivity() {
    var selectedPhotoUri : Uri? = null
    /**
     * Null until a pick decodes successfully; the confirm button checks it to block the upload.
     */
    var selectedPhotoBitMap : Bitmap? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_up2)
        avi.visibility=View.GONE

        signUpUploadButtonAction.setOnClickListener {
            val intent = Intent(Intent.ACTION_PICK)
            intent.type = "image/*"
            // Request code 0 is the value onActivityResult matches to recognise this pick.
            startActivityForResult(intent,0)
        }

        letsGoButtonOutlet.setOnClickListener {
            if (selectedPhotoBitMap!=null) {
                updateUserData()
            }
            else {
                Toast.makeText(this, "Choose image to continue", Toast.LENGTH_LONG).show()
            }
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick, or a result with no data, is ignored and keeps any earlier selection.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK && data != null)
        {
            // Decodes the full-size image; a later pick replaces both the URI and the bitmap. An
            // image that can't be opened or decoded leaves the previous selection in place.
            val pickedBitMap = try {
                MediaStore.Images.Media.getBitmap(contentResolver, data.data)
            } catch (e: Exception) {
                Toast.makeText(this, "Choose image to continue", Toast.LENGTH_LONG).show()
                return
            }
            selectedPhotoUri = data.data
            selectedPhotoBitMap = pickedBitMap
            // Hides the placeholder image so the circular preview underneath shows through.
            signUpImageOutlet.alpha = 0f
            Glide.with(this).load(selectedPhotoBitMap).apply(RequestOptions().centerCrop()).into(signUpCircleImageOutlet)

        }
    }

    private fun updateUserData()
    {
        avi.visibility=View.VISIBLE
        val bitmapStream = ByteArrayOutputStream()
        // The whole image is compressed in memory at quality 50; the stream stays empty only if
        // the bitmap is null, which the confirm check prevents.
        selectedPhotoBitMap?.compress(Bitmap.CompressFormat.JPEG,50,bitmapStream)
        val byteArray = bitmapStream.toByteArray()
        // Base64 grows the data by about 4/3, so a 300 KB JPEG becomes roughly 400 KB, plus the
        // line breaks that the DEFAULT flag inserts every 76 characters.
        val base64Image = Base64.encodeToString(byteArray,Base64.DEFAULT)

        val url = BASE_URL + UPDATE_PROFILE
        val queue = ApiModelClass.getQueue(this)
        val jsonObject = object : StringRequest(Request.Method.POST, url,

            // on below line we are creating a response listener.
            Response.Listener { response ->
                avi.visibility=View.GONE
                Log.d("API RESPONSE: ","Response in string: $response")
                val jsonObject = JSONObject(response.toString())
                val status = jsonObject.getInt("status")
                // This status is the JSON body's own field; HTTP failures reach the ErrorListener
                // instead.
                if (status==200){
                    Toast.makeText(this,jsonObject.getString("message"),Toast.LENGTH_LONG).show()
                    val userInfo = jsonObject.getJSONObject("user_info")
                    // The refreshed profile from the server replaces the one that step one stored.
                    globalUserProfile= UserObjectModel().parseUserProfileData(userInfo)
                    val intent = Intent(this,MainActivity::class.java)
                    // Clearing the task removes both sign-up screens from the back stack, so Back
                    // from MainActivity does not return to them.
                    intent.flags = (Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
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
                // Same header as step one, with the same literal fallback when no token is saved.
                val vereifyToken = sharedPreference.getString(SHARED_PREFERENCES_TOKEN, "Default Token");
                headers.put("Verifytoken",vereifyToken ?: "Default Token")
                return headers;
            }
            @Throws(AuthFailureError::class)
            override fun getParams(): MutableMap<String, String> {
                val params = HashMap<String, String>()
                val user_id = globalUserProfile?.userID ?:   ""
               params.put("UserID", user_id)
                // The Base64 string is computed once, before the request is built, and the closure
                // captures it; a later image pick does not change a request already queued.
                params.put("Image", base64Image)
                // Same fixed role value that step one sends.
                params.put("RoleID","2")
                return params
            }
        }
        queue.add(jsonObject)
    }
}
