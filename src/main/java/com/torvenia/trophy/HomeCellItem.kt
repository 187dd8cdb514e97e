/*
 * Renders one feed post in a Groupie list and sends the post's follow, like, report and delete
 * requests. bind fills the home_screen_cell views from the PostObjectModel and attaches click
 * handlers that change that same model object, so a later rebind shows the updated follow and like
 * state. Each handler calls one of the four request methods. Those methods post form fields plus a
 * Verifytoken header read from shared preferences through ApiModelClass's queue, and they report
 * results with Toasts or label changes. Ownership is decided by comparing post.userID with
 * globalUserProfile's userID: own posts hide the follow label and offer delete, while other posts
 * open the author's profile and offer report.
 */
package com.torvenia.trophy

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentTransaction
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.squareup.picasso.Picasso
import com.torvenia.trophy.ApiStructure.ApiModelClass
import com.torvenia.trophy.CustomClasses.CustomTextureView
import com.torvenia.trophy.HomeFragments.ProfileFragmentJava
import com.torvenia.trophy.Managers.BASE_URL
import com.torvenia.trophy.Managers.BASE_URL_IMAGE
import com.torvenia.trophy.Managers.DELETE_POST
import com.torvenia.trophy.Managers.FOLLOW
import com.torvenia.trophy.Managers.GET_SHARED_PREFERENCES
import com.torvenia.trophy.Managers.LIKE_POST
import com.torvenia.trophy.Managers.REPORT_POST
import com.torvenia.trophy.Managers.SHARED_PREFERENCES_PRIVATE_MODE
import com.torvenia.trophy.Managers.SHARED_PREFERENCES_TOKEN
import com.torvenia.trophy.Managers.globalUserProfile
import com.torvenia.trophy.Models.PostObjectModel
import com.xwray.groupie.GroupieViewHolder
import com.xwray.groupie.Item
import de.hdodenhof.circleimageview.CircleImageView
import org.json.JSONObject

/**
 * post is held by reference and mutated in place by the click handlers. context is used for the
 * video source, Toasts, the request queue and preferences. When mActivity is null, the profile
 * navigation in the card click handler does nothing because of the safe calls.
 */
class HomeCellItem (val post: PostObjectModel, val context:Context, val mActivity: FragmentActivity?): Item<GroupieViewHolder>() {
    /**
     * A detached holder is stored in holderHashMap under its current adapter position.
     * onViewAttachedToWindow removes the entry for the position of the holder being attached, so a
     * holder reattached at a different position does not clear its earlier entry.
     */
    override fun onViewDetachedFromWindow(holder: GroupieViewHolder) {
        holderHashMap[holder.getAdapterPosition()] = holder
        super.onViewDetachedFromWindow(holder)
    }

    override fun onViewAttachedToWindow(holder: GroupieViewHolder) {
        holderHashMap.remove(holder.getAdapterPosition())
        super.onViewAttachedToWindow(holder)
    }
    /**
     * Runs on every bind of a recycled holder, so each listener is reassigned here and captures
     * this item's post and viewHolder, replacing the listeners left by an earlier item.
     */
    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        val profileImageURL = BASE_URL_IMAGE+post.userImage
        // The profile image URL is BASE_URL_IMAGE followed by userImage, whereas the post image on
        // the post_image line is loaded from postImage as given.
        Picasso.get().load(profileImageURL).into(viewHolder.itemView.findViewById(R.id.homeCellCircularProfileImageView) as CircleImageView)
        viewHolder.itemView.findViewById<TextView>(R.id.homeCellProfileNameTextView).setText(post.userName)
        viewHolder.itemView.findViewById<TextView>(R.id.homeCellDescriptionTextView).setText(post.description)
        viewHolder.itemView.findViewById<TextView>(R.id.homeCellViewsTextView).setText(post.readCount)
        viewHolder.itemView.findViewById<TextView>(R.id.likeCount).setText(post.likesCount)
        viewHolder.itemView.findViewById<TextView>(R.id.commentCount).setText(post.commentCount)
        // Only 0 counts as not liked; any other isLiked value shows the filled icon.
        if (post.isLiked == 0){
            viewHolder.itemView.findViewById<ImageView>(R.id.likeImage).setBackgroundResource(R.drawable.thumbsup);
        }else{
            viewHolder.itemView.findViewById<ImageView>(R.id.likeImage).setBackgroundResource(R.drawable.thumbs_up_filled);
        }
        Picasso.get().load(post.postImage).into(viewHolder.itemView.findViewById(R.id.post_image) as ImageView)
        val uri = Uri.parse(post.postVideo)
        // The texture view is stopped before its source is replaced, because a recycled holder may
        // still carry the previous item's video.
        viewHolder.itemView.findViewById<CustomTextureView>(R.id.custommTextureView).stop()
        viewHolder.itemView.findViewById<CustomTextureView>(R.id.custommTextureView).setDataSource(context, uri)
        viewHolder.itemView.findViewById<CustomTextureView>(R.id.custommTextureView).setLooping(true)

