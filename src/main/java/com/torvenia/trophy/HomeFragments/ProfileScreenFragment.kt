/*
 * Shows one user's profile as a vertical, page-snapping list: a header cell followed by one
 * ProfileCellItem per post. onStart copies the fragment arguments into the top-level OtherUser*
 * variables and isOtherUser, which ProfileHeaderCell and getPosts read. getPosts then loads the
 * owner's posts into a new GroupAdapter. A scroll listener plays the video in the last fully
 * visible row and pauses the rest, and onStop and onDestroyView release the players of the rows
 * that are laid out. updateCover and getUserDetails each send a request and, on status 200,
 * replace globalUserProfile with the returned user_info.
 */
package com.torvenia.trophy.HomeFragments

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.google.android.exoplayer2.ui.SimpleExoPlayerView
import com.torvenia.trophy.ApiStructure.ApiModelClass
import com.torvenia.trophy.R
import com.torvenia.trophy.holderHashMap
import com.torvenia.trophy.Managers.BASE_URL
import com.torvenia.trophy.Managers.GET_POST
import com.torvenia.trophy.Managers.GET_SHARED_PREFERENCES
import com.torvenia.trophy.Managers.GET_USER_DETAILS
import com.torvenia.trophy.Managers.SHARED_PREFERENCES_PRIVATE_MODE
import com.torvenia.trophy.Managers.SHARED_PREFERENCES_TOKEN
import com.torvenia.trophy.Managers.UPDATE_PROFILE
import com.torvenia.trophy.Managers.globalUserProfile
import com.torvenia.trophy.Models.PostObjectModel
import com.torvenia.trophy.Models.UserObjectModel
import com.wang.avi.AVLoadingIndicatorView
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.GroupieViewHolder

import org.json.JSONArray
import org.json.JSONObject

/**
 * These are file-level variables, so there is one copy for the whole app. Whichever
 * ProfileScreenFragment ran onStart last decides what every ProfileHeaderCell shows.
 */
var isOtherUser = false
var OtherUserTotalFollower = ""
var OtherUserName = ""
var OtherUserAbout = ""
var OtherUserID = ""
/**
 * 0 means not following and anything else means following. ProfileHeaderCell flips this value on
 * each tap and restores it when a request fails.
 */
var OtherUserIsFollowing = 0
var OtherUserImage = ""
var OtherUserCoverImage = ""

class ProfileScreenFragment : Fragment() {

    /**
     * -------------- -------------- -------------- -------------- --------------
     * Variables And Components
     */

    var postsArray: ArrayList<PostObjectModel> = ArrayList()

