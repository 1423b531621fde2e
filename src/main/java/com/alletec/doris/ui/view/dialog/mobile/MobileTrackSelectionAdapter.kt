package com.alletec.doris.ui.view.dialog.mobile

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import com.alletec.doris.entity.Track
import com.alletec.doris.ui.databinding.SettingsListItemBinding

/** The rows of the settings dialog's audio or subtitle list: one checkable row per track, by name. */
class MobileTrackSelectionAdapter(
    private val context: Context,
    private val tracks: List<Track>
) : BaseAdapter() {

    /** The row of the first track flagged selected, or -1 when none is. */
    val selectedTrackIndex: Int
        get() = tracks.indexOfFirst { it.isSelected }

    override fun getCount(): Int = tracks.size

    override fun getItem(position: Int): Track? = tracks.getOrNull(position)

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val binding = if (convertView != null) {
            SettingsListItemBinding.bind(convertView)
        } else {
            SettingsListItemBinding.inflate(LayoutInflater.from(context), parent, false)
        }
        binding.text1.text = tracks[position].name
        return binding.root
    }
}
