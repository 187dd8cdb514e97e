/*
 * Hosts four tab fragments in one container and swaps them with replace transactions driven by the
 * bottom navigation listener. On launch it shows notifications or home depending on the
 * "IsNotification" string extra, and while resumed a broadcast receiver can also switch to a new
 * notifications fragment. Before each tab switch it cancels requests tagged with this activity in
 * the shared queue held by ApiModelClass. The upload tab checks storage permission before starting
 * UploadActivityOne, and two Volley helpers refresh the shared globalUserProfile with a token read
 * from private shared preferences.
 */
package com.torvenia.trophy.Activities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.torvenia.trophy.ApiStructure.ApiModelClass
import com.torvenia.trophy.HomeFragments.HomeFragmenJava
import com.torvenia.trophy.HomeFragments.NotificationsFragmentJava
import com.torvenia.trophy.HomeFragments.ProfileFragmentJava
import com.torvenia.trophy.Managers.BASE_URL
import com.torvenia.trophy.Managers.GET_SHARED_PREFERENCES
import com.torvenia.trophy.Managers.GET_USER_DETAILS
import com.torvenia.trophy.Managers.SHARED_PREFERENCES_PRIVATE_MODE
import com.torvenia.trophy.Managers.SHARED_PREFERENCES_TOKEN
import com.torvenia.trophy.Managers.UPDATE_PROFILE
import com.torvenia.trophy.Managers.globalUserProfile
import com.torvenia.trophy.Models.UserObjectModel
import com.torvenia.trophy.R
import com.torvenia.trophy.SearchFragmentJava
import com.torvenia.trophy.holderHashMap
import com.wang.avi.AVLoadingIndicatorView
import org.json.JSONObject

class MainActivity : AppCompatActivity(),BottomNavigationView.OnNavigationItemSelectedListener {
    /**
     * The tab fragments are created once with the activity and reused, so going back to a tab puts
     * the same instance back in the container; the notifications screen opened at launch or by a
     * broadcast is a new instance instead.
     */
    val homeF = HomeFragmenJava()
    val notificationF = NotificationsFragmentJava()
    val searchF = SearchFragmentJava()
    val profileFrag = ProfileFragmentJava()
    /**
     * Assigned in onCreate and again in onResume, and lateinit, so it must not be read before
     * onCreate has run.
     */
    lateinit var bottomNavigation: BottomNavigationView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        bottomNavigation = findViewById(R.id.navigationView)
        // A null tint list makes the menu icons draw in their own colors instead of the selected
        // and unselected tint.
        bottomNavigation.itemIconTintList = null

        findViewById<BottomNavigationView>(R.id.navigationView).setOnNavigationItemSelectedListener(this)

