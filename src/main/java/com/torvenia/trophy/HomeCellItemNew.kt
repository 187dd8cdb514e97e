/*
 * Shows one feed post as a list row that owns its own video player, and sends the follow, like,
 * report and delete requests for that post. init builds the ExoPlayer and its listener once per
 * item; bind then stores the view holder, loads images and text, prepares the video paused and
 * wires every tap handler. playVideo, pauseVideo and releasePlayer act through the same player and
 * are left to the caller. Follow and like taps change the post model and the row first, and the
 * Volley response handlers undo that change when the server reports failure. All four requests go
 * through the shared queue with a token header read from shared preferences.
 */
package com.torvenia.trophy

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast

import androidx.core.view.isVisible
import androidx.fragment.app.FragmentActivity

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.squareup.picasso.Picasso
import com.torvenia.trophy.ApiStructure.ApiModelClass
import com.torvenia.trophy.HomeFragments.CategoryPageFragment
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
import com.wang.avi.AVLoadingIndicatorView
import com.xwray.groupie.GroupieViewHolder
import com.xwray.groupie.Item

import kotlinx.android.synthetic.main.posts_item.view.*

import org.json.JSONObject

/**
 * mActivity may be null: fragment switches and the loading indicator are then skipped, but the
 * comment tap and the more-button dialog cast it to Context and would throw.
 */
class HomeCellItemNew ( val post: PostObjectModel, val context: Context, val mActivity: FragmentActivity?) : Item<GroupieViewHolder>() {

    /**
     * Set on every bind; the player listener, playVideo, pauseVideo and undoLike reach the current
     * row's views through it.
     */
    var viewHolder: GroupieViewHolder? = null
    /**
     * One player per item, created in init, so each post keeps its own player even when its view
     * is recycled.
     */
    var player: SimpleExoPlayer? = null
    var extractorFactory: ProgressiveMediaSource.Factory? = null

    init {


        // In order: 1024 ms minimum and maximum buffer, 500 ms buffered before playback starts,
        // and 1024 ms after a rebuffer, which keeps buffering short for a list of clips.
        val loadControl = DefaultLoadControl.Builder()
            .setBufferDurationsMs(1024, 1024, 500, 1024)
            .createDefaultLoadControl()

        player = SimpleExoPlayer.Builder(context).setTrackSelector(DefaultTrackSelector()).setLoadControl(loadControl).build()
        // Loops the clip, so the ended state is never reached while it plays.
        player?.repeatMode = Player.REPEAT_MODE_ALL


        val dataSourceFactory: DataSource.Factory = DefaultDataSourceFactory(
            context,
            Util.getUserAgent(context, "Trophy")
        )
        // Kept so each bind can build a new progressive source for the post's video URL.
        extractorFactory = ProgressiveMediaSource.Factory(dataSourceFactory)
        // Must follow the builder call above, because the listener is added to the player that now
        // exists.
        addPlayerListener()
    }


    /**
     * Loads the post's video into this item's player, leaves it paused and attaches it to the
     * currently bound PlayerView.
     */
    private fun prepareVideoPlayer() {


        // Returns without touching the player if the factory was never built.
        val factory = extractorFactory ?: return
        val videoSource: MediaSource =
            factory.createMediaSource(Uri.parse(post.postVideo))
        // Stopping first drops any source from an earlier bind before the new one is prepared.
        player?.stop()
        player?.prepare(videoSource)
        // Kept paused here; playback starts only when playVideo is called.
        player?.playWhenReady = false

        // Without this the recycled view would still show whichever player it last held.
        viewHolder?.itemView?.playerView?.player = player
    }

