/*
 * Lets the signed-in user view and edit their profile and sign out. The screen is filled first
 * from the shared globalUserProfile, and then getUserDetails fetches points asynchronously and
 * enables the redeem button. A gallery pick is decoded into a bitmap field, previewed with Glide
 * and held until updateUserData compresses it, Base64-encodes it and posts it with the edited name
 * and about text. Logging out is done in sequence: Google sign-out, then the logout API, then
 * shared preferences are cleared and sign-in opens in a fresh task. Every server call sends the
 * token stored in shared preferences as a header.
 */
package com.torvenia.trophy.Activities

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Base64
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.torvenia.trophy.ApiStructure.ApiModelClass
import com.torvenia.trophy.ApiStructure.ServerCallback
import com.torvenia.trophy.CoverImagesActivity
import com.torvenia.trophy.Managers.BASE_URL
import com.torvenia.trophy.Managers.BASE_URL_IMAGE
import com.torvenia.trophy.Managers.GET_SHARED_PREFERENCES
import com.torvenia.trophy.Managers.LOGOUT
import com.torvenia.trophy.Managers.SHARED_PREFERENCES_PRIVATE_MODE
import com.torvenia.trophy.Managers.SHARED_PREFERENCES_TOKEN
import com.torvenia.trophy.Managers.UPDATE_PROFILE
import com.torvenia.trophy.Managers.globalUserProfile
import com.torvenia.trophy.Managers.googleSignInOptions
import com.torvenia.trophy.Models.UserObjectModel
import com.torvenia.trophy.R
import com.torvenia.trophy.Registration.SignInActivity
import com.wang.avi.AVLoadingIndicatorView

import java.io.ByteArrayOutputStream

import kotlinx.android.synthetic.main.activity_edit_profile_2.*

import org.json.JSONException
import org.json.JSONObject

class EditProfileActivity : AppCompatActivity() {

