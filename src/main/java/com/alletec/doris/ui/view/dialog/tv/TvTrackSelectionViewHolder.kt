package com.alletec.doris.ui.view.dialog.tv

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alletec.doris.ui.R

/** One row of the TV track list: the track's name and the check shown on the selected track. */
class TvTrackSelectionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val textView: TextView = itemView.findViewById(R.id.tv_track_list_item_text)!!
    val checkView: ImageView = itemView.findViewById(R.id.tv_track_list_item_check)!!
}