    // Registered once, from init, on this item's own player.
    private fun addPlayerListener() {
        player?.addListener(object : Player.EventListener {


            override fun onIsPlayingChanged(isPlaying: Boolean) {
                super.onIsPlayingChanged(isPlaying)
                Log.d("usm_test_video", "onIsPlayingChanged: isPlaying= $isPlaying")
            }

            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                super.onPlayerStateChanged(playWhenReady, playbackState)
                Log.d(
                    "usm_test_video",
                    "onIsPlayingChanged: playWhenReady= $playWhenReady ,playbackState= $playbackState"
                )
                // Once enough is buffered to play, the post image that bind made visible is hidden
                // so the video shows through.
                if (playbackState == Player.STATE_READY) {
                    viewHolder?.itemView?.post_img?.visibility = View.INVISIBLE
                }
            }
        })
    }

    /**
     * Starts playback on the player attached to the bound view, if there is one.
     */
    fun playVideo() {


        // run yields null when already playing, so playWhenReady is set only on a player that is
        // paused or buffering.
        viewHolder?.itemView?.playerView?.player?.run {
            if (isPlaying) {
                null
            } else this
        }?.playWhenReady = true
    }

    fun pauseVideo() {


        // playWhenReady is cleared whether the player is playing or still buffering.
        viewHolder?.itemView?.playerView?.player?.playWhenReady = false
    }

    /**
     * Releases this item's own player, whichever item the recycled view now shows. The player
     * field still references the released instance.
     */
    fun releasePlayer() {
        player?.release()
    }


    /**
     * Fills the row from the post and sets its tap handlers; it runs again for each rebind of a
     * recycled view.
     */
    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        Log.d("usm_test_video", "onBind: position= $position")
        // Must be stored before prepareVideoPlayer, which attaches the player through this holder.
        this.viewHolder = viewHolder


        Picasso.get().load(BASE_URL_IMAGE + post.userImage).into(viewHolder.itemView.homeCellCircularProfileImageView)

        Picasso.get().load(BASE_URL_IMAGE + post.category_image)
            .into(viewHolder.itemView.categoryImg)

        // Each bind re-prepares the video, so a rebound row starts from the beginning, paused.
        prepareVideoPlayer()

        // Opens the category page for this post's category inside the activity's container.
        viewHolder.itemView.categoryImg.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {
                val categoryPageFragment = CategoryPageFragment()
                val bundle = Bundle()
                bundle.putString("CategoryID", post.categoryID)
                categoryPageFragment.arguments = bundle
                val transaction = mActivity?.supportFragmentManager?.beginTransaction()
                transaction?.replace(R.id.container, categoryPageFragment)
                // Added to the back stack, so Back returns to the feed.
                transaction?.addToBackStack(null)
                transaction?.commit()
            }
        })


        viewHolder.itemView.homeCellProfileNameTextView.text = post.userName
        viewHolder.itemView.homeCellDescriptionTextView.text = post.description
        viewHolder.itemView.homeCellViewsTextView.text = post.readCount
        viewHolder.itemView.likeCount.text = post.likesCount
        viewHolder.itemView.commentCount.text = post.commentCount
        viewHolder.itemView.commentImage.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The cast throws if mActivity is null; after it, mActivity is smart-cast for
                // startActivity.
                val switchIntent = Intent(mActivity as Context, CommentsActivity::class.java)
                // The post is handed over through the postObject variable rather than the intent,
                // so it must be set before the activity starts.
                postObject = post
                mActivity.startActivity(switchIntent)
            }
        })




        // Any nonzero isLiked counts as liked.
        if (post.isLiked == 0) {
            viewHolder.itemView.likeImage.setBackgroundResource(R.drawable.unliked_icon)
        } else {
            viewHolder.itemView.likeImage.setBackgroundResource(R.drawable.liked_icon)
        }


        // Reset to visible on each bind because the player listener hides it; it covers the video
        // until the new source is ready.
        viewHolder.itemView.post_img.visibility = View.VISIBLE
        Picasso.get().load(post.postImage).into(viewHolder.itemView.post_img)



        if (post.isFollowing == 0) {
            viewHolder.itemView.homeCellFollowFollowingTextView.text = "Follow"
        } else {
            viewHolder.itemView.homeCellFollowFollowingTextView.text = "Following"
        }



        // The follow button is hidden on the user's own posts; a null global profile never
        // matches, so the button then shows.
        if (post.userID == globalUserProfile?.userID) {
            viewHolder.itemView.homeCellFollowFollowingTextView.visibility = View.GONE
        } else {
            viewHolder.itemView.homeCellFollowFollowingTextView.visibility = View.VISIBLE
        }


        // A tap on the row opens the poster's profile with their details passed as arguments.
        viewHolder.itemView.homeCellOuterFrameLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                System.out.println(position)




                // Taps on the user's own posts do nothing.
                if (post.userID != globalUserProfile?.userID) {

                    val profileFragment = ProfileFragmentJava()
                    val bundle = Bundle()
                    bundle.putBoolean("isOtherUser", true)
                    bundle.putString("OtherUserID", post.userID)
                    bundle.putString("OtherUserName", post.userName)
                    bundle.putString("OtherUserImage", post.userImage)
                    bundle.putString("OtherUserCoverImage", post.coverImage)
                    bundle.putString("OtherUserAbout", post.about)
                    bundle.putInt("OtherUserIsFollowing", post.isFollowing)
                    bundle.putString("total_follower", post.total_follower)
                    profileFragment.arguments = bundle
                    val transaction = mActivity?.supportFragmentManager?.beginTransaction()
                    transaction?.replace(R.id.container, profileFragment)
                    // Not added to the back stack, unlike the category page.
                    transaction?.commit()
                }


            }
        })

        viewHolder.itemView.homeCellFollowFollowingTextView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                // The model flips before the request, and the flag passed on is "unfollow".
                // Example: isFollowing 0 becomes 1, false is sent, and the text turns "Following"
                // only on status 200. On failure the model flips back.
                var follow: Boolean
                if (post.isFollowing == 0) {

                    post.isFollowing = 1
                    follow = false;

                } else {
                    post.isFollowing = 0
                    follow = true;
                }
                followUser(follow, post.userID, viewHolder)
            }
        })


        viewHolder.itemView.likeImage.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Throws NumberFormatException if likesCount is not an integer string. Icon and
                // count change before the request: "12" becomes "13" on like and "11" on dislike.
                // A failed request reverts them.
                val previousLikes: Int = Integer.parseInt(post.likesCount)
                var likeDislike: String
                var newLikes: Int
                if (post.isLiked == 0) {
                    viewHolder.itemView.likeImage.setBackgroundResource(R.drawable.liked_icon)
                    post.isLiked = 1
                    likeDislike = "like"
                    newLikes = previousLikes + 1


                } else {
                    viewHolder.itemView.likeImage.setBackgroundResource(R.drawable.unliked_icon)
                    post.isLiked = 0
                    likeDislike = "dislike"
                    newLikes = previousLikes - 1

                }
                post.likesCount = newLikes.toString()
                viewHolder.itemView.likeCount.text = post.likesCount
                likePost(post.postID, likeDislike)
            }
        })


        // Asks before deleting the user's own post or reporting someone else's; the same ownership
        // test picks both the message and the action.
        viewHolder.itemView.homeCellMoreButtonFrameLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                var builder = AlertDialog.Builder(mActivity as Context)
                val dialog: AlertDialog?
                builder.setTitle("Alert Dialog")

                if (post.userID == globalUserProfile?.userID) {
                    builder.setMessage("Are you sure you want to delete this post?")
                } else {
                    builder.setMessage("Are you sure you want to report this post?")
                }

                // A null listener on No just closes the dialog.
                builder.setNegativeButton(android.R.string.no, null)

                builder.setIcon(android.R.drawable.ic_dialog_alert)

                // The ownership check runs again when Yes is pressed, against the global profile
                // at that moment.
                builder.setPositiveButton("Yes") { dialog, which ->
                    if (post.userID == globalUserProfile?.userID) {
                        deletePost(post.postID)
                    } else {
                        reportPost(post.postID)
                    }
                }

                dialog = builder.create()
                // Display the alert dialog on interface
                dialog.show()
            }
        })


    }

    /**
     * Sends the follow change; isUnfollow is the flag computed by the tap handler, and viewHolder
     * is the holder captured when that handler was set.
     */
    private fun followUser(
        isUnfollow: Boolean,
        userToFollowID: String,
        viewHolder: GroupieViewHolder
    ) {
        // The activity-wide loading indicator is shown here and hidden in both the success and
        // error listeners.
        mActivity?.findViewById<AVLoadingIndicatorView>(R.id.avi)?.isVisible = true

        val URL: String = BASE_URL + FOLLOW
        // Each call goes through the shared request queue.
        val queue = ApiModelClass.getQueue(context)
        val sr: StringRequest =
            object : StringRequest(
                Request.Method.POST,
                URL, Response.Listener<String> { response ->

                    mActivity?.findViewById<AVLoadingIndicatorView>(R.id.avi)?.isVisible = false

                    Log.d("API RESPONSE: ", "Response in string: " + response)
                    val res = response.toString()
                    val json = JSONObject(res)
                    val status = json.getInt("status")

                    // The button text changes only on status 200; isUnfollow true gives "Follow",
                    // false gives "Following".
                    if (status == 200) {

                        if (isUnfollow) {
                            viewHolder.itemView.homeCellFollowFollowingTextView.text = "Follow"
                        } else {
                            viewHolder.itemView.homeCellFollowFollowingTextView.text = "Following"

                        }
                    } else {

                        // Sets isFollowing back to what it was before the tap: 1 when unfollowing,
                        // 0 when following.
                        post.isFollowing = if (isUnfollow) 1 else 0
                        Toast.makeText(context, "Error in likePost API", Toast.LENGTH_LONG).show()
                    }

                },
                Response.ErrorListener { error: VolleyError ->
                    mActivity?.findViewById<AVLoadingIndicatorView>(R.id.avi)?.isVisible = false
                    post.isFollowing = if (isUnfollow) 1 else 0
                    Toast.makeText(context, error.toString(), Toast.LENGTH_LONG).show()
                }
            ) {
                // Volley reads the headers when it sends the request; the token is taken from
                // shared preferences at that point.
                override fun getHeaders(): MutableMap<String, String> {
                    val params: HashMap<String, String> = HashMap<String, String>()

                    var headerToken = context.getSharedPreferences(
                        GET_SHARED_PREFERENCES,
                        SHARED_PREFERENCES_PRIVATE_MODE
                    )!!.getString(SHARED_PREFERENCES_TOKEN, "Default Token")

                    // Falls back to "Default Token" when no token can be read.
                    if (headerToken == null) {
                        headerToken = "Default Token"
                    }
                    params.put("Verifytoken", headerToken)
                    return params
                }

                override fun getParams(): MutableMap<String, String> {
                    //here we pass params
                    val params: HashMap<String, String> = HashMap<String, String>()


                    // Unlike the like, report and delete requests, this throws a
                    // NullPointerException if the global profile is null.
                    params.put("UserID", globalUserProfile!!.userID)
                    params.put("Following", userToFollowID)
                    // "Follow" = "0" is sent only when isUnfollow is true; a follow sends just the
                    // two IDs.
                    if (isUnfollow) {
                        params.put("Follow", "0")
                    }
                    System.out.println(params)

                    return params
                }
            }

        // The request runs asynchronously, so the method returns before any response arrives.
        queue.add(sr)
    }

    // Puts back the like state and count from before a tap whose request failed, and says so.
    private fun undoLike(type: String) {
        // Example: type "like" with count "13" gives isLiked 0 and count "12"; type "dislike" with
        // "11" gives isLiked 1 and "12".
        post.isLiked = if (type == "like") 0 else 1
        post.likesCount = (Integer.parseInt(post.likesCount) + if (type == "like") -1 else 1).toString()
        viewHolder?.itemView?.likeImage?.setBackgroundResource(if (post.isLiked == 1) R.drawable.liked_icon else R.drawable.unliked_icon)
        viewHolder?.itemView?.likeCount?.text = post.likesCount
        Toast.makeText(context, "Error in likePost API", Toast.LENGTH_LONG).show()
    }

    /**
     * Sends a like or dislike for the post; type is "like" or "dislike", matching what the tap
     * handler already applied to the row.
     */
    fun likePost(postID: String, type: String) {
        mActivity?.findViewById<AVLoadingIndicatorView>(R.id.avi)?.isVisible = true

        val URL: String = BASE_URL + LIKE_POST
        System.out.println(URL)
        val queue = ApiModelClass.getQueue(context)
        val sr: StringRequest =
            object : StringRequest(
                Request.Method.POST,
                URL, Response.Listener<String> { response ->

                    mActivity?.findViewById<AVLoadingIndicatorView>(R.id.avi)?.isVisible = false

                    Log.d("API RESPONSE: ", "Response in string: " + response)
                    val res = response.toString()
                    val json = JSONObject(res)
                    // Any status but 200 undoes the icon and count that the tap changed.
                    if (json.getInt("status") != 200) {
                        undoLike(type)
                    }

                },
                Response.ErrorListener { error: VolleyError ->
                    mActivity?.findViewById<AVLoadingIndicatorView>(R.id.avi)?.isVisible = false
                    undoLike(type)
                }
            ) {
                override fun getHeaders(): MutableMap<String, String> {
                    val params: HashMap<String, String> = HashMap<String, String>()

                    var headerToken = context.getSharedPreferences(
                        GET_SHARED_PREFERENCES,
                        SHARED_PREFERENCES_PRIVATE_MODE
                    )!!.getString(SHARED_PREFERENCES_TOKEN, "Default Token")

                    if (headerToken == null) {
                        headerToken = "Default Token"
                    }
                    params.put("Verifytoken", headerToken)

                    return params
                }

                override fun getParams(): MutableMap<String, String> {
                    //here we pass params
                    val params: HashMap<String, String> = HashMap<String, String>()

                    var userID = ""
                    // A missing global profile sends an empty UserID instead of throwing.
                    if (globalUserProfile?.userID != null) {
                        userID = globalUserProfile!!.userID
                    }
                    params.put("UserID", userID)
                    params.put("PostID", postID)
                    params.put("Type", type)

                    return params
                }
            }

        queue.add(sr)
    }

    /**
     * Reports the post with a fixed reason and shows the server's reply; the row is left
     * unchanged.
     */
    fun reportPost(postID: String) {
        mActivity?.findViewById<AVLoadingIndicatorView>(R.id.avi)?.isVisible = true

        val URL: String = BASE_URL + REPORT_POST
        val queue = ApiModelClass.getQueue(context)
        val sr: StringRequest =
            object : StringRequest(
                Request.Method.POST,
                URL, Response.Listener<String> { response ->

                    mActivity?.findViewById<AVLoadingIndicatorView>(R.id.avi)?.isVisible = false

                    Log.d("API RESPONSE: ", "Response in string: " + response)
                    val res = response.toString()
                    val json = JSONObject(res)
                    val status = json.getInt("status")
                    // Status 402 is treated like 200: the server's message is shown instead of the
                    // generic error.
                    if (status == 200 || status == 402) {

                        Toast.makeText(context, json.getString("message"), Toast.LENGTH_SHORT).show()

                    } else {
                        Toast.makeText(context, "Error in reportPost API", Toast.LENGTH_LONG)
                            .show()
                    }

                },
                Response.ErrorListener { error: VolleyError ->
                    mActivity?.findViewById<AVLoadingIndicatorView>(R.id.avi)?.isVisible = false
                    Toast.makeText(context, error.toString(), Toast.LENGTH_LONG).show()
                }
            ) {
                override fun getHeaders(): MutableMap<String, String> {
                    val params: HashMap<String, String> = HashMap<String, String>()

                    var headerToken = context.getSharedPreferences(
                        GET_SHARED_PREFERENCES,
                        SHARED_PREFERENCES_PRIVATE_MODE
                    )!!.getString(SHARED_PREFERENCES_TOKEN, "Default Token")

                    if (headerToken == null) {
                        headerToken = "Default Token"
                    }
                    params.put("Verifytoken", headerToken)

                    return params
                }

                override fun getParams(): MutableMap<String, String> {
                    //here we pass params
                    val params: HashMap<String, String> = HashMap<String, String>()

                    var userID = ""
                    if (globalUserProfile?.userID != null) {
                        userID = globalUserProfile!!.userID
                    }
                    params.put("UserID", userID)
                    params.put("PostID", postID)
                    // Every report sends this same reason text.
                    params.put("ReportReason", "There is something wrong with this content!")

                    return params
                }
            }

        queue.add(sr)
    }

    /**
     * Asks the server to delete the post and shows its reply; the row is left unchanged here.
     */
    fun deletePost(postID: String) {
        mActivity?.findViewById<AVLoadingIndicatorView>(R.id.avi)?.isVisible = true

        val URL: String = BASE_URL + DELETE_POST
        val queue = ApiModelClass.getQueue(context)
        val sr: StringRequest =
            object : StringRequest(
                Request.Method.POST,
                URL, Response.Listener<String> { response ->

                    mActivity?.findViewById<AVLoadingIndicatorView>(R.id.avi)?.isVisible = false

                    Log.d("API RESPONSE: ", "Response in string: " + response)
                    val res = response.toString()
                    val json = JSONObject(res)
                    val status = json.getInt("status")
                    // Only status 200 shows the server's message; any other status shows a generic
                    // error.
                    if (status == 200) {

                        Toast.makeText(context, json.getString("message"), Toast.LENGTH_SHORT).show()

                    } else {
                        Toast.makeText(context, "Error in reportPost API", Toast.LENGTH_LONG)
                            .show()
                    }

                },
                Response.ErrorListener { error: VolleyError ->
                    mActivity?.findViewById<AVLoadingIndicatorView>(R.id.avi)?.isVisible = false
                    Toast.makeText(context, error.toString(), Toast.LENGTH_LONG).show()
                }
            ) {
                override fun getHeaders(): MutableMap<String, String> {
                    val params: HashMap<String, String> = HashMap<String, String>()

                    var headerToken = context.getSharedPreferences(
                        GET_SHARED_PREFERENCES,
                        SHARED_PREFERENCES_PRIVATE_MODE
                    )!!.getString(SHARED_PREFERENCES_TOKEN, "Default Token")

                    if (headerToken == null) {
                        headerToken = "Default Token"
                    }
                    params.put("Verifytoken", headerToken)

                    return params
                }

                override fun getParams(): MutableMap<String, String> {
                    //here we pass params
                    val params: HashMap<String, String> = HashMap<String, String>()

                    var userID = ""
                    if (globalUserProfile?.userID != null) {
                        userID = globalUserProfile!!.userID
                    }
                    params.put("UserID", userID)
                    params.put("PostID", postID)

                    return params
                }
            }

        queue.add(sr)
    }

    /**
     * Groupie inflates this layout for the row, and the synthetic imports find the views by their
     * IDs in it.
     */
    override fun getLayout(): Int {
        return R.layout.posts_item
    }
}