    /**
     * The URI and bitmap from a gallery pick. The bitmap is what updateUserData uploads, and null
     * means no new image was chosen, so its request parameter is left out.
     */
    var selectedPhotoUri: Uri? = null
    var selectedPhotoBitMap: Bitmap? = null
    var selectedCoverPhotoUri: Uri? = null
    var selectedCoverPhotoBitMap: Bitmap? = null
    /**
     * Decides whether the single request code 0 result fills the cover slot or the profile slot.
     * The profile image click sets it to false before opening the picker.
     */
    var isCoverPhoto: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_profile_2)

        // The spinner stays hidden until a request starts, and each request hides it again in its
        // own callbacks.
        avi.visibility = View.GONE

        // Stays disabled until getUserDetails gets a status 200 body, which also attaches this
        // button's click listener with the fetched points.
        redeemNowBtn.isEnabled = false

        Glide.with(this)
            .load(BASE_URL_IMAGE + globalUserProfile?.userImage)
            .apply(RequestOptions().centerCrop())
            .into(settingsCircularProfileImageView)

        // Fields are pre-filled from the cached global profile so they show at once, without
        // waiting for the network fetch below.
        userNameEditText.setText(globalUserProfile?.userName)
        aboutEditText.setText(globalUserProfile?.about)

        getUserDetails()

        backImageView.setOnClickListener {
            finish()
        }

        // The cover is chosen on another screen, and onResume reloads coverImageView so the new
        // cover shows on return.
        changeCover.setOnClickListener {
            val intent = Intent(this, CoverImagesActivity::class.java)
            startActivity(intent)
        }

        viewRequests.setOnClickListener {
            val intent = Intent(this, RedeemRequestsActivity::class.java)
            startActivity(intent)
        }

        // Request code 0 here must match the check in onActivityResult.
        settingsCircularProfileImageView.setOnClickListener {
            isCoverPhoto = false
            val intent = Intent(Intent.ACTION_PICK)
            intent.type = "image/*"
            startActivityForResult(intent, 0)
        }

        logoutButton.setOnClickListener {
            logOut()
        }

        updateTextView.setOnClickListener {
            updateUserData()
        }

        privacyButton.setOnClickListener {
            val intent = Intent(this, PrivacyPolicyActivity::class.java)
            startActivity(intent)
        }
    }

    /**
     * Runs after onCreate and again on every return to this screen, so the cover always reflects
     * the current globalUserProfile.userCoverImage.
     */
    override fun onResume() {
        super.onResume()

        //------------------ Loading Cover Photo --------------------------//
        Glide.with(this)
            .load(BASE_URL_IMAGE + globalUserProfile?.userCoverImage)
            .apply(RequestOptions().centerCrop())
            .into(coverImageView)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // If the pick is cancelled or returns no intent, the previous selection and preview are
        // left unchanged.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK && data != null) {

            //------------------ Getting Cover or Profile Photo --------------------------//
            if (isCoverPhoto) {
                // The flag is reset so the next pick defaults to the profile slot.
                isCoverPhoto = false
                selectedCoverPhotoUri = data.data

                // Decodes the whole picked image into a Bitmap, which is both shown as the preview
                // and kept for upload.
                val bitmap = MediaStore.Images.Media.getBitmap(
                    contentResolver,
                    selectedCoverPhotoUri
                )

                Glide
                    .with(this)
                    .load(bitmap)
                    .apply(RequestOptions().centerCrop())
                    .into(coverImageView)

                selectedCoverPhotoBitMap = bitmap
            } else {
                selectedPhotoUri = data.data

                val bitmap = MediaStore.Images.Media.getBitmap(
                    contentResolver,
                    selectedPhotoUri
                )

                Glide
                    .with(this)
                    .load(bitmap)
                    .apply(RequestOptions().centerCrop())
                    .into(settingsCircularProfileImageView)

                selectedPhotoBitMap = bitmap
            }
        }
    }

    private fun logOut() {
        avi.visibility = View.VISIBLE

        // googleSignInOptions must have been set before this screen runs, or the !! throws a
        // NullPointerException.
        val mGoogleSignInClient = GoogleSignIn.getClient(this, googleSignInOptions!!)
        // The completion listener fires whether the Google sign-out succeeded or failed, so the
        // server logout is always attempted after it.
        mGoogleSignInClient.signOut().addOnCompleteListener {
            avi.visibility = View.GONE
            signOutAlsoUsingAPI()
        }
    }

    private fun signOutAlsoUsingAPI() {
        avi.visibility = View.VISIBLE

        // The user is identified only by the UserID query parameter, and the token travels in the
        // header from getHeaders.
        val signOutUrl = "$BASE_URL$LOGOUT?UserID=${globalUserProfile?.userID}"
        val req = object : StringRequest(
            Request.Method.GET, signOutUrl,
            Response.Listener<String> { response ->
                avi.visibility = View.GONE
                println("Response in string: $response")
                val jsonObject = JSONObject(response.toString())

                // Success is judged by the status field in the JSON body, not by the HTTP status
                // code.
                if (jsonObject.getInt("status") == 200) {
                    Toast.makeText(this, jsonObject.getString("message"), Toast.LENGTH_LONG).show()

                    val sharedPrefs = getSharedPreferences(
                        GET_SHARED_PREFERENCES,
                        SHARED_PREFERENCES_PRIVATE_MODE
                    )
                    val editor = sharedPrefs.edit()
                    // clear removes every key in this preferences file, including the stored
                    // token, so later requests fall back to "Default Token".
                    editor.clear()
                    editor.apply()
                    // A fresh empty model replaces the profile, so screens that read
                    // globalUserProfile no longer see this user's data.
                    globalUserProfile = UserObjectModel()

                    val intent = Intent(this, SignInActivity::class.java).apply {
                        // CLEAR_TASK together with NEW_TASK removes this activity and the whole
                        // back stack, so Back cannot return to the signed-out profile.
                        flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                    }
                    startActivity(intent)
                } else {
                    Toast.makeText(this, "Error in signOutAlsoUsingAPI API", Toast.LENGTH_LONG).show()
                }
            },

            Response.ErrorListener {
                avi.visibility = View.GONE
                Toast.makeText(this, "${it}", Toast.LENGTH_LONG).show()
            }) {
            // Volley calls this when the request is sent, so the token is read at that moment.
            // HTTP header names are case-insensitive, so this matches the VerifyToken header used
            // in getUserDetails.
            override fun getHeaders(): Map<String, String> {
                val headers: MutableMap<String, String> =
                    HashMap()

                val sharedPreferences = getSharedPreferences(
                    GET_SHARED_PREFERENCES,
                    SHARED_PREFERENCES_PRIVATE_MODE
                )

                headers["Verifytoken"] = sharedPreferences.getString(SHARED_PREFERENCES_TOKEN, "Default Token") ?: "Default Token"

                return headers
            }
        }

        val requestQueue: RequestQueue = ApiModelClass.getQueue(this)
        requestQueue.add(req)
    }

    private fun updateUserData() {
        avi.visibility = View.VISIBLE

        // Both images are encoded before the request is built. As a worked size, a 30,000-byte
        // JPEG at quality 50 becomes 40,000 Base64 characters plus the line breaks that
        // Base64.DEFAULT inserts every 76 characters.
        val baos = ByteArrayOutputStream()
        var imageString = ""
        selectedPhotoBitMap?.compress(Bitmap.CompressFormat.JPEG, 50, baos)
        // let runs only for a non-null bitmap, so imageString stays empty when no new profile
        // image was picked.
        selectedPhotoBitMap?.let {
            val imageBytes: ByteArray = baos.toByteArray()
            imageString = Base64.encodeToString(imageBytes, Base64.DEFAULT)
        }

        val baos2 = ByteArrayOutputStream()
        var coverImageString = ""
        selectedCoverPhotoBitMap?.compress(Bitmap.CompressFormat.JPEG, 50, baos2)
        selectedCoverPhotoBitMap?.let {
            val imageBytes: ByteArray = baos2.toByteArray()
            coverImageString = Base64.encodeToString(imageBytes, Base64.DEFAULT)
        }

        val url = "$BASE_URL$UPDATE_PROFILE"
        println(url)

        // The anonymous StringRequest closes over imageString and coverImageString, which are
        // already final when getParams runs.
        val req = object : StringRequest(
            Method.POST, url,
            Response.Listener<String> { response ->
                avi.visibility = View.GONE
                Log.d("API RESPONSE: ", "Response in string: " + response)
                // Only status 200 in the body counts as success. It replaces the global profile
                // from "user_info" and closes the screen. Any other status, or a body that is not
                // such JSON, keeps the screen open with the edits intact.
                try {
                    val jsonObject = JSONObject(response.toString())
                    if (jsonObject.getInt("status") == 200) {
                        Toast.makeText(this, jsonObject.getString("message"), Toast.LENGTH_LONG).show()
                        val userInfoObject = jsonObject.getJSONObject("user_info")
                        globalUserProfile = UserObjectModel().parseUserProfileData(userInfoObject)

                        finish()
                    } else {
                        Toast.makeText(this, "Error in updateUserData API", Toast.LENGTH_LONG).show()
                    }
                } catch (e: JSONException) {
                    Toast.makeText(this, "Error in updateUserData API", Toast.LENGTH_LONG).show()
                }
            },

            Response.ErrorListener {
                avi.visibility = View.GONE
                Toast.makeText(this, "${it}", Toast.LENGTH_LONG).show()
            }) {
            override fun getHeaders(): Map<String, String> {
                val headers: MutableMap<String, String> = HashMap()

                val sharedPreferences = getSharedPreferences(
                    GET_SHARED_PREFERENCES,
                    SHARED_PREFERENCES_PRIVATE_MODE
                )

                headers["Verifytoken"] = sharedPreferences.getString(SHARED_PREFERENCES_TOKEN, "Default Token") ?: "Default Token"

                return headers
            }

            // Volley form-encodes this map as the POST body. Name and About are read from the edit
            // texts when the request is sent, not when the button is pressed.
            override fun getParams(): Map<String, String> {
                val params: MutableMap<String, String> = HashMap()

                // If no profile is loaded, an empty UserID is sent instead of the text "null".
                params["UserID"] = globalUserProfile?.userID ?: ""
                params["UserName"] = userNameEditText.text.toString()
                params["About"] = aboutEditText.text.toString()

                // Image and CoverImage are omitted entirely, rather than sent empty, when no new
                // bitmap was picked for that slot.
                if (this@EditProfileActivity.selectedPhotoBitMap != null) {
                    params["Image"] = imageString
                }
                if (this@EditProfileActivity.selectedCoverPhotoBitMap != null) {
                    params["CoverImage"] = coverImageString
                }

                return params
            }
        }

        // The request is queued asynchronously, and the spinner stays visible until one of the two
        // listeners above hides it.
        val requestQueue: RequestQueue = ApiModelClass.getQueue(this)
        requestQueue.add(req)
    }


    // Section: API Handling

    private fun getUserDetails() {
        val sharedPreferences = getSharedPreferences(
            GET_SHARED_PREFERENCES,
            SHARED_PREFERENCES_PRIVATE_MODE
        )
        // The token is read once, when the method is called, and passed as the VerifyToken header.
        val verifyToken = sharedPreferences.getString(SHARED_PREFERENCES_TOKEN, "Default Token")

        avi.visibility = View.VISIBLE

        val userId = globalUserProfile?.userID ?: ""
        val url = "https://backend.example/gamex/api/getUserDetail?UserID=$userId"
        val data = hashMapOf<String, String>()
        val headers = hashMapOf<String, String>()
        headers["VerifyToken"] = verifyToken ?: "Default Token"

        // The result arrives through ServerCallback.onSuccess, where ERROR carries the error text
        // and result carries the body.
        ApiModelClass.GetApiResponse(Request.Method.GET,url,this@EditProfileActivity,data,headers,object :ServerCallback{
            override fun onSuccess(result: String?, ERROR: String?) {
                // An empty ERROR counts as success. The !! assumes the callback never passes null.
                if (ERROR!!.isEmpty()){
                    Log.e("UserDetailsResp",result.toString())

                    try {
                        val jsonObject = JSONObject(result.toString())
                        // Points and UserID are read as strings from user_info, and Points is
                        // shown as-is in the points view.
                        if (jsonObject.getInt("status") == 200){

                            val userInfoObject = jsonObject.getJSONObject("user_info")
                            val points = userInfoObject.getString("Points")
                            val userId = userInfoObject.getString("UserID")

                            findViewById<TextView>(R.id.points).text = points

                            // viewRequests is shown only when the returned UserID equals this
                            // literal, and it is hidden for every other user.
                            if (userId == "104")
                                findViewById<Button>(R.id.viewRequests).visibility = View.VISIBLE
                            else
                                findViewById<Button>(R.id.viewRequests).visibility = View.GONE

                            //---------- Binding and Listnering earlier disabled buttons -------//
                            findViewById<Button>(R.id.redeemNowBtn).isEnabled = true

                            // The listener is attached here so it captures this response's points,
                            // which are passed to MyTrophiesActivity as the "Points" extra.
                            findViewById<Button>(R.id.redeemNowBtn).setOnClickListener {
                                val intent = Intent(this@EditProfileActivity,MyTrophiesActivity::class.java)
                                intent.putExtra("Points",points)
                                startActivity(intent)
                            }

                            // Every branch below hides the spinner, including a non-200 status,
                            // JSON parse failure and a non-empty ERROR, so it never stays on after
                            // the callback.
                            findViewById<AVLoadingIndicatorView>(R.id.avi).visibility = View.GONE
                        }else{
                            findViewById<AVLoadingIndicatorView>(R.id.avi).visibility = View.GONE
                            val errorResulr = jsonObject.getString("message")
                        }
                    } catch (e:JSONException) {
                        // A malformed body only logs the stack trace, and the redeem button stays
                        // disabled because the success branch never ran.
                        findViewById<AVLoadingIndicatorView>(R.id.avi).visibility = View.GONE
                        e.printStackTrace()

                    }
                }else{
                    findViewById<AVLoadingIndicatorView>(R.id.avi).visibility = View.GONE
                }
            }
        })



    }








}
