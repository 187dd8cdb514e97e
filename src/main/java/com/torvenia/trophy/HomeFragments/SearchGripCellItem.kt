/*
 * A search grid cell that loads a post's image into gameImageView, center-cropped.
 */
package com.torvenia.trophy.HomeFragments

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.torvenia.trophy.Models.PostObjectModel
import com.torvenia.trophy.R
import com.xwray.groupie.GroupieViewHolder
import com.xwray.groupie.Item

class SearchGripCellItem(
    val post: PostObjectModel, val context: Context
): Item<GroupieViewHolder>() {
    override fun getLayout(): Int {
        return R.layout.search_screen_grid_cell
    }

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        // postImage is used as the full address; unlike the profile header, no BASE_URL_IMAGE
        // prefix is added.
        Glide.with(context).load(post.postImage)
            .apply(RequestOptions().centerCrop())
            .into(viewHolder.itemView.findViewById<ImageView>(R.id.gameImageView))
    }
}
