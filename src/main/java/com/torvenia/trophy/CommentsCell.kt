/*
 * A Groupie list item that binds one comment into the comments_cell layout: Glide loads the
 * author's avatar, and the name and comment text are set on their TextViews.
 */
package com.torvenia.trophy

import android.content.Context
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.torvenia.trophy.Managers.BASE_URL_IMAGE
import com.torvenia.trophy.Models.CommentsObjectModel
import com.xwray.groupie.GroupieViewHolder
import com.xwray.groupie.Item
import de.hdodenhof.circleimageview.CircleImageView

class CommentsCell(val post: CommentsObjectModel,
                   val context: Context): Item<GroupieViewHolder>() {
    override fun bind(viewHolder: GroupieViewHolder, position: Int) {


        // The avatar URL is BASE_URL_IMAGE followed by the comment's userImage path, cropped to
        // fill the circular view.
        val requestODBuilder = Glide.with(context)
            .load(BASE_URL_IMAGE + post.userImage)
            .apply(RequestOptions().centerCrop())

        requestODBuilder.into(viewHolder.itemView.findViewById<CircleImageView>(R.id.circularProfileImageView))

        viewHolder.itemView.findViewById<TextView>(R.id.profileNameTextView).text = post.userName
        viewHolder.itemView.findViewById<TextView>(R.id.commentText).text = post.comment

    }

    override fun getLayout(): Int {
        return R.layout.comments_cell
    }
}
