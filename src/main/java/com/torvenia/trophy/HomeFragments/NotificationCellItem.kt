/*
 * Renders one row of the notifications list with Groupie, reading its data by position from the
 * shared top-level notificationsArray rather than from a field of its own, so the item's adapter
 * position must match the index of its notification in that list. bind loads the avatar and post
 * images with Glide, sets the label, colour and visibilities by notification type, and wires two
 * click handlers. Tapping the row opens either another user's profile or the post details screen,
 * while tapping the avatar always aims at the profile. Both profile paths go through mActivity
 * with safe calls, so when it is null they do nothing.
 */
package com.torvenia.trophy.HomeFragments

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.torvenia.trophy.Activities.PostDetailsActivity
import com.torvenia.trophy.Managers.BASE_URL_IMAGE
import com.torvenia.trophy.Managers.globalUserProfile
import com.torvenia.trophy.R
import com.xwray.groupie.GroupieViewHolder
import com.xwray.groupie.Item

import de.hdodenhof.circleimageview.CircleImageView

import kotlinx.android.synthetic.main.notification_screen_cell.view.*

class NotificationCellItem(val context: Context, private val mActivity: FragmentActivity?) : Item<GroupieViewHolder>() {

    @SuppressLint("SetTextI18n")
    override fun bind(viewHolder: GroupieViewHolder, position: Int) {

        // Throws IndexOutOfBoundsException if notificationsArray has shrunk below position since
        // the list was built.
        val singleNotification = notificationsArray[position]

        // The stored userImage is appended to BASE_URL_IMAGE, whereas postImage below is passed to
        // Glide as it stands, with no prefix.
        Glide.with(context).load(BASE_URL_IMAGE + singleNotification.userImage).apply(
                RequestOptions().centerCrop()
        ).into(viewHolder.itemView.findViewById<CircleImageView>(R.id.notificationCellCircularProfileImageView))

        Glide.with(context).load(singleNotification.postImage).apply(
                RequestOptions().centerCrop()
        ).into(viewHolder.itemView.findViewById<ImageView>(R.id.postImageView))

        viewHolder.itemView.notificationCellProfileNameTextView.text = singleNotification.userName

        // Each branch sets the text, the colour and both visibilities, because rows are recycled
        // and any property left unset would keep the value from the previously bound notification.
        // Any type other than "upvote" or "follow", including an unknown one, gets the comment
        // label.
        if(singleNotification.type == "upvote"){
            viewHolder.itemView.notificationCellTypeTextView.text = "liked your post"
            viewHolder.itemView.notificationCellTypeTextView.setTextColor(Color.parseColor("#E77D48"))
            viewHolder.itemView.notificationCellCommentTextView.visibility = View.GONE
            viewHolder.itemView.gameImageViewOuterFrameLayout.visibility = View.VISIBLE
        }
        else if(singleNotification.type == "follow"){
            viewHolder.itemView.notificationCellTypeTextView.text = "followed you"
            viewHolder.itemView.notificationCellTypeTextView.setTextColor(Color.parseColor("#FFBB86FC"))
            viewHolder.itemView.notificationCellCommentTextView.visibility = View.GONE
            // Only the follow branch hides the post image frame.
            viewHolder.itemView.gameImageViewOuterFrameLayout.visibility = View.GONE
        }
        else{
            viewHolder.itemView.notificationCellTypeTextView.text = "commented on your post"
            viewHolder.itemView.notificationCellTypeTextView.setTextColor(Color.parseColor("#F72A98"))
            // The comment text view is hidden in all three branches.
            viewHolder.itemView.notificationCellCommentTextView.visibility = View.GONE
            viewHolder.itemView.gameImageViewOuterFrameLayout.visibility = View.VISIBLE
        }

        //Click Listeners

        viewHolder.itemView.main.setOnClickListener {

            // Follow rows lead to the follower's profile, and every other type opens the post by
            // its postID.
            if(singleNotification.type.equals("follow")) {

                // Compares against the signed-in user's ID. If globalUserProfile is null, the
                // right side is null, so the profile opens for any notification with a non-null
                // userID. Tapping an entry about yourself does nothing.
                if (singleNotification.userID != globalUserProfile?.userID) {
                    val newFragment: Fragment = ProfileFragmentJava()
                    val bundle = Bundle()
                    // The key strings, spelling included, must match the ones the profile fragment
                    // reads. The same set is built again in the avatar handler below, so a change
                    // here must be made in both places.
                    bundle.putBoolean("isOtherUser", true)
                    bundle.putString("OtherUserID", singleNotification.userID)
                    bundle.putString("OtherUserName", singleNotification.userName)
                    bundle.putString("OtherUserImage", singleNotification.userImage)
                    bundle.putString("OtherUserCoverImage", singleNotification.coverImage)
                    bundle.putString("OtherUserAbout", singleNotification.about)
                    bundle.putInt("OtherUserIsFollowing", singleNotification.isFollowing)
                    bundle.putString("total_follower", singleNotification.total_follower)
                    bundle.putString("following", singleNotification.total_following)
                    bundle.putString("AllPostsReadCount", singleNotification.allPostsReadCount)
                    bundle.putString("Youtube", singleNotification.youtube)
                    bundle.putString("Twitch", singleNotification.twitch)
                    bundle.putString("Discord", singleNotification.discord)
                    bundle.putString("Instragram", singleNotification.instragram)

                    newFragment.arguments = bundle
                    val transaction = mActivity?.supportFragmentManager?.beginTransaction()
                    // replace swaps whatever is in R.id.container for the profile, and commit
                    // schedules the transaction rather than running it immediately.
                    transaction?.replace(R.id.container, newFragment)?.commit()
                }
            }
            else {
                // Only postID is passed, so the details screen gets nothing else from the
                // notification.
                val intent = Intent(mActivity, PostDetailsActivity::class.java)
                intent.putExtra("PostID", singleNotification.postID)
                mActivity?.startActivity(intent)
            }
        }

        // Unlike the row handler, the avatar opens the profile for every notification type,
        // including upvotes and comments.
        viewHolder.itemView.notificationCellCircularProfileImageView.setOnClickListener {
            println(position)
            if (singleNotification.userID != globalUserProfile?.userID) {
                val newFragment: Fragment = ProfileFragmentJava()
                val bundle = Bundle()
                bundle.putBoolean("isOtherUser", true)
                bundle.putString("OtherUserID", singleNotification.userID)
                bundle.putString("OtherUserName", singleNotification.userName)
                bundle.putString("OtherUserImage", singleNotification.userImage)
                bundle.putString("OtherUserCoverImage", singleNotification.coverImage)
                bundle.putString("OtherUserAbout", singleNotification.about)
                bundle.putInt("OtherUserIsFollowing", singleNotification.isFollowing)
                bundle.putString("total_follower", singleNotification.total_follower)
                bundle.putString("following", singleNotification.total_following)
                bundle.putString("AllPostsReadCount", singleNotification.allPostsReadCount)
                bundle.putString("Youtube", singleNotification.youtube)
                bundle.putString("Twitch", singleNotification.twitch)
                bundle.putString("Discord", singleNotification.discord)
                bundle.putString("Instragram", singleNotification.instragram)

                newFragment.arguments = bundle
                val transaction = mActivity?.supportFragmentManager?.beginTransaction()
                transaction?.replace(R.id.container, newFragment)?.commit()
            }
        }
    }

    // Groupie inflates this layout for the row and also uses it as the item's view type.
    override fun getLayout(): Int {
        return R.layout.notification_screen_cell
    }
}
