/*
 * Renders the header row at the top of the profile list. isOtherUser picks which profile it shows:
 * another user's, from the top-level OtherUser* variables, or the signed-in user's, from
 * globalUserProfile. ProfileScreenFragment fills those variables in onStart before getPosts adds
 * this cell, so they are already set when bind runs. Tapping the follow button flips
 * OtherUserIsFollowing and calls followUser. followUser relabels the button once the server
 * accepts the request, or puts the flag back if it doesn't. Tapping the followers area writes the
 * follow-list variables and then opens FollowerFollowingActivity.
 */
package com.torvenia.trophy.HomeFragments

import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentActivity
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.torvenia.trophy.Activities.EditProfileActivity
import com.torvenia.trophy.ApiStructure.ApiModelClass
import com.torvenia.trophy.FollowerFollowingActivity
import com.torvenia.trophy.followFollowingIsFollowing
import com.torvenia.trophy.followFollowingIsOtherUser
import com.torvenia.trophy.followFollowingOtherUserID
import com.torvenia.trophy.Managers.BASE_URL
import com.torvenia.trophy.Managers.BASE_URL_IMAGE
import com.torvenia.trophy.Managers.FOLLOW
import com.torvenia.trophy.Managers.GET_SHARED_PREFERENCES
import com.torvenia.trophy.Managers.SHARED_PREFERENCES_PRIVATE_MODE
import com.torvenia.trophy.Managers.SHARED_PREFERENCES_TOKEN
import com.torvenia.trophy.Managers.globalUserProfile
import com.torvenia.trophy.R
import com.wang.avi.AVLoadingIndicatorView
import com.xwray.groupie.GroupieViewHolder
import com.xwray.groupie.Item
import de.hdodenhof.circleimageview.CircleImageView
import org.json.JSONObject

/**
 * totalVideosCount is the number of posts the fragment parsed and is shown as is. context is used
 * for Glide, toasts, shared preferences and the request queue. mActivity may be null; if it is,
 * activity starts and spinner lookups are skipped.
 */
