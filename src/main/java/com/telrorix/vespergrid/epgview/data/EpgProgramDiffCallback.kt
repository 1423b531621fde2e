/*
 * Compares two lists of one row's programs for DiffUtil: ids decide which cells hold the same
 * program, and full data-class equality decides whether a matched cell must be bound again.
 */
package com.telrorix.vespergrid.epgview.data

import androidx.recyclerview.widget.DiffUtil
import com.telrorix.vespergrid.epgview.data.EpgData.EpgProgram

/** Programs are the same item when their ids match. */
class EpgProgramDiffCallback(private val oldPrograms: List<EpgProgram>, private val newPrograms: List<EpgProgram>) : DiffUtil.Callback() {
    override fun getOldListSize(): Int = oldPrograms.size

    override fun getNewListSize(): Int = newPrograms.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        oldPrograms[oldItemPosition].id == newPrograms[newItemPosition].id

    /**
     * Every field counts, millisForWidth too, so a program cut to a different width by a moved
     * window is bound again.
     */
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        oldPrograms[oldItemPosition] == newPrograms[newItemPosition]
}
