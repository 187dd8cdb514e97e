/*
 * A Groupie list row that inflates search_cell and, when bound, shows its text in the row's
 * searchTextView.
 */
package com.torvenia.trophy

import android.widget.TextView
import com.xwray.groupie.GroupieViewHolder
import com.xwray.groupie.Item

class SearchCellItem (val text : String) : Item<GroupieViewHolder>() {
    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        viewHolder.itemView.findViewById<TextView>(R.id.searchTextView).text = text
    }
    override fun getLayout(): Int {
        return R.layout.search_cell
    }
}
