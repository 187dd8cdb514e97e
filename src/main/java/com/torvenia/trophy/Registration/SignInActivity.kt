/*
 * Signs a user in with Google, mirrors that sign-in into Firebase, and registers the user with the
 * app's server, then routes to the home screen or the post-login sign-up screen. The Google
 * account data goes into the shared globalUserProfile, and signUpCall then sends it as form
 * fields. The server's reply replaces that profile, and its token and user ID are written to
 * shared preferences. signUpCall sends whatever server token is stored at that moment as
 * Verifytoken; onCreate fetches a fresh one only when no user ID is stored. Each asynchronous step
 * shows and hides the same loading indicator.
 */
package com.torvenia.trophy.Registration

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate

import com.android.volley.AuthFailureError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.firebase.auth.AuthCredential
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.iid.FirebaseInstanceId
import com.torvenia.trophy.Activities.MainActivity
import com.torvenia.trophy.ApiStructure.ApiModelClass
import com.torvenia.trophy.Managers.BASE_URL
import com.torvenia.trophy.Managers.DEVICE_TYPE
import com.torvenia.trophy.Managers.GENERATE_TOKEN
import com.torvenia.trophy.Managers.GET_SHARED_PREFERENCES
import com.torvenia.trophy.Managers.SHARED_PREFERENCES_FCM_TOKEN
import com.torvenia.trophy.Managers.SHARED_PREFERENCES_PRIVATE_MODE
import com.torvenia.trophy.Managers.SHARED_PREFERENCES_TOKEN
import com.torvenia.trophy.Managers.SHARED_PREFERENCES_USER_ID
import com.torvenia.trophy.Managers.SIGN_UP
import com.torvenia.trophy.Managers.globalUserProfile
import com.torvenia.trophy.Managers.googleApiClient
import com.torvenia.trophy.Managers.googleSignInOptions
import com.torvenia.trophy.Models.UserObjectModel
import com.torvenia.trophy.R
import com.wang.avi.AVLoadingIndicatorView

import org.json.JSONObject

class SignInActivity : AppCompatActivity(), GoogleApiClient.OnConnectionFailedListener {

