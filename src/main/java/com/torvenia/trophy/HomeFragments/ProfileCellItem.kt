/*
 * Shows one post as a Groupie list row: user and category images, text counters, and a poster
 * image that covers a looping ExoPlayer video until the player is ready. Each item builds its own
 * player once in init and adds one listener to it. bind stores the view holder so that
 * prepareVideoPlayer and the listener can reach the player view and the poster. The like, report
 * and delete actions update the row or ask for confirmation, then send Volley POST requests
 * carrying the stored token. They show the activity's avi indicator first and hide it on success
 * or error.
 */
package com.torvenia.trophy.HomeFragments

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.view.isVisible
import androidx.fragment.app.FragmentActivity

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.SimpleExoPlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.squareup.picasso.Picasso
import com.torvenia.trophy.ApiStructure.ApiModelClass
import com.torvenia.trophy.CommentsActivity
import com.torvenia.trophy.Managers.BASE_URL
import com.torvenia.trophy.Managers.BASE_URL_IMAGE
import com.torvenia.trophy.Managers.DELETE_POST
import com.torvenia.trophy.Managers.GET_SHARED_PREFERENCES
import com.torvenia.trophy.Managers.LIKE_POST
import com.torvenia.trophy.Managers.REPORT_POST
import com.torvenia.trophy.Managers.SHARED_PREFERENCES_PRIVATE_MODE
import com.torvenia.trophy.Managers.SHARED_PREFERENCES_TOKEN
import com.torvenia.trophy.Managers.globalUserProfile
import com.torvenia.trophy.Models.PostObjectModel
import com.torvenia.trophy.R
import com.torvenia.trophy.postObject
import com.wang.avi.AVLoadingIndicatorView
import com.xwray.groupie.GroupieViewHolder
import com.xwray.groupie.Item

import de.hdodenhof.circleimageview.CircleImageView

import org.json.JSONObject

/**
 * context serves the player, the data source, shared preferences, the request queue and toasts.
 * mActivity is nullable, and every use of it goes through a safe call, so with null the comments
 * screen does not open and the indicator does not change.
 */
class ProfileCellItem(val post: PostObjectModel, val context: Context,val mActivity: FragmentActivity?): Item<GroupieViewHolder>() {
    /**
     * Null until the first bind, so view lookups in prepareVideoPlayer and the player listener do
     * nothing before then. After that it points at the most recently bound holder.
     */
    var viewHolder: GroupieViewHolder? = null
    var player: SimpleExoPlayer? = null
    /**
     * When this is null, prepareVideoPlayer returns before touching the player.
     */
    var extractorFactory:ProgressiveMediaSource.Factory? = null

    /**
     * Min and max buffer are both 1024, so loading stops about one second ahead of the playhead.
     * Playback can begin once 500 ms are buffered.
     */
    init {
        //  buffer durations in ms: min buffer, max buffer, buffer for playback, buffer for playback after rebuffer
        val loadControl = DefaultLoadControl.Builder().setBufferDurationsMs(1024, 1024, 500, 1024).createDefaultLoadControl()
        player = SimpleExoPlayer.Builder(context).setTrackSelector(DefaultTrackSelector()).setLoadControl(loadControl).build()
        //loop mode ALL = REPEAT_MODE_ALL = 2 therefore the video will repeat.
        player?.setRepeatMode(Player.REPEAT_MODE_ALL)
        //  extractor factory
        val dataSourceFactory = DefaultDataSourceFactory(context, Util.getUserAgent(context, "Trophy"))
        // A progressive source reads the video as one file from its URL, through the data source
        // factory above with the "Trophy" user agent.
        extractorFactory = ProgressiveMediaSource.Factory(dataSourceFactory)
        // Adding the listener here rather than in bind keeps it to one listener per player,
        // however often the row is rebound.
        addPlayerListener()
    }