        // Only a String extra equal to "true" opens notifications; a missing extra, a Boolean
        // extra or any other value opens home.
        if (intent.hasExtra("IsNotification") && intent.getStringExtra("IsNotification").equals("true"))
        {
            openFragment(NotificationsFragmentJava())
        }
        else
        {
            openFragment(homeF)
        }

    }
    /**
     * Pops one fragment back stack entry if there is one; otherwise the default handling finishes
     * the activity.
     */
    override fun onBackPressed() {
        if (supportFragmentManager.backStackEntryCount > 0) {
            supportFragmentManager.popBackStackImmediate()
        } else {
            super.onBackPressed()
        }
    }

    override fun onResume() {
        bottomNavigation = findViewById(R.id.navigationView)

        // While the screen is in front, any broadcast with the action "INTENT_FILTER" makes the
        // receiver below switch to a new notifications fragment.
        registerReceiver(receiver, IntentFilter("INTENT_FILTER"));
        super.onResume()
    }

    override fun onPause() {
        // Paired with registerReceiver in onResume; unregistering a receiver that is not
        // registered throws, so the two calls must stay balanced.
        unregisterReceiver(receiver)
        super.onPause()
    }
    /**
     * Returning true lets the BottomNavigationView mark the item as selected; upload returns
     * false, so the highlight stays on the current tab while the permission dialog or the upload
     * screen opens.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.navigation_home -> {
                // cancelAll(this) drops only queued requests whose tag is this activity, so their
                // callbacks never arrive after the fragment is replaced; if the queue has not been
                // created yet, the ?. call skips it.
                ApiModelClass.queue?.cancelAll(this)
                openFragment(homeF)
                return true
            }
            R.id.navigation_notifications -> {
                ApiModelClass.queue?.cancelAll(this)
                this.openFragment(notificationF)
                return true
            }
            R.id.navigation_search -> {
                ApiModelClass.queue?.cancelAll(this)
                openFragment(searchF)
                return true
            }
            R.id.navigation_profile -> {
                ApiModelClass.queue?.cancelAll(this)
                // The arguments describe the signed-in user as the profile to show: isOtherUser is
                // false, the following flag is 0 and every other value is copied from
                // globalUserProfile, so all string arguments are null when there is no global
                // profile.
                val bundle = Bundle()
                bundle.putBoolean("isOtherUser",false)
                bundle.putString("OtherUserID", globalUserProfile?.userID);
                bundle.putString("OtherUserName", globalUserProfile?.userName);
                bundle.putString("OtherUserImage",globalUserProfile?.userImage)
                bundle.putString("OtherUserCoverImage",globalUserProfile?.userCoverImage)
                bundle.putString("OtherUserAbout",globalUserProfile?.about)
                bundle.putInt("OtherUserIsFollowing",0)
                bundle.putString("total_follower", globalUserProfile?.total_follower);
                bundle.putString("following", globalUserProfile?.total_following);
                bundle.putString("AllPostsReadCount", globalUserProfile?.allPostsReadCount);
                bundle.putString("Youtube", globalUserProfile?.youtube);
                bundle.putString("Twitch", globalUserProfile?.twitch);
                bundle.putString("Discord", globalUserProfile?.discord);
                bundle.putString("Instragram", globalUserProfile?.instragram);

                // Arguments are set again on each selection, so the reused profile fragment sees
                // the current global profile every time it is shown.
                profileFrag.arguments = bundle

                val transaction = this.supportFragmentManager.beginTransaction()
                transaction.replace(R.id.container, profileFrag)
                transaction.commit()

                return true
            }
            R.id.navigation_upload -> {
                // Upload opens only when both read and write storage are granted; otherwise both
                // are requested together and the upload screen is not started in this call.
                if (ContextCompat.checkSelfPermission(
                        this,
                        android.Manifest.permission.READ_EXTERNAL_STORAGE
                    ) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(
                        this,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ) == PackageManager.PERMISSION_GRANTED
                )
                {
                    // Condition satisfied
                    val intent = Intent(this, UploadActivityOne::class.java)
                    startActivity(intent)
                }
                else
                {
                    // Permission has not been granted, Request permission
                    ActivityCompat.requestPermissions(
                        this,
                        arrayOf(
                            android.Manifest.permission.READ_EXTERNAL_STORAGE,
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                        ),
                        1234
                    )
                }
                return false
            }
        }
        // Any menu id not handled above is left unselected.
        return false
    }

    /**
     * Replaces whatever is in R.id.container without adding a back stack entry, and commit runs
     * the transaction asynchronously on the main thread.
     */
    private fun openFragment(fragment: Fragment) {
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.container, fragment)
        transaction.commit()
    }
    /**
     * Shows the avi spinner, POSTs the current user id to UPDATE_PROFILE and hides the spinner on
     * both response and error; a status of 200 replaces globalUserProfile with the parsed
     * "user_info" object, and any other status shows a toast.
     */
    private fun updateCover() {
        val aviIndicator = findViewById<AVLoadingIndicatorView>(R.id.avi)
        aviIndicator.visibility = View.VISIBLE
        val Url = BASE_URL + UPDATE_PROFILE

        println(Url)

        // The shared queue; this request carries no tag, so the tab handlers' cancelAll(this)
        // never reaches it.
        val requestQueue = ApiModelClass.getQueue(this)
        val stringRequest: StringRequest = object : StringRequest(Method.POST, Url, Response.Listener { response ->
            aviIndicator.visibility = View.GONE
            // Display the response string.
            Log.d("API RESPONSE: ", "Response in string: $response")
            val dataObject = JSONObject(response.toString())

            // Success is judged by the "status" field in the JSON body, not by the HTTP code; HTTP
            // failures go to the ErrorListener instead.
            if (dataObject.getInt("status") == 200) {
                val response: JSONObject = dataObject.getJSONObject("user_info")
                val userProfile = UserObjectModel()
                globalUserProfile = userProfile.parseUserProfileData(response)
            } else {
                Toast.makeText(this@MainActivity, "Error in updateUserData API", Toast.LENGTH_LONG).show()
            }
        }, Response.ErrorListener {
            // Display the error in Toast message
            aviIndicator.visibility = View.GONE
            Toast.makeText(this@MainActivity, it.toString(), Toast.LENGTH_LONG).show()
        }) {
            //    Passing some request headers
            override fun getHeaders(): HashMap<String, String> {
                // The token is read from private shared preferences each time the request is sent;
                // if none is stored, the literal "Default Token" goes in the Verifytoken header.
                val headers = HashMap<String, String>()
                val sharedPrefs = getSharedPreferences(GET_SHARED_PREFERENCES,
                    SHARED_PREFERENCES_PRIVATE_MODE
                )
                val token = sharedPrefs.getString(SHARED_PREFERENCES_TOKEN, "Default Token")
                headers["Verifytoken"] = token ?: "Default Token"
                return headers
            }

            protected override fun getParams(): Map<String, String> {
                // Volley form-encodes these params into the POST body; with no global profile the
                // UserID is sent as an empty string.
                val params = HashMap<String, String>()
                params["UserID"] = globalUserProfile?.userID ?: ""
                return params
            }

        }
        requestQueue.add(stringRequest)

    }
    /**
     * Reacts to the action alone, ignoring the intent's extras, and is registered only while the
     * activity is resumed.
     */
    private val receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Log.e("called", "Called " + intent.action)
            ApiModelClass.queue?.cancelAll(this)
            val newFm = NotificationsFragmentJava()

            // A receiver registered without a Handler runs on the main thread, and only between
            // onResume and onPause, so the fragment transaction can be committed directly.
            openFragment(newFm)
        }
    }
    /**
     * Resets holderHashMap to a new empty map, then GETs user details with the id appended as a
     * query string, for example an id of "42" gives a URL ending in "?UserID=42"; status 200
     * stores the parsed "user_info" object as globalUserProfile, and anything else shows a toast.
     */
    private fun getUserDetails() {
        holderHashMap = HashMap()
        val Url = BASE_URL+GET_USER_DETAILS+"?UserID="

        val newUrl = Url + globalUserProfile?.userID
        println(newUrl)

        val requestQueue = ApiModelClass.getQueue(this)
        val stringRequest: StringRequest = object : StringRequest(Method.GET, newUrl, Response.Listener { response ->

            // Display the response string.
            Log.d("API RESPONSE: ", "Response in string: $response")
            val dataObject = JSONObject(response.toString())
            println(dataObject)
            if (dataObject.getInt("status") == 200) {
                val response: JSONObject = dataObject.getJSONObject("user_info")
                val userProfile = UserObjectModel()
                globalUserProfile = userProfile.parseUserProfileData(response)
            } else {
                Toast.makeText(this@MainActivity, "Error in getPosts API", Toast.LENGTH_LONG).show()
            }
        }, Response.ErrorListener {
            // Display the error in Toast message
            Toast.makeText(this@MainActivity, it.toString(), Toast.LENGTH_LONG).show()
        }) {
            //    Passing some request headers
            override fun getHeaders(): HashMap<String, String> {
                val headers = HashMap<String, String>()
                val sharedPrefs = getSharedPreferences(GET_SHARED_PREFERENCES,
                    SHARED_PREFERENCES_PRIVATE_MODE
                )
                val token = sharedPrefs.getString(SHARED_PREFERENCES_TOKEN, "Default Token")
                headers["Verifytoken"] = token ?: "Default Token"
                return headers
            }
        }
        requestQueue.add(stringRequest)

    }
    /**
     * Changes only the clickable flag of the navigation view; the item selection listener stays
     * set.
     */
    fun setBottomNavigationVisibility(clicable: Boolean){
        findViewById<BottomNavigationView>(R.id.navigationView).isClickable = clicable

    }
    /**
     * On Android 11 and above, access means all-files access: if it is granted, upload opens at
     * once; if not, a settings screen is opened under request code 2296, which onActivityResult
     * checks. Below 11 it runs the same read and write runtime check as the upload tab.
     */
    private fun requestPermission() {
        //Android is 11 (R) or above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) {
                // Permission already granted
                val intent = Intent(this, UploadActivityOne::class.java)
                startActivity(intent)
            } else {
                //request for the permission
                try {
                    val intent = Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION)
                    intent.addCategory(Intent.CATEGORY_DEFAULT)
                    // The "package:" URI with this app's own package name points the settings
                    // screen at this app's entry.
                    intent.data = Uri.parse(
                        String.format(
                            "package:%s",
                            applicationContext.packageName
                        )
                    )
                    startActivityForResult(intent, 2296)
                } catch (e: Exception) {
                    val intent = Intent()
                    intent.action = Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION
                    startActivityForResult(intent, 2296)
                }
            }
        } else {
            //Android is below 11(R)
            if (ContextCompat.checkSelfPermission(
                    this,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(
                    this,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                // Permission already granted
                val intent = Intent(this, UploadActivityOne::class.java)
                startActivity(intent)

            }
            else
            {
                //request for the permission
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(
                        android.Manifest.permission.READ_EXTERNAL_STORAGE,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ),
                    1234
                )
            }
        }
    }

    /**
     * The resultCode is not used; on Android 11 and above, access is checked again with
     * isExternalStorageManager, so upload opens only if the user actually granted it, and
     * otherwise a toast asks for it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 2296) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (Environment.isExternalStorageManager()) {
                    val intent = Intent(this, UploadActivityOne::class.java)
                    startActivity(intent)
                } else {
                    Toast.makeText(this,"Allow permission for storage access!",Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}
