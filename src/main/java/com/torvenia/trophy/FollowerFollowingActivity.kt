/*
 * Shows either the followers or the following list for the signed-in user, or for another user
 * when requested. onCreate copies intent extras into top-level variables, sets the title and back
 * button, then calls getFollowFollowersData. That method builds a GET URL and sends it through the
 * shared Volley queue with a token header. On a 200 status it fills followFollowersArray and a
 * Groupie adapter in step. The variables are file-level, so they outlive the activity and are
 * overwritten on each launch.
 */
package com.torvenia.trophy

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.torvenia.trophy.ApiStructure.ApiModelClass
import com.torvenia.trophy.Managers.BASE_URL
import com.torvenia.trophy.Managers.GET_FOLLOWERS
import com.torvenia.trophy.Managers.GET_FOLLOWING
import com.torvenia.trophy.Managers.GET_SHARED_PREFERENCES
import com.torvenia.trophy.Managers.SHARED_PREFERENCES_PRIVATE_MODE
import com.torvenia.trophy.Managers.SHARED_PREFERENCES_TOKEN
import com.torvenia.trophy.Managers.globalUserProfile
import com.torvenia.trophy.Models.FollowFollowersObjectModel
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.GroupieViewHolder

import kotlinx.android.synthetic.main.activity_follower_following.*

import org.json.JSONArray
import org.json.JSONObject

/*
 * global variables
 */
var followFollowingIsFollowing:Boolean = false
/**
 * When true, the request adds OtherUserID, so the list belongs to followFollowingOtherUserID
 * rather than to the profile in globalUserProfile.
 */
var followFollowingIsOtherUser:Boolean = false
/**
 * Replaced with a fresh list on each successful response; entries are appended in the same order
 * as the adapter cells, so index i in both refers to the same person.
 */
var followFollowersArray:ArrayList<FollowFollowersObjectModel> = ArrayList()
var followFollowingOtherUserID:String = ""

class FollowerFollowingActivity : AppCompatActivity(){

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_follower_following)

        followFollowingIsFollowing = intent.getBooleanExtra("followFollowingIsFollowing",false)
        followFollowingIsOtherUser = intent.getBooleanExtra("followFollowingIsOtherUser",false)

        /*
         * parsing the passed user id details from the extras
         */
        try {
            // A missing extra makes the !! throw, which is caught here, leaving the value from any
            // earlier launch or the initial empty string.
            followFollowingOtherUserID = intent.getStringExtra("followFollowingOtherUserID")!!.toString().toString()
        }
        catch (e:Exception){
            Log.e("Exception",e.toString())
        }

        Log.e("Values","${followFollowingIsFollowing.toString()}    ${followFollowingIsOtherUser.toString()}     ${followFollowingOtherUserID}")


        /*
         * hiding the loading indicator
         */
        avi.visibility = View.GONE


        /*
         * setting title
         */

        if (followFollowingIsFollowing) {
            followerFollowingTextView.text = "Following"
        }else{
            followerFollowingTextView.text = "Followers"
        }


        /*
         * setting back button
         */
        backImageView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })

        /*
         * loading the followers or following list
         */
        getFollowFollowersData()

    }

    /**
     * Shows the loading indicator, which either listener hides again.
     */
    private fun getFollowFollowersData(){

        avi.visibility = View.VISIBLE


        val isFollowing = followFollowingIsFollowing
        // Following mode switches the endpoint to GET_FOLLOWING; otherwise GET_FOLLOWERS is used.
        var getFollowersUrl = GET_FOLLOWERS
        if (isFollowing){
            getFollowersUrl = GET_FOLLOWING
        }

        /*
         * url creation
         */
        var followFollowersURL = "$BASE_URL$getFollowersUrl?UserID=${globalUserProfile?.userID}"
        if (followFollowingIsOtherUser){
            // For example, with other-user mode on, the query becomes ?UserID=<own
            // id>&OtherUserID=<other id>; without it only UserID is sent.
            followFollowersURL = "$followFollowersURL&OtherUserID=${followFollowingOtherUserID}"
        }


        println(followFollowersURL)


        val stringRequest = object : StringRequest(Request.Method.GET, followFollowersURL,

            Response.Listener { response ->
                avi.visibility = View.GONE
                Log.d("API RESPONSE: ", "Response in string: $response")
                val responseObj = JSONObject(response.toString())
                println(responseObj)
                // Only status 200 is treated as success; any other value shows the error toast and
                // leaves the current adapter in place.
                val code = responseObj.getInt("status")

                // check for responses status
                if (code == 200) {
                    // success code

                    val groupAdapter: GroupAdapter<GroupieViewHolder> = GroupAdapter()
                    /*
                    * parsing objects
                    */
                    var data = responseObj.getJSONObject("data")


                    /*
                     * selecting the jsonArray
                     */
                    val jsonDataArray:JSONArray
                    if (isFollowing) {
                        // The key follows the flag as it was when the request went out, so the array
                        // read always matches the list that was requested.
                        jsonDataArray = data.getJSONArray("following")
                    }
                    else{
                        jsonDataArray = data.getJSONArray("followers")
                    }

                    println(jsonDataArray)

                    /*
                     * Initializing new array and clearing previous one
                     */
                    followFollowersArray = ArrayList()

                    /*
                     * parsing each entry into a model and adding a cell for it
                     */
                    for (i in 0 .. jsonDataArray.length() - 1){
                        // Each entry is re-parsed from its string form into a JSONObject before
                        // FollowFollowersObjectModel reads it. For an empty array, length() - 1 is
                        // -1, the range is empty, and an empty adapter is set.
                        val jsonObject = JSONObject(jsonDataArray.get(i).toString())
                        val model = FollowFollowersObjectModel().parseSingleData(jsonObject)
                        groupAdapter.add(FollowFollowerCellItem(this))
                        followFollowersArray.add(model)
                    }

                    /*
                     * setting Group Adapter
                     */
                    followFollowerRecyclerView.setAdapter(groupAdapter)

                } else {
                    // Error code
                    Toast.makeText(this, "Error in getPosts API", Toast.LENGTH_LONG).show()
                }

            },
            Response.ErrorListener {
                avi.visibility = View.GONE
                // Network or HTTP failures land here instead of in the success listener, and the
                // toast shows the Volley error text.
                Toast.makeText(this, it.toString(), Toast.LENGTH_LONG).show()
            }
        ){

            // Called by Volley when the request is sent; it reads the stored token each time and
            // falls back to "Default Token" when none is saved.
            override fun getHeaders(): MutableMap<String, String> {

                val headers = HashMap<String, String>()
                val myPref = getSharedPreferences(GET_SHARED_PREFERENCES, SHARED_PREFERENCES_PRIVATE_MODE)
                headers["Verifytoken"] = myPref.getString(SHARED_PREFERENCES_TOKEN, "Default Token") ?: "Default Token"

                return headers
            }

        }

        // The request runs asynchronously; whichever listener fires runs later on the main thread,
        // after onCreate has returned.
        ApiModelClass.getQueue(this).add(stringRequest)


    }
}
