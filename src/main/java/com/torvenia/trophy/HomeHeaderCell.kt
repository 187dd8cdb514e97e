/*
 * Supplies a fixed header row for a Groupie adapter, inflating home_screen_header_cell with
 * nothing bound.
 */
package com.torvenia.trophy

import com.xwray.groupie.GroupieViewHolder
import com.xwray.groupie.Item

class HomeHeaderCell: Item<GroupieViewHolder>()
{
    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        // static header, nothing to bind
    }

    override fun getLayout(): Int {
        return R.layout.home_screen_header_cell
    }
}