class ProfileHeaderCell(
    val totalVideosCount : Int, val context: Context,val mActivity: FragmentActivity?
): Item<GroupieViewHolder>() {

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        viewHolder.itemView.findViewById<TextView>(R.id.videosCount).text = totalVideosCount.toString()
        // The other-user branch hides the settings icon and shows the follow button; the
        // own-profile branch below does the reverse, so each bind sets both views explicitly.
        if (isOtherUser == true) {
            viewHolder.itemView.findViewById<ImageView>(R.id.settingsImageView).visibility = View.GONE
            viewHolder.itemView.findViewById<FrameLayout>(R.id.otherUserFollowButtonFrameLayout).visibility = View.VISIBLE
            viewHolder.itemView.findViewById<TextView>(R.id.profileUserNameTextView).text = "@${OtherUserName}"
            // An empty about text hides the description view instead of showing a blank line.
            if (OtherUserAbout.isEmpty()) {
                viewHolder.itemView.findViewById<TextView>(R.id.profileDescTextView).visibility = View.GONE
            }
            else {
                viewHolder.itemView.findViewById<TextView>(R.id.profileDescTextView).text = OtherUserAbout
            }
            viewHolder.itemView.findViewById<TextView>(R.id.followersCount).text = OtherUserTotalFollower
            // The image fields hold paths that are appended to BASE_URL_IMAGE; the cover image
            // below is built the same way.
            Glide.with(context).load(BASE_URL_IMAGE+ OtherUserImage)
                .apply(RequestOptions().centerCrop())
                .into(viewHolder.itemView.findViewById<CircleImageView>(R.id.settingsCircularProfileImageView))
            Glide.with(context).load(BASE_URL_IMAGE+ OtherUserCoverImage)
                .apply(RequestOptions().centerCrop())
                .into(viewHolder.itemView.findViewById<ImageView>(R.id.coverImageView))
            // 0 means not following; any other value is labelled Following.
            if (OtherUserIsFollowing == 0) {
                viewHolder.itemView.findViewById<TextView>(R.id.otherUserFollowButton).text = "Follow"
            }
            else {
                viewHolder.itemView.findViewById<TextView>(R.id.otherUserFollowButton).text = "Following"
            }
            val firstImageView: FrameLayout = viewHolder.itemView.findViewById<FrameLayout>(R.id.otherUserFollowButtonFrameLayout)
            firstImageView.setOnClickListener {
                // The flag flips before the request is sent, so a second tap sends the opposite
                // call. The label changes only after the server replies with status 200; a failed
                // request flips the flag back.
                if (OtherUserIsFollowing == 0) {
                    OtherUserIsFollowing = 1
                    // Passing false means this is a follow request, so followUser adds no Follow
                    // parameter.
                    followUser(false, OtherUserID, viewHolder)
                }
                else {
                    OtherUserIsFollowing = 0
                    followUser(true, OtherUserID, viewHolder)
                }
            }
        }
        else {
            viewHolder.itemView.findViewById<TextView>(R.id.profileUserNameTextView).text = "@${globalUserProfile?.userName}"
            // takeIf turns an empty about into null, so a missing profile, a missing about and an
            // empty about all take the same hide path.
            val aboutTempString = globalUserProfile?.about?.takeIf { it.isNotEmpty() }
            if (aboutTempString != null) {
                viewHolder.itemView.findViewById<TextView>(R.id.profileDescTextView).text = aboutTempString
            }
            else {
                viewHolder.itemView.findViewById<TextView>(R.id.profileDescTextView).visibility = View.GONE
            }
            viewHolder.itemView.findViewById<TextView>(R.id.followersCount).text = globalUserProfile?.total_follower
            Glide.with(context).load(BASE_URL_IMAGE+ globalUserProfile?.userImage)
                .apply(RequestOptions().centerCrop())
                .into(viewHolder.itemView.findViewById<CircleImageView>(R.id.settingsCircularProfileImageView))
            Glide.with(context).load(BASE_URL_IMAGE+ globalUserProfile?.userCoverImage)
                .apply(RequestOptions().centerCrop())
                .into(viewHolder.itemView.findViewById<ImageView>(R.id.coverImageView))
            viewHolder.itemView.findViewById<ImageView>(R.id.settingsImageView).isVisible = true
            viewHolder.itemView.findViewById<FrameLayout>(R.id.otherUserFollowButtonFrameLayout).visibility = View.GONE
            // The settings icon is wired only for the own profile and opens the edit screen.
            viewHolder.itemView.findViewById<ImageView>(R.id.settingsImageView).setOnClickListener {
                val intent = Intent(mActivity, EditProfileActivity::class.java)
                mActivity?.let { it1 -> it1.startActivity(intent) }
            }
        }
        // The follow-list variables are written before startActivity, so they hold this profile's
        // values when the activity opens. For another user the ID is OtherUserID; for the own
        // profile it is an empty string. followFollowingIsFollowing is false in both cases.
        viewHolder.itemView.findViewById<FrameLayout>(R.id.followerFrameLayout).setOnClickListener {
            val intent = Intent(mActivity, FollowerFollowingActivity::class.java)
            if (isOtherUser == true) {
                followFollowingIsFollowing = false
                followFollowingIsOtherUser = true
                followFollowingOtherUserID = OtherUserID
            }
            else {
                followFollowingIsFollowing = false
                followFollowingIsOtherUser = false
                followFollowingOtherUserID = ""
            }
            mActivity?.let { it1 -> it1.startActivity(intent) }
        }
    }

    override fun getLayout(): Int {
        return R.layout.profile_screen_header_cell
    }

    /**
     * Shows the activity's avi spinner and POSTs a form to BASE_URL + FOLLOW. The callbacks hide
     * the spinner again and update this row's button through the captured viewHolder. For example,
     * unfollowing user 42 sends UserID=own id, Following=42 and Follow=0; a follow sends only the
     * first two.
     */
    private fun followUser(isUnfollow: Boolean, userToFollowID: String, viewHolder: GroupieViewHolder) {
        mActivity?.findViewById<AVLoadingIndicatorView>(R.id.avi)?.isVisible = true
        var url = BASE_URL + FOLLOW
        val JSONrequest = object : StringRequest(Request.Method.POST, url,
            object : Response.Listener<String> {
                override fun onResponse(response: String) {
                    mActivity?.findViewById<AVLoadingIndicatorView>(R.id.avi)?.isVisible = false
                    Log.d("API RESPONSE: ", "Response in string: " + response)
                    val data = JSONObject(response.toString())
                    val codeInt = data.getInt("status")
                    // Only status 200 changes the label. The text follows the request type, not
                    // the current flag, so it matches what the server just accepted.
                    if (codeInt == 200) {
                        if (isUnfollow) {
                            viewHolder.itemView.findViewById<TextView>(R.id.otherUserFollowButton).text = "Follow"
                        }
                        else {
                            viewHolder.itemView.findViewById<TextView>(R.id.otherUserFollowButton).text = "Following"
                        }
                    }
                    else {
                        // A request with any other status restores the flag to its value before
                        // the tap: an unfollow started from 1, and a follow started from 0.
                        OtherUserIsFollowing = if (isUnfollow) 1 else 0
                        Toast.makeText(context, "Error in likePost API", Toast.LENGTH_LONG).show()
                    }
                }
            }, object : Response.ErrorListener {
                override fun onErrorResponse(error: VolleyError) {
                    mActivity?.findViewById<AVLoadingIndicatorView>(R.id.avi)?.isVisible = false
                    // A network or HTTP failure rolls the flag back in the same way as a non-200
                    // reply and shows the Volley error text.
                    OtherUserIsFollowing = if (isUnfollow) 1 else 0
                    Toast.makeText(context, error.toString(), Toast.LENGTH_LONG).show()
                }
            }) {
            // Every request carries the stored token in the Verifytoken header. If no token is
            // stored, the literal "Default Token" is sent instead.
            override fun getHeaders(): MutableMap<String, String> {
                val headers = HashMap<String, String>()
                val sharedPreferences =
                    context.getSharedPreferences(GET_SHARED_PREFERENCES, SHARED_PREFERENCES_PRIVATE_MODE)
                headers.put(
                    "Verifytoken",
                    sharedPreferences.getString(SHARED_PREFERENCES_TOKEN, "Default Token") ?: "Default Token"
                )
                return headers
            }
            override fun getParams(): MutableMap<String, String> {
                val params = HashMap<String, String>()
                // The !! requires globalUserProfile to be loaded when Volley builds the request
                // body; otherwise it throws.
                params.put("UserID", globalUserProfile!!.userID)
                params.put("Following", userToFollowID)
                if (isUnfollow) {
                    params.put("Follow", "0")
                }
                return params
            }
        }
        // Each call goes through the shared request queue.
        ApiModelClass.getQueue(context).add(JSONrequest)
    }
}
