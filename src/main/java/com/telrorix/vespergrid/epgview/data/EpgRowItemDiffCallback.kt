package com.telrorix.vespergrid.epgview.data

import androidx.recyclerview.widget.DiffUtil

/** Channels are the same item when their ids match, categories when their titles match. */
class EpgRowItemDiffCallback(private val oldItems: List<Any>, private val newItems: List<Any>) : DiffUtil.Callback() {
    override fun getOldListSize(): Int = oldItems.size

    override fun getNewListSize(): Int = newItems.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val old = oldItems[oldItemPosition]
        val new = newItems[newItemPosition]
        return when {
            old is EpgData.EpgChannel && new is EpgData.EpgChannel -> old.id == new.id
            old is EpgData.EpgCategory && new is EpgData.EpgCategory -> old.title == new.title
            else -> false
        }
    }

    // Programs reach bound rows through EpgVerticalView's items setter, so only a channel's own
    // details call for a rebind.
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val old = oldItems[oldItemPosition]
        val new = newItems[newItemPosition]
        return if (old is EpgData.EpgChannel && new is EpgData.EpgChannel) old.copy(programs = new.programs) == new
        else old == new
    }
}