    /**
     * Runs on every bind. stop then prepare reloads post.postVideo from the start. playWhenReady
     * false lets it buffer without playing, and nothing in this class sets it to true.
     */
    private fun prepareVideoPlayer(){
        // Used as given, with no BASE_URL_IMAGE prefix, unlike the profile and category images.
        val uri = Uri.parse(post.postVideo)
        val mediaSource = extractorFactory?.createMediaSource(uri) ?: return
        //  stop any previous playback before preparing
        this.player?.stop()
        //  prepare video player
        this.player?.prepare(mediaSource)
        // Attaching the player to the bound row's player view happens after prepare, so the
        // surface shows the newly prepared media.
        this.player?.setPlayWhenReady(false)
        //  set video player
        val videoSurfaceView = viewHolder?.itemView?.findViewById(R.id.playerView) as SimpleExoPlayerView?
        videoSurfaceView?.player = this.player
    }

    // Registered once, from init, on this item's own player.
    private fun addPlayerListener(){
        player?.addListener(object : Player.EventListener {
            override fun onIsPlayingChanged(isPlaying: Boolean) {
                super.onIsPlayingChanged(isPlaying)
                Log.d("usm_test_video", "onIsPlayingChanged: isPlaying= "+isPlaying)
            }

            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                super.onPlayerStateChanged(playWhenReady, playbackState)
                Log.d("usm_test_video", "onIsPlayingChanged: playWhenReady= "+playWhenReady+" ,playbackState= "+playbackState)
                // STATE_READY means enough is buffered to render frames. Making the poster
                // INVISIBLE reveals the video but keeps the poster's layout space. bind sets it
                // VISIBLE again, so each rebind shows the poster until the video is ready once
                // more.
                if (playbackState == Player.STATE_READY){
                    val imageUrl = viewHolder?.itemView?.findViewById(R.id.post_img) as ImageView?
                    imageUrl?.visibility = View.INVISIBLE
                }
            }
        })
    }

    /**
     * Groupie calls this when the row is attached or recycled. The holder is stored first because
     * prepareVideoPlayer, called below, looks up the player view through it.
     */
    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        this.viewHolder = viewHolder

        // load profile image of a user
        val profileImageCreator = Picasso.get().load(BASE_URL_IMAGE+post.userImage)
        // The user and category images are relative paths, joined to BASE_URL_IMAGE.
        profileImageCreator.into(viewHolder.itemView.findViewById(R.id.homeCellCircularProfileImageView) as CircleImageView)
        // load category image
        val categoryImageCreator = Picasso.get().load(BASE_URL_IMAGE+post.category_image)
        categoryImageCreator.into(viewHolder.itemView.findViewById(R.id.categoryImg) as ImageView)

        prepareVideoPlayer()

        // The counts are stored as strings and shown as they are, with no formatting.
        viewHolder.itemView.findViewById<TextView>(R.id.homeCellProfileNameTextView).text = post.userName
        viewHolder.itemView.findViewById<TextView>(R.id.homeCellDescriptionTextView).text = post.description
        viewHolder.itemView.findViewById<TextView>(R.id.homeCellViewsTextView).text = post.readCount
        viewHolder.itemView.findViewById<TextView>(R.id.likeCount).text = post.likesCount
        viewHolder.itemView.findViewById<TextView>(R.id.commentCount).text = post.commentCount

        viewHolder.itemView.findViewById<ImageView>(R.id.commentImage).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // The post reaches the comments screen through the shared postObject, not through intent
                // extras, so it must be set before startActivity.
                val intent = Intent(mActivity, CommentsActivity::class.java)
                postObject = post
                mActivity?.startActivity(intent)
            }
        })


        // 0 means not liked. Any other value shows the liked icon.
        if(post.isLiked == 0) {
            viewHolder.itemView.findViewById<ImageView>(R.id.likeImage).setBackgroundResource(R.drawable.unliked_icon)
        } else {
            viewHolder.itemView.findViewById<ImageView>(R.id.likeImage).setBackgroundResource(R.drawable.liked_icon)
        }

        // A recycled row may still have the poster hidden by the listener from a previous video,
        // so it is made visible before the new image loads.
        val view: View? = viewHolder.itemView.findViewById(R.id.post_img) as ImageView
        view?.visibility = View.VISIBLE

        // The post image URL is loaded without a base prefix.
        val postImageCreator = Picasso.get().load(post.postImage)
        postImageCreator.into(viewHolder.itemView.findViewById(R.id.post_img) as ImageView)

        // The follow label is always hidden in this row.
        viewHolder.itemView.findViewById<TextView>(R.id.homeCellFollowFollowingTextView).visibility = View.GONE

        viewHolder.itemView.findViewById<ImageView>(R.id.likeImage).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The toggle updates the row before the server answers. For example, with
                // likesCount "5" and isLiked 0, one tap sets the liked icon, isLiked 1, the count
                // "6" and type "like". A second tap returns to "5" and sends "dislike". likePost
                // never touches the row, so the count stays as set here whatever the server
                // replies.
                var count = Integer.parseInt(post.likesCount)
                var type = "like"
                if(post.isLiked == 0) {
                    viewHolder.itemView.findViewById<ImageView>(R.id.likeImage).setBackgroundResource(R.drawable.liked_icon)
                    post.isLiked = 1
                    count++
                    type = "like"
                } else {
                    viewHolder.itemView.findViewById<ImageView>(R.id.likeImage).setBackgroundResource(R.drawable.unliked_icon)
                    post.isLiked = 0
                    count--
                    type = "dislike"
                }
                post.likesCount = count.toString()
                viewHolder.itemView.findViewById<TextView>(R.id.likeCount).text = post.likesCount

                likePost(post.postID, type)
            }
        })

        // isOtherUser picks both the dialog message and the action. A null negative listener only
        // closes the dialog.
        viewHolder.itemView.findViewById<FrameLayout>(R.id.homeCellMoreButtonFrameLayout).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                val builder = AlertDialog.Builder(mActivity)
                builder.setTitle("Alert Dialog")
                if (isOtherUser) {
                    builder.setMessage("Are you sure you want to report this post?")
                } else{
                    builder.setMessage("Are you sure you want to delete this post?")
                }
                builder.setNegativeButton(android.R.string.no, null)
                builder.setIcon(android.R.drawable.ic_dialog_alert)
                // Report or delete runs only when "Yes" is pressed. Cancelling sends nothing.
                builder.setPositiveButton("Yes") {
                    dialogInterface: DialogInterface, i: Int ->
                    if (isOtherUser) {
                        reportPost(post.postID)
                    }
                    else {
                        deletePost(post.postID)
                    }
                }
                val alertDialog = builder.create()
                alertDialog.show()
            }

        })

    }

    /**
     * Sends the like or dislike for postID. The response is parsed for status but changes nothing
     * on screen, so only the indicator reacts.
     */
    private fun likePost(postID: String, type: String) {
        // The indicator is looked up in the activity's layout, not in this row.
        mActivity?.findViewById<AVLoadingIndicatorView>(R.id.avi)?.isVisible = true

        var apiUrl = BASE_URL + LIKE_POST
        val stringRequest = object : StringRequest(
            Method.POST, apiUrl,
            Response.Listener<String> { response ->
                var strResp = response.toString()
                mActivity?.findViewById<AVLoadingIndicatorView>(R.id.avi)?.isVisible = false
                Log.d("API RESPONSE: ", "Response in string: " + response)
                var jsonResponse = strResp
                var jsonObject = JSONObject(jsonResponse)
                var status = jsonObject.getInt("status")
            },
            Response.ErrorListener { error ->
                mActivity?.findViewById<AVLoadingIndicatorView>(R.id.avi)?.isVisible = false
            }) {
            // Volley calls this when it builds the request, so the token is read from shared
            // preferences fresh each time. When no token is stored, the header carries the
            // "Default Token" fallback.
            override fun getHeaders(): Map<String, String> {
                val params = HashMap<String, String>()
                var sharedPreferences = context.getSharedPreferences(GET_SHARED_PREFERENCES, SHARED_PREFERENCES_PRIVATE_MODE)
                params.put("Verifytoken", sharedPreferences.getString(SHARED_PREFERENCES_TOKEN, "Default Token")?:"Default Token")
                return params
            }

            // Volley sends these pairs as a form-encoded POST body. UserID comes from the global
            // profile.
            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                params.put("UserID", globalUserProfile?.userID?:"")
                params.put("PostID", postID)
                params.put("Type", type)
                return params
            }
        }

        // The request is added to the shared queue and runs in the background. Volley delivers the
        // listeners on the main thread, which is why they can change views and show toasts.
        var queue = ApiModelClass.getQueue(context)
        queue.add(stringRequest)
    }
    /**
     * Follows the same request pattern as likePost. A status of 200 or 402 shows the server's
     * message, and any other status shows a generic error toast.
     */
    fun reportPost(postID: String) {
        mActivity?.findViewById<AVLoadingIndicatorView>(R.id.avi)?.isVisible = true

        var apiUrl = BASE_URL + REPORT_POST
        val stringRequest = object : StringRequest(
            Method.POST, apiUrl,
            Response.Listener<String> { response ->
                var strResp = response.toString()
                mActivity?.findViewById<AVLoadingIndicatorView>(R.id.avi)?.isVisible = false
                Log.d("API RESPONSE: ", "Response in string: " + response)
                var jsonResponse = strResp
                var jsonObject = JSONObject(jsonResponse)
                var status = jsonObject.getInt("status")
                if(status==200 || status==402)
                    Toast.makeText(context,jsonObject.getString("message"), Toast.LENGTH_SHORT).show()
                else
                    Toast.makeText(context,"Error in reportPost API", Toast.LENGTH_LONG).show()
            },
            Response.ErrorListener { error ->
                mActivity?.findViewById<AVLoadingIndicatorView>(R.id.avi)?.isVisible = false
                Toast.makeText(context,error.toString(), Toast.LENGTH_LONG).show()
            }) {
            override fun getHeaders(): Map<String, String> {
                val params = HashMap<String, String>()
                var sharedPreferences = context.getSharedPreferences(GET_SHARED_PREFERENCES, SHARED_PREFERENCES_PRIVATE_MODE)
                params.put("Verifytoken", sharedPreferences.getString(SHARED_PREFERENCES_TOKEN, "Default Token")?:"Default Token")
                return params
            }

            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                params.put("UserID", globalUserProfile?.userID?:"")
                params.put("PostID", postID)
                // Every report is sent with this one fixed reason text.
                params.put("ReportReason", "There is something wrong with this content!")
                return params
            }
        }

        var queue = ApiModelClass.getQueue(context)
        queue.add(stringRequest)
    }

    /**
     * Only status 200 shows the server's message. This method does not remove the row from the
     * list.
     */
    fun deletePost(postID: String) {
        mActivity?.findViewById<AVLoadingIndicatorView>(R.id.avi)?.isVisible = true

        var apiUrl = BASE_URL + DELETE_POST
        val stringRequest = object : StringRequest(
            Method.POST, apiUrl,
            Response.Listener<String> { response ->
                var strResp = response.toString()
                mActivity?.findViewById<AVLoadingIndicatorView>(R.id.avi)?.isVisible = false
                Log.d("API RESPONSE: ", "Response in string: " + response)
                var jsonResponse = strResp
                var jsonObject = JSONObject(jsonResponse)
                var status = jsonObject.getInt("status")
                if(status==200)
                    Toast.makeText(context,jsonObject.getString("message"), Toast.LENGTH_SHORT).show()
                else
                    Toast.makeText(context,"Error in reportPost API", Toast.LENGTH_LONG).show()
            },
            Response.ErrorListener { error ->
                mActivity?.findViewById<AVLoadingIndicatorView>(R.id.avi)?.isVisible = false
                Toast.makeText(context,error.toString(), Toast.LENGTH_LONG).show()
            }) {
            override fun getHeaders(): Map<String, String> {
                val params = HashMap<String, String>()
                var sharedPreferences = context.getSharedPreferences(GET_SHARED_PREFERENCES, SHARED_PREFERENCES_PRIVATE_MODE)
                params.put("Verifytoken", sharedPreferences.getString(SHARED_PREFERENCES_TOKEN, "Default Token")?:"Default Token")
                return params
            }

            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                params.put("UserID", globalUserProfile?.userID?:"")
                params.put("PostID", postID)
                return params
            }
        }

        var queue = ApiModelClass.getQueue(context)
        queue.add(stringRequest)
    }

    /**
     * Groupie inflates this layout and passes its view to bind, so every id looked up there must
     * exist in posts_item.
     */
    override fun getLayout(): Int {
        // define the layout which we need to be involved
        return R.layout.posts_item
    }
}