        // The label follows isFollowing in the same way as the like icon: 0 shows "Follow" and any
        // other value shows "Following".
        if (post.isFollowing == 0){
            viewHolder.itemView.findViewById<TextView>(R.id.homeCellFollowFollowingTextView).setText("Follow")
        }else{
            viewHolder.itemView.findViewById<TextView>(R.id.homeCellFollowFollowingTextView).setText("Following")
        }

        // The follow label is hidden on the user's own posts. If globalUserProfile is null, the
        // comparison is false and the label stays visible.
        if(post.userID == globalUserProfile?.userID){
            viewHolder.itemView.findViewById<TextView>(R.id.homeCellFollowFollowingTextView).visibility = View.GONE
        }else{
            viewHolder.itemView.findViewById<TextView>(R.id.homeCellFollowFollowingTextView).visibility = View.VISIBLE
        }

        viewHolder.itemView.findViewById<FrameLayout>(R.id.homeCellOuterFrameLayout).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                println(position)
                // Tapping the card opens the author's profile only for other users' posts; on the
                // user's own posts the tap does nothing beyond printing the position.
                if(post.userID != globalUserProfile?.userID){
                    val frag = ProfileFragmentJava()
                    val bundle = Bundle()
                    // These bundle keys are the argument names the profile fragment receives, so
                    // renaming one here requires the same change where the fragment reads it.
                    bundle.putBoolean("isOtherUser", true)
                    bundle.putString("OtherUserID", post.userID)
                    bundle.putString("OtherUserName", post.userName)
                    bundle.putString("OtherUserImage", post.userImage)
                    bundle.putString("OtherUserCoverImage", post.coverImage)
                    bundle.putString("OtherUserAbout", post.about)
                    bundle.putInt("OtherUserIsFollowing", post.isFollowing)
                    bundle.putString("total_follower", post.total_follower)
                    frag.arguments = bundle
                    // replace swaps out whatever fragment is in R.id.container. No back-stack
                    // entry is added, so pressing Back does not undo this transaction.
                    val transaction: FragmentTransaction? = mActivity?.supportFragmentManager?.beginTransaction()
                    transaction?.replace(R.id.container, frag)
                    transaction?.commit()
                }
            }
        })

        viewHolder.itemView.findViewById<TextView>(R.id.homeCellFollowFollowingTextView).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                // The model flips right away, but the label only changes once the server answers
                // with status 200; a failed request flips the model back.
                var isUnfollow = false
                // Example: isFollowing 1 becomes 0 with isUnfollow true, so followUser sends
                // Follow=0 and sets the label to "Follow" on success. Starting from 0, the model
                // becomes 1 and the request has no Follow field.
                if (post.isFollowing == 0){
                    post.isFollowing = 1
                }else{
                    post.isFollowing = 0
                    isUnfollow = true
                }
                followUser(isUnfollow, post.userID, context, viewHolder)
            }
        })

        // The like toggle updates the icon, the model and the count text at once, then notifies
        // the server without waiting for an answer.
        viewHolder.itemView.findViewById<ImageView>(R.id.likeImage).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                var typeValue = ""
                // likesCount must be a decimal integer string, because toInt throws otherwise.
                // Example: "12" not liked becomes "13" with type "like", and "12" already liked
                // becomes "11" with type "dislike".
                var likesCountInt = post.likesCount.toInt()
                if (post.isLiked == 0){
                    likesCountInt += 1
                    viewHolder.itemView.findViewById<ImageView>(R.id.likeImage).setBackgroundResource(R.drawable.thumbs_up_filled)
                    post.isLiked = 1
                    typeValue = "like"
                }else{
                    likesCountInt -= 1
                    viewHolder.itemView.findViewById<ImageView>(R.id.likeImage).setBackgroundResource(R.drawable.thumbsup);
                    post.isLiked = 0
                    typeValue = "dislike"
                }
                post.likesCount = likesCountInt.toString()
                viewHolder.itemView.findViewById<TextView>(R.id.likeCount).setText(post.likesCount)
                likePost(post.postID, typeValue, context)
            }
        })

        viewHolder.itemView.findViewById<FrameLayout>(R.id.homeCellMoreButtonFrameLayout).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                // The dialog's message and its confirm action both depend on ownership: deleting
                // for the user's own post, reporting for anyone else's.
                val builder = AlertDialog.Builder(mActivity)

                builder.setTitle("Alert Dialog")

                if(post.userID == globalUserProfile?.userID){
                    builder.setMessage("Are you sure you want to delete this post?")
                }else{
                    builder.setMessage("Are you sure you want to report this post?")
                }

                // A null listener on the No button simply dismisses the dialog and sends nothing.
                builder.setNegativeButton(android.R.string.no, null)
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setPositiveButton("Yes", object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface?, i: Int) {
                        // Ownership is checked again when Yes is pressed, using globalUserProfile
                        // as it is at that moment rather than when the dialog opened.
                        if(post.userID == globalUserProfile?.userID){
                            deletePost(post.postID, context)
                        }else{
                            reportPost(post.postID, context)
                        }
                    }
                })

                val alertDialog = builder.create()
                alertDialog.show()
            }
        })
    }

    override fun getLayout(): Int {
        return R.layout.home_screen_cell
    }

    /**
     * Sends the follow or unfollow request. The label changes only when the response status is
     * 200. A non-200 status or a network error restores post.isFollowing to its value before the
     * tap.
     */
    private fun followUser(isUnfollow: Boolean, userToFollowID: String, context: Context, viewHolder: GroupieViewHolder){

        val url = BASE_URL + FOLLOW

        // Each call goes through the shared request queue.
        val queue = ApiModelClass.getQueue(context)

        val stringRequest: StringRequest = object  : StringRequest(
            Request.Method.POST, url,
            Response.Listener { response ->
                Log.d("API RESPONSE: ", "Response in string: $response")

                val myjsonObjectString = response.toString()

                val obj = JSONObject(myjsonObjectString)

                // Only status 200 counts as success here.
                val status = obj.getInt("status")
                if (status == 200) {
                    if(isUnfollow){
                        viewHolder.itemView.findViewById<TextView>(R.id.homeCellFollowFollowingTextView).setText("Follow")
                    }else{
                        viewHolder.itemView.findViewById<TextView>(R.id.homeCellFollowFollowingTextView).setText("Following")
                    }
                } else {
                    // Rollback example: an unfollow attempt (isUnfollow true) puts isFollowing
                    // back to 1, and a follow attempt puts it back to 0.
                    post.isFollowing = if (isUnfollow) 1 else 0
                    Toast.makeText(context, "Error in likePost API", Toast.LENGTH_LONG)
                        .show()
                }
            }, Response.ErrorListener { error ->
                post.isFollowing = if (isUnfollow) 1 else 0
                Toast.makeText(context, "$error", Toast.LENGTH_LONG)
                    .show()
            }) {
            //adding parameters to the request
            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                // Requires a logged-in profile, because the non-null assertion throws when
                // globalUserProfile is null. The other request methods send an empty UserID in
                // that case instead.
                params["UserID"] = globalUserProfile!!.userID
                params["Following"] = userToFollowID
                // A follow sends only UserID and Following; the extra Follow=0 field is what marks
                // the request as an unfollow.
                if (isUnfollow) {
                    params["Follow"] = "0"
                }
                println(params)
                return params
            }

            override fun getHeaders(): MutableMap<String, String> {
                val params: HashMap<String, String> = HashMap<String, String>()
                // The token comes from the same preferences file in all four request methods, and
                // "Default Token" is sent when no token is stored.
                val sharedPreferences:SharedPreferences = context.getSharedPreferences(
                    GET_SHARED_PREFERENCES,
                    SHARED_PREFERENCES_PRIVATE_MODE)
                val tokenStr : String = sharedPreferences.getString(SHARED_PREFERENCES_TOKEN, "Default Token") ?: "Default Token"
                params["Verifytoken"] = tokenStr
                return params
            }
        }
        queue.add(stringRequest)
    }

    /**
     * Reports a like or dislike to the server. The type argument is "like" or "dislike" as chosen
     * by the like handler, and the local state is never adjusted from the response.
     */
    public fun likePost(postID: String, type: String, context: Context) {

        val url = BASE_URL + LIKE_POST

        val queue = ApiModelClass.getQueue(context)

        val stringRequest: StringRequest = object  : StringRequest(
            Request.Method.POST, url,
            Response.Listener { response ->
                Log.d("API RESPONSE: ", "Response in string: $response")

                val myjsonObjectString = response.toString()

                val obj = JSONObject(myjsonObjectString)

                // The status is parsed but not compared, so a non-200 answer changes nothing
                // locally.
                obj.getInt("status")
            }, Response.ErrorListener {
                // failures are ignored; the like state was already updated locally
            }) {
            //adding parameters to the request
            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                // When no profile is loaded, UserID is sent as an empty string.
                params["UserID"] = globalUserProfile?.userID ?: ""
                params["PostID"] = postID
                params["Type"] = type
                return params
            }

            override fun getHeaders(): MutableMap<String, String> {
                val params: HashMap<String, String> = HashMap<String, String>()
                val sharedPreferences:SharedPreferences = context.getSharedPreferences(
                    GET_SHARED_PREFERENCES,
                    SHARED_PREFERENCES_PRIVATE_MODE)
                val tokenStr : String = sharedPreferences.getString(SHARED_PREFERENCES_TOKEN, "Default Token") ?: "Default Token"

                params["Verifytoken"] = tokenStr
                return params
            }
        }
        queue.add(stringRequest)
    }

    /**
     * Files a report for another user's post, shown only after the dialog is confirmed. The report
     * always uses the fixed reason text below.
     */
    public fun reportPost(postID: String, context: Context) {

        val url = BASE_URL + REPORT_POST

        val queue = ApiModelClass.getQueue(context)

        val stringRequest: StringRequest = object  : StringRequest(
            Request.Method.POST, url,
            Response.Listener { response ->
                Log.d("API RESPONSE: ", "Response in string: $response")

                val myjsonObjectString = response.toString()

                val obj = JSONObject(myjsonObjectString)

                val status = obj.getInt("status")
                // Both 200 and 402 are shown to the user with the server's own message; any other
                // status shows a generic error Toast.
                if (status == 200 || status == 402) {
                    Toast.makeText(context, obj.getString("message"), Toast.LENGTH_SHORT)
                        .show()

                } else {
                    Toast.makeText(context, "Error in reportPost API", Toast.LENGTH_LONG)
                        .show()
                }
            }, Response.ErrorListener { error ->
                Toast.makeText(context, "$error", Toast.LENGTH_LONG)
                    .show()
            }) {
            //adding parameters to the request
            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                params["UserID"] = globalUserProfile?.userID ?: ""
                params["PostID"] = postID
                params["ReportReason"] = "There is something wrong with this content!"
                return params
            }

            override fun getHeaders(): MutableMap<String, String> {
                val params: HashMap<String, String> = HashMap<String, String>()
                val sharedPreferences:SharedPreferences = context.getSharedPreferences(
                    GET_SHARED_PREFERENCES,
                    SHARED_PREFERENCES_PRIVATE_MODE)
                val tokenStr : String = sharedPreferences.getString(SHARED_PREFERENCES_TOKEN, "Default Token") ?: "Default Token"

                params["Verifytoken"] = tokenStr
                return params
            }
        }
        queue.add(stringRequest)
    }

    /**
     * Asks the server to delete the user's own post. On success it only shows the server message
     * and leaves this item and the list unchanged.
     */
    public fun deletePost(postID: String, context: Context) {

        val url = BASE_URL + DELETE_POST

        val queue = ApiModelClass.getQueue(context)

        val stringRequest: StringRequest = object  : StringRequest(
            Request.Method.POST, url,
            Response.Listener { response ->
                Log.d("API RESPONSE: ", "Response in string: $response")

                val myjsonObjectString = response.toString()

                val obj = JSONObject(myjsonObjectString)

                val status = obj.getInt("status")
                // Unlike reportPost, only status 200 shows the server message here; every other
                // status gets the generic error Toast.
                if (status == 200) {
                    Toast.makeText(context, obj.getString("message"), Toast.LENGTH_SHORT)
                        .show()

                } else {
                    Toast.makeText(context, "Error in reportPost API", Toast.LENGTH_LONG)
                        .show()
                }
            }, Response.ErrorListener { error ->
                Toast.makeText(context, "$error", Toast.LENGTH_LONG)
                    .show()
            }) {
            //adding parameters to the request
            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                params["UserID"] = globalUserProfile?.userID ?: ""
                params["PostID"] = postID
                return params
            }

            override fun getHeaders(): MutableMap<String, String> {
                val params: HashMap<String, String> = HashMap<String, String>()
                val sharedPreferences:SharedPreferences = context.getSharedPreferences(
                    GET_SHARED_PREFERENCES,
                    SHARED_PREFERENCES_PRIVATE_MODE)
                val tokenStr : String = sharedPreferences.getString(SHARED_PREFERENCES_TOKEN, "Default Token") ?: "Default Token"

                params["Verifytoken"] = tokenStr
                return params
            }
        }
        // Adding the request to the queue sends it asynchronously; the listeners above run later,
        // after this method has returned.
        queue.add(stringRequest)
    }
}