    /**
     * Nullable and assigned in onCreate, so firebaseAuthWithGoogle uses safe calls and does
     * nothing if it is still null.
     */
    var firebaseAuth: FirebaseAuth? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_in)
        val indicator = findViewById<AVLoadingIndicatorView>(R.id.avi)
        indicator.visibility = View.GONE

        findViewById<ImageView>(R.id.signInWithGoogleImageOutlet).apply {
            setOnClickListener{
                signIn()
            }
        }

        // Forces light mode for the whole app, not just this screen, since setDefaultNightMode is
        // process-wide.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)

        firebaseAuth = FirebaseAuth.getInstance()
        // Must run before any signIn click or connection callback, because signIn reads the global
        // googleApiClient that this assigns.
        configureGoogleClient()

        val prefs = getSharedPreferences(GET_SHARED_PREFERENCES, SHARED_PREFERENCES_PRIVATE_MODE)
        // "No_ID" is the sentinel for a first run: no earlier signUpCall has stored a user ID.
        val UserID = prefs.getString(SHARED_PREFERENCES_USER_ID, "No_ID")
        // Started before the branch below, but it completes asynchronously. A signUpCall made
        // right away may still read the default FCM token.
        getFCMToken()

        // A first run gets a new server token and waits for the user to tap Google sign-in. A
        // returning user with a cached Google account skips the button and re-registers at once.
        if(UserID == "No_ID") {
            VolleyPostRequestNewToken()
        } else {
            val account = GoogleSignIn.getLastSignedInAccount(this)
            if (account != null) {
                val credentials = GoogleAuthProvider.getCredential(account.idToken, null)
                // Must come before signUpCall, because the request's getParams reads email, social
                // ID and name from the globalUserProfile set here.
                getUserDataFromGoogle(account)
                firebaseAuthWithGoogle(credentials)
                signUpCall()
            } else {
                println("not logged with google")
            }
        }
    }

    private fun gotoHomeActivity() {
        with(Intent(this, MainActivity::class.java)) {
            // Clearing the task keeps Back from returning to the sign-in screen once the user
            // reaches the home screen.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(this)
        }
    }

    private fun getFCMToken(){
        val indicator = findViewById<AVLoadingIndicatorView>(R.id.avi)
        indicator.visibility = View.VISIBLE

        val instanceID = FirebaseInstanceId.getInstance()

        // Only success is handled. The token is stored for signUpCall to send as DeviceToken.
        instanceID.instanceId.addOnSuccessListener {
            val indicator = findViewById<AVLoadingIndicatorView>(R.id.avi)
            indicator.visibility = View.GONE

            val fcmToken = it.token
            println("FCM TOKEN received")

                // Save the device token.
            val sharedPref = getSharedPreferences(GET_SHARED_PREFERENCES, SHARED_PREFERENCES_PRIVATE_MODE)

            with(sharedPref.edit()) {
                putString(SHARED_PREFERENCES_FCM_TOKEN, fcmToken)
                apply()
            }
        }
    }

        // Volley POST Request to Generate Token
    private fun VolleyPostRequestNewToken() {

        val indicator = findViewById<AVLoadingIndicatorView>(R.id.avi)
        indicator.visibility = View.VISIBLE

        val url = BASE_URL + GENERATE_TOKEN
            // Get the shared RequestQueue.
        val queue = ApiModelClass.getQueue(this)

        // The listeners run on the main thread, so they can touch views and show toasts directly.
        val stringReq = object : StringRequest(Request.Method.POST, url, Response.Listener { response ->

            val indicator = findViewById<AVLoadingIndicatorView>(R.id.avi)
            indicator.visibility = View.GONE

            println("Response in string: " + response)
            val str = response.toString()

            val responseJSON = JSONObject(str)
            val status = responseJSON.getInt("status")

            // The server's own "status" field decides success, separately from the HTTP result.
            // Any value other than 200 leaves the stored token unchanged.
            if (status == 200) {
                val token = responseJSON.getString("token")

                    // Saving token in shared preferences:
                val sharedPref = getSharedPreferences(GET_SHARED_PREFERENCES, SHARED_PREFERENCES_PRIVATE_MODE)
                with(sharedPref.edit()) {
                    putString(SHARED_PREFERENCES_TOKEN, token)
                    apply()
                }
            } else {
                Toast.makeText(this, "Error in VolleyPostRequestNewToken API", Toast.LENGTH_LONG).show()
                println("Error in VolleyPostRequestNewToken API")
            }

        }, Response.ErrorListener {

                val indicator = findViewById<AVLoadingIndicatorView>(R.id.avi)
                indicator.visibility = View.GONE
                Toast.makeText(this, "Error in VolleyPostRequestNewToken API", Toast.LENGTH_LONG).show()
                println("Error in VolleyPostRequestNewToken API")
            }) {
            override fun getHeaders(): MutableMap<String, String> {

                val param = HashMap<String, String>()
                // This header asks the server for a new token; no Verifytoken is sent here.
                param["Newtoken"] = "true"

                return param
            }
        }
            // Add the request to the RequestQueue.
        queue.add(stringReq)
    }

        // Volley POST Request to sign up
    private fun signUpCall() {

        val indicator = findViewById<AVLoadingIndicatorView>(R.id.avi)
        indicator.visibility = View.VISIBLE

        val url = BASE_URL + SIGN_UP
        println("" + url)
            // Get the shared RequestQueue.
        val queue = ApiModelClass.getQueue(this)

        val stringReq = object : StringRequest(Request.Method.POST, url, Response.Listener { response ->

                val indicator = findViewById<AVLoadingIndicatorView>(R.id.avi)
                indicator.visibility = View.GONE

                println("Response in string: " + response)
                val str = response.toString()
                val responseJSON = JSONObject(str)
                val status = responseJSON.getInt("status")
                // On success the server's user_info replaces the Google-derived profile, so later
                // screens see the server's values.
                if (status == 200) {
                    val userInfo = responseJSON.getJSONObject("user_info")

                    val userObject = UserObjectModel()
                    globalUserProfile = userObject.parseUserProfileData(userInfo)

                    val sharedPref = getSharedPreferences(GET_SHARED_PREFERENCES, SHARED_PREFERENCES_PRIVATE_MODE)
                    with(sharedPref.edit()) {
                        putString(SHARED_PREFERENCES_TOKEN, globalUserProfile?.authToken)
                        putString(SHARED_PREFERENCES_USER_ID, globalUserProfile?.userID)
                        // The user ID is written under both SHARED_PREFERENCES_USER_ID and the
                        // literal key "UserID". The onCreate check uses the former.
                        putString("UserID", globalUserProfile?.userID).apply()
                        apply()
                    }

                    val isFirstTimeLogin = responseJSON.getInt("is_firsttime_login")

                        // if user is logging in for the first time, move to signUp Activity (Signup after login):
                    if(isFirstTimeLogin == 1) {
                        moveToNextActivity()
                    } else if(globalUserProfile?.userName == "") {
                        moveToNextActivity()
                    } else {
                        // If globalUserProfile is null, both comparisons are false, so the flow
                        // falls through to gotoHomeActivity.
                        if(globalUserProfile?.userID == "" || globalUserProfile?.userID == "0") {
                            Toast.makeText(this, "Please try again", Toast.LENGTH_LONG).show()
                        } else {
                            gotoHomeActivity()
                        }
                    }
                } else {
                    Toast.makeText(this, responseJSON.getString("message"), Toast.LENGTH_LONG).show()
                    println("Error in signUpCall API")
                    println(responseJSON.getString("message"))
                }
            }, Response.ErrorListener {
                val indicator = findViewById<AVLoadingIndicatorView>(R.id.avi)
                indicator.visibility = View.GONE
                Toast.makeText(this, it.toString(), Toast.LENGTH_LONG).show()
                println("Error in signUpCall API")
                println(it.toString())
            }) {

            // This initializer runs when signUpCall builds the request, not when Volley sends it.
            // An FCM token saved later is not picked up, and "Default fcm Token" is sent instead.
            val sharedPref = getSharedPreferences(GET_SHARED_PREFERENCES, SHARED_PREFERENCES_PRIVATE_MODE)
            val fcmToken = sharedPref.getString(SHARED_PREFERENCES_FCM_TOKEN, "Default fcm Token")

            @Throws(AuthFailureError::class)
            override fun getHeaders(): Map<String, String> {

                val params = HashMap<String, String>()

                val sharedPref = getSharedPreferences(
                    GET_SHARED_PREFERENCES,
                    SHARED_PREFERENCES_PRIVATE_MODE
                )
                // The token is read when the headers are built. This is either the one from
                // VolleyPostRequestNewToken or the one stored by an earlier sign-up response.
                val token = sharedPref.getString(SHARED_PREFERENCES_TOKEN, "Default Token")

                params["Verifytoken"] = token ?: "Default Token"

                println(params.keys)
                return params
            }

            @Throws(AuthFailureError::class)
            override fun getParams(): Map<String, String> {
                val params = java.util.HashMap<String, String>()

                // Null fields become empty strings because Volley's form body needs non-null
                // values.
                params["Email"] = if(globalUserProfile?.email == null) "" else globalUserProfile?.email!!

                params["DeviceType"] = DEVICE_TYPE
                params["DeviceToken"] = fcmToken ?: ""
                params["SocialID"] = if(globalUserProfile?.socialID == null) "" else globalUserProfile?.socialID!!
                params["UserName"] = if(globalUserProfile?.userName == null) "" else globalUserProfile?.userName!!

                // The role is fixed at "2" for every sign-up from this screen.
                params["RoleID"] = "2"

                println(params)
                return params
            }
        }
        queue.add(stringReq)
    }

    fun moveToNextActivity() {
        println("Moving to the SignUp Activity")
        // Also clears the task, so SignUp1Activity becomes the only screen and Back cannot return
        // here.
        with(Intent(this, SignUp1Activity::class.java)){
            flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(this)
        }
    }

    private fun signIn() {
        val intent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient)
        // onActivityResult recognises the Google result by this same request code, 9999.
        startActivityForResult(intent, 9999)
    }

    private fun configureGoogleClient() {
        // An ID token is requested for the web client ID because GoogleAuthProvider.getCredential
        // builds the Firebase credential from account.idToken.
        googleSignInOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build()

        // enableAutoManage ties the client's connect and disconnect to this activity's lifecycle.
        // Connection failures it cannot resolve are reported to onConnectionFailed.
        googleApiClient = GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, googleSignInOptions!!)
                .build()
    }

    override fun onConnectionFailed(p0: ConnectionResult) {
        // This hides the indicator that other steps may have shown, so a connection failure does
        // not leave the spinner visible.
        val indicator = findViewById<AVLoadingIndicatorView>(R.id.avi)
        indicator.visibility = View.GONE

        Toast.makeText(this, p0.errorMessage, Toast.LENGTH_LONG).show()
        println(p0.errorMessage)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 9999) {

            val result = Auth.GoogleSignInApi.getSignInResultFromIntent(data)
            Log.e("RESULT",result.toString())

            // Success runs the same three steps as the cached-account branch in onCreate: fill the
            // profile, sign in to Firebase, then register with the server.
            if (result!!.isSuccess) {
                val account = result.signInAccount
                val credentials = GoogleAuthProvider.getCredential(account?.idToken,null)
                getUserDataFromGoogle(account!!)
                firebaseAuthWithGoogle(credentials)
                signUpCall()
            } else {
                Toast.makeText(this, "Something Went Wrong, Try again later.", Toast.LENGTH_LONG).show()
            }
        }
    }


    /**
     * Firebase sign-in runs alongside signUpCall and does not hold it up. Its outcome only hides
     * the indicator.
     */
    private fun firebaseAuthWithGoogle(credentials: AuthCredential){

        val indicator = findViewById<AVLoadingIndicatorView>(R.id.avi)
        indicator.visibility = View.VISIBLE

        // Both listeners hide the same shared indicator. Whichever concurrent step finishes first
        // hides it even while others are still running.
        firebaseAuth?.signInWithCredential(credentials)?.addOnSuccessListener {
            val indicator = findViewById<AVLoadingIndicatorView>(R.id.avi)
            indicator.visibility = View.GONE
        }?.addOnFailureListener {
            val indicator = findViewById<AVLoadingIndicatorView>(R.id.avi)
            indicator.visibility = View.GONE
        }
    }

    private fun getUserDataFromGoogle(account: GoogleSignInAccount) {
        println("DisplayName: " + account.displayName)
        println("GivenName: " + account.givenName)
        println("Email: " + account.email)
        println("SocialID: " + account.id)
        println("PhotoUrl: "+account.photoUrl)

        val userObject = UserObjectModel()
        // Replaces any previous global profile with the Google account's data. The new profile is
        // what signUpCall will submit.
        globalUserProfile = userObject.parseUserProfileDataFromGoogle(account)
    }
}
