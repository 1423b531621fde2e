/*
 * Lists tracks in a RecyclerView, puts a check mark on the selected track and reports taps to a
 * listener. update replaces the list and takes the selection from the first track whose isSelected
 * flag is set. When the new list matches the old one item by item apart from selection, it
 * refreshes only the old and new selected rows; otherwise it rebinds everything. A tap moves the
 * selection locally and notifies the listener even when the tapped track was already selected.
 */
package com.alletec.doris.ui.view.dialog.tv

import android.content.Context
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.alletec.doris.entity.Track
import com.alletec.doris.ui.R

class TvTrackSelectionAdapter(
    private val context: Context,
) : RecyclerView.Adapter<TvTrackSelectionViewHolder>() {
    interface OnTrackSelectionListener {
        fun onTrackSelected(track: Track)
    }
    
    var trackSelectionListener: OnTrackSelectionListener? = null
    private val tracks: MutableList<Track> = ArrayList()
    private var selectedTrack: Track? = null
    
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TvTrackSelectionViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.tv_track_list_item, parent, false)
        return TvTrackSelectionViewHolder(view)
    }
    
    override fun onBindViewHolder(holder: TvTrackSelectionViewHolder, position: Int) {
        val track = tracks[position]
        // Selection is compared with ==, so Track equality decides which row shows the check.
        val isSelected = track == selectedTrack
        holder.textView.text = track.name
        holder.checkView.visibility = if (isSelected) View.VISIBLE else View.GONE
        holder.itemView.isSelected = isSelected
        
        holder.itemView.setOnClickListener {
            if (selectedTrack != track) {
                // The old row's index is found before selectedTrack changes, so both the old and
                // new rows can be redrawn.
                val previouslySelectedIndex = tracks.indexOfFirst { it == selectedTrack }
                selectedTrack = track
                if (previouslySelectedIndex >= 0) {
                    notifyItemChanged(previouslySelectedIndex)
                }
                
                // bindingAdapterPosition is read at click time because the position captured at
                // bind time can be stale after the list changes.
                val pos = holder.bindingAdapterPosition
                if (pos != RecyclerView.NO_POSITION) {
                    notifyItemChanged(pos)
                }
            }
            
            trackSelectionListener?.onTrackSelected(track)
        }
        // Hovering a pointer over a row moves focus to it. Returning false leaves the event for
        // other handling.
        holder.itemView.setOnHoverListener { view, event ->
            if (event.actionMasked == MotionEvent.ACTION_HOVER_ENTER && !view.isFocused) {
                view.requestFocus()
            }
            false
        }
    }
    
    override fun getItemCount() = if (tracks.isEmpty()) 0 else tracks.size
    
    fun getSelectedIndex(): Int = tracks.indexOfFirst { it == selectedTrack }
    
    fun trackAt(position: Int): Track? = tracks.getOrNull(position)
    
    fun indexOfMatchingTrack(track: Track): Int =
        tracks.indexOfFirst { it.matchesIgnoringSelected(track) }
    
    fun update(tracks: List<Track>?) {
        val newTracks = tracks ?: emptyList()
        val hasSameShape = this.tracks.size == newTracks.size &&
            this.tracks.indices.all { this.tracks[it].matchesIgnoringSelected(newTracks[it]) }
        // This index is taken from the old list before it is cleared. In a same-shape update where
        // the selection moves from row 0 to row 2, only rows 0 and 2 are notified.
        val previouslySelectedIndex = this.tracks.indexOfFirst { it == selectedTrack }
        
        this.tracks.clear()
        this.tracks.addAll(newTracks)
        this.selectedTrack = this.tracks.firstOrNull { it.isSelected }
        
        // Same list apart from the selection: refresh only the affected rows
        if (hasSameShape) {
            val newlySelectedIndex = this.tracks.indexOfFirst { it == selectedTrack }
            if (previouslySelectedIndex >= 0) {
                notifyItemChanged(previouslySelectedIndex)
            }
            if (newlySelectedIndex >= 0 && newlySelectedIndex != previouslySelectedIndex) {
                notifyItemChanged(newlySelectedIndex)
            }
        } else {
            notifyDataSetChanged()
        }
    }
}