    /**
     * -------------- -------------- -------------- -------------- --------------
     * Overrides
     */

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_profile_screen, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (activity != null && isAdded){

            //Hide ProgressBar Animation
            requireView().findViewById<AVLoadingIndicatorView>(R.id.avi).visibility = View.GONE

            //Initialise Recyclerview and layout manager
            val linearLayoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            // PagerSnapHelper settles the list on one row per fling, so the row that ends up fully
            // visible is the one the scroll listener plays.
            val snapHelper: SnapHelper = PagerSnapHelper()
            requireView().findViewById<RecyclerView>(R.id.profileScreenFragmentRecyclerView)!!.setLayoutManager(linearLayoutManager)
            snapHelper.attachToRecyclerView(requireView().findViewById<RecyclerView>(R.id.profileScreenFragmentRecyclerView)!!)

            requireView().findViewById<RecyclerView>(R.id.profileScreenFragmentRecyclerView)?.addOnScrollListener(
                object: RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        super.onScrolled(recyclerView, dx, dy)
                        // Loops over every adapter position. findViewByPosition returns null for
                        // rows that are not laid out, and the ?. calls skip those rows.
                        val totalItems = requireView().findViewById<RecyclerView>(R.id.profileScreenFragmentRecyclerView)?.adapter?.itemCount ?: 0
                        for (i in 0..totalItems - 1){
                            val holder = requireView().findViewById<RecyclerView>(R.id.profileScreenFragmentRecyclerView)?.layoutManager?.findViewByPosition(i)
                            // findLastCompletelyVisibleItemPosition returns -1 when no row is
                            // fully visible, so no row matches and every laid-out player is
                            // paused. For example, with rows 0 to 5 and itemPosition 2, row 2
                            // plays and the others get playWhenReady = false.
                            val itemPosition = (requireView().findViewById<RecyclerView>(R.id.profileScreenFragmentRecyclerView).layoutManager as LinearLayoutManager).findLastCompletelyVisibleItemPosition()
                            Log.d("usm_test_video_scroll", "profile: itemPosition= " + itemPosition.toString() + " ,totalItems= " + totalItems + " ,i=" + i)
                            if (i == itemPosition){
                                holder?.findViewById<SimpleExoPlayerView>(R.id.playerView)?.player?.let {
                                    // playWhenReady is set only on a player that is not already
                                    // playing, since onScrolled fires many times during a single
                                    // scroll.
                                    if (!it.isPlaying){
                                        it.playWhenReady = true
                                    }
                                }
                            } else {
                                holder?.findViewById<SimpleExoPlayerView>(R.id.playerView)?.player?.let {
                                    it.playWhenReady = false
                                }
                            }
                        }
                    }
                }
            )
        }
    }

    override fun onStart() {
        super.onStart()

        // The arguments are read on every start, so coming back to this fragment restores its own
        // values in the shared variables. A missing Bundle or key gives false, "" or 0.
        isOtherUser = arguments?.getBoolean("isOtherUser") ?: false

        OtherUserID = arguments?.getString("OtherUserID") ?: ""
        OtherUserName = arguments?.getString("OtherUserName") ?: ""
        OtherUserImage = arguments?.getString("OtherUserImage") ?: ""
        OtherUserCoverImage = arguments?.getString("OtherUserCoverImage") ?: ""
        OtherUserAbout = arguments?.getString("OtherUserAbout") ?: ""
        OtherUserIsFollowing = arguments?.getInt("OtherUserIsFollowing") ?: 0
        // The follower count arrives under the key "total_follower" and stays a String, because
        // the header puts it straight into a TextView.
        OtherUserTotalFollower = arguments?.getString("total_follower") ?: ""


        // Posts are fetched again on every start, so the list is rebuilt each time the fragment
        // becomes visible.
        if (activity != null && isAdded){
            getPosts()
        }
    }

    override fun onResume() {
        super.onResume()
        val itemPosition = (requireView().findViewById<RecyclerView>(R.id.profileScreenFragmentRecyclerView).layoutManager as LinearLayoutManager).findLastCompletelyVisibleItemPosition()
        val holder = requireView().findViewById<RecyclerView>(R.id.profileScreenFragmentRecyclerView)?.layoutManager?.findViewByPosition(itemPosition)
    }

    /**
     * Releases the players of the rows that are laid out before calling super, while requireView
     * still returns the view. Rows that are not laid out are skipped.
     */
    override fun onStop() {

        val totalItems = requireView().findViewById<RecyclerView>(R.id.profileScreenFragmentRecyclerView)?.adapter?.itemCount ?: 0
        for (i in 0..totalItems - 1){
            val holder = requireView().findViewById<RecyclerView>(R.id.profileScreenFragmentRecyclerView)?.layoutManager?.findViewByPosition(i)
            holder?.findViewById<SimpleExoPlayerView>(R.id.playerView)?.player?.release()
        }

        super.onStop()
    }

    /**
     * Does the same release before super.onDestroyView; after that call requireView would throw.
     */
    override fun onDestroyView() {

        val totalItems = requireView().findViewById<RecyclerView>(R.id.profileScreenFragmentRecyclerView)?.adapter?.itemCount ?: 0
        for (i in 0..totalItems - 1){
            val holder = requireView().findViewById<RecyclerView>(R.id.profileScreenFragmentRecyclerView)?.layoutManager?.findViewByPosition(i)
            holder?.findViewById<SimpleExoPlayerView>(R.id.playerView)?.player?.release()
        }

        super.onDestroyView()
    }

    /**
     * -------------- -------------- -------------- -------------- --------------
     * Make A Get Posts API Request And Get Posts Relevant To This User
     */

    private fun getPosts(){

        // A new, empty adapter is attached before the request. A failed or non-200 reply therefore
        // leaves the list empty, and a success never adds to an older list.
        val mAdapter: GroupAdapter<GroupieViewHolder> = GroupAdapter()
        requireView().findViewById<RecyclerView>(R.id.profileScreenFragmentRecyclerView)!!.adapter = mAdapter

        requireView().findViewById<AVLoadingIndicatorView>(R.id.avi).visibility = View.VISIBLE

        // The post owner is OtherUserID when viewing someone else, and otherwise the signed-in
        // user's ID, or "" if no profile is loaded.
        val user_id: String = if(isOtherUser){
            OtherUserID
        } else {
            globalUserProfile?.userID ?: ""
        }

        // The viewer is always the signed-in user. For example, owner 7 and viewer 3 give BASE_URL
        // + GET_POST + "?PostOwnerID=7&UserID=3".
        val supportUrl: String = BASE_URL + GET_POST + "?PostOwnerID=" + user_id + "&UserID=" + globalUserProfile?.userID

        println(supportUrl)
        val queue = ApiModelClass.getQueue(activity)
        val stringRequest = object : StringRequest(
            Request.Method.GET, supportUrl,
            Response.Listener<String> { response ->

                if (requireView().findViewById<AVLoadingIndicatorView>(R.id.avi) != null) {
                    requireView().findViewById<AVLoadingIndicatorView>(R.id.avi).visibility = View.GONE
                }

                Log.d("API RESPONSE: ", "Response in string: $response")
                val jSonData = response.toString()
                var jSonObject: JSONObject? = null
                jSonObject = JSONObject(jSonData)
                println(jSonObject)

                if (jSonObject.getInt("status") == 200){
                    val postsData: JSONArray = jSonObject.getJSONArray("posts")
                    println(postsData)
                    postsArray = arrayListOf()

                    // Each array element is turned back into a string and parsed into its own
                    // JSONObject before PostObjectModel reads it. Posts are added in server order.
                    for (i in 0 until postsData.length()){
                        val jSonObj = JSONObject(postsData.get(i).toString())

                        val singlePostDataObject: PostObjectModel = PostObjectModel().parseSinglePostData(jSonObj)

                        // context!! requires the fragment to still be attached when the reply
                        // arrives.
                        mAdapter.add(ProfileCellItem(singlePostDataObject, context!!, activity))
                        postsArray.add(singlePostDataObject)
                    }
                    // The header is inserted at position 0 after the loop so it can show the final
                    // post count. For example, with 3 posts the header is row 0 showing 3, and the
                    // posts are rows 1 to 3.
                    mAdapter.add(0, ProfileHeaderCell(postsArray.size, context!!, activity))

                    requireView().findViewById<RecyclerView>(R.id.profileScreenFragmentRecyclerView)!!.adapter = mAdapter

                    val totalItems = requireView().findViewById<RecyclerView>(R.id.profileScreenFragmentRecyclerView)?.adapter?.itemCount ?: 0
                    for (i in 0..totalItems - 1){
                        val holder = requireView().findViewById<RecyclerView>(R.id.profileScreenFragmentRecyclerView)?.layoutManager?.findViewByPosition(i)
                        holder?.findViewById<SimpleExoPlayerView>(R.id.playerView)?.player?.release()
                    }


                    val holder = requireView().findViewById<RecyclerView>(R.id.profileScreenFragmentRecyclerView)?.layoutManager?.findViewByPosition(1)

                } else {
                    // A reply whose status is not 200 leaves the adapter empty, with no header row
                    // either.
                    Toast.makeText(activity, "Error in getPosts API", Toast.LENGTH_LONG).show()
                }
            },
            Response.ErrorListener { error ->
                if (requireView().findViewById<AVLoadingIndicatorView>(R.id.avi) != null) {
                    requireView().findViewById<AVLoadingIndicatorView>(R.id.avi).visibility =
                        View.GONE
                }
                Toast.makeText(activity, error.toString(), Toast.LENGTH_LONG).show()
            }) {
            // Sends the stored token as the Verifytoken header, falling back to the literal
            // "Default Token", like the other requests here.
            override fun getHeaders(): MutableMap<String, String> {
                val params: MutableMap<String, String> = HashMap<String, String>()

                val preferences = activity!!.getSharedPreferences(GET_SHARED_PREFERENCES, SHARED_PREFERENCES_PRIVATE_MODE)
                val verifyToken = preferences.getString(SHARED_PREFERENCES_TOKEN, "Default Token") ?: "Default Token"

                params["Verifytoken"] = verifyToken
                return params
            }
        }
        // Add the request to the RequestQueue.
        queue.add(stringRequest)
    }


    /**
     * POSTs only UserID to BASE_URL + UPDATE_PROFILE. On status 200 it shows the server's message
     * and rebuilds globalUserProfile from user_info, so later own-profile header binds show the
     * updated data. Other statuses and network errors leave the profile as it was.
     */
    private fun updateCover(){
        requireView().findViewById<AVLoadingIndicatorView>(R.id.avi).visibility = View.VISIBLE

        val supportUrl: String = BASE_URL + UPDATE_PROFILE
        println(supportUrl)
        val queue = ApiModelClass.getQueue(context)
        val stringRequest = object : StringRequest(
            Request.Method.POST, supportUrl,
            Response.Listener<String> { response ->
                requireView().findViewById<AVLoadingIndicatorView>(R.id.avi).visibility = View.GONE

                Log.d("API RESPONSE: ", "Response in string: $response")
                val jSonData = response.toString()
                var jSonObject: JSONObject? = null
                jSonObject = JSONObject(jSonData)
                if (jSonObject.getInt("status") == 200){
                    Toast.makeText(context, jSonObject.getString("message"), Toast.LENGTH_LONG).show()

                    val userData: JSONObject = jSonObject.getJSONObject("user_info")
                    val userObj: UserObjectModel = UserObjectModel()
                    globalUserProfile = userObj.parseUserProfileData(userData)

                } else {
                    Toast.makeText(context,"Error in updateUserData API", Toast.LENGTH_LONG).show()
                }
            },
            Response.ErrorListener { error ->
                requireView().findViewById<AVLoadingIndicatorView>(R.id.avi).visibility = View.GONE
                Toast.makeText(context, error.toString(), Toast.LENGTH_LONG).show()
            }) {
            override fun getHeaders(): MutableMap<String, String> {
                val params: MutableMap<String, String> = HashMap<String, String>()

                val preferences = activity!!.getSharedPreferences(GET_SHARED_PREFERENCES, SHARED_PREFERENCES_PRIVATE_MODE)
                val verifyToken = preferences.getString(SHARED_PREFERENCES_TOKEN, "Default Token") ?: "Default Token"


                params["Verifytoken"] = verifyToken
                return params
            }

            override fun getParams(): MutableMap<String, String> {
                val params: MutableMap<String, String> = HashMap<String, String>()

                // If no profile is loaded, UserID is sent as an empty string.
                val user_id: String = globalUserProfile?.userID ?: ""
                params["UserID"] = user_id


                return params
            }

        }
        // Add the request to the RequestQueue.
        queue.add(stringRequest)
    }

    /**
     * GETs the signed-in user's details and, on status 200, replaces globalUserProfile with the
     * parsed user_info. Unlike the other requests it never shows or hides the spinner.
     */
    private fun getUserDetails(){

        // holderHashMap is replaced with an empty map at the start of every call, before the
        // request is sent and whatever its outcome.
        holderHashMap = HashMap()
        val supportUrl: String = BASE_URL + GET_USER_DETAILS + "?UserID=" + globalUserProfile?.userID
        println(supportUrl)
        val queue = ApiModelClass.getQueue(activity)
        val stringRequest = object : StringRequest(
            Request.Method.GET, supportUrl,
            Response.Listener<String> { response ->

                Log.d("API RESPONSE: ", "Response in string: $response")
                val jSonData = response.toString()
                var jSonObject: JSONObject? = null
                jSonObject = JSONObject(jSonData)
                println(jSonObject)

                if (jSonObject.getInt("status") == 200){
                    val userData: JSONObject = jSonObject.getJSONObject("user_info")
                    val userObj: UserObjectModel = UserObjectModel()
                    globalUserProfile = userObj.parseUserProfileData(userData)

                } else {
                    Toast.makeText(activity,"Error in getPosts API", Toast.LENGTH_LONG).show()
                }
            },
            Response.ErrorListener { error ->
                Toast.makeText(activity, error.toString(), Toast.LENGTH_LONG).show()
            }) {
            override fun getHeaders(): MutableMap<String, String> {
                val params: MutableMap<String, String> = HashMap<String, String>()

                val preferences = activity!!.getSharedPreferences(GET_SHARED_PREFERENCES, SHARED_PREFERENCES_PRIVATE_MODE)
                val verifyToken = preferences.getString(SHARED_PREFERENCES_TOKEN, "Default Token") ?: "Default Token"

                params["Verifytoken"] = verifyToken
                return params
            }
        }
        // Add the request to the RequestQueue.
        queue.add(stringRequest)
    }
}
