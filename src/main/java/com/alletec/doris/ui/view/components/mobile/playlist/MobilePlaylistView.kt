/*
 * Hosts the playlist as a horizontal RecyclerView of MobilePlaylistItemView cards inside a bottom
 * sheet. The sheet's BottomSheetBehavior comes from this view's CoordinatorLayout params. On
 * attach, the view registers a callback that reports dragging, collapse, and slide offset with
 * direction to the Output, and reloads the cards from the playlist view model's queue. On detach
 * the callback is removed. collapse, isExpanded and setPeekHeight act on the behavior and do
 * nothing when none is set.
 */
package com.alletec.doris.ui.view.components.mobile.playlist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alletec.doris.entity.QueueItem
import com.alletec.doris.ui.R
import com.alletec.doris.ui.view.components.shared.base.BaseView
import com.alletec.doris.ui.view.viewmodels.DorisViewModel
import com.alletec.doris.utils.dpToPx
import com.google.android.material.bottomsheet.BottomSheetBehavior

/**
 * The playlist as a bottom sheet of cards in a row. The sheet is driven by the
 * BottomSheetBehavior set on its layout params; its drags, slides and collapse go to [Output].
 */
class MobilePlaylistView(parent: ViewGroup, viewModel: DorisViewModel) : BaseView(parent, viewModel) {

    private lateinit var recyclerView: RecyclerView
    // Read through the list: init() runs in BaseView's constructor, before this class's own
    // initializers, so a field set here would still be null there.
    private val adapter: Adapter get() = recyclerView.adapter as Adapter
    private var output: Output? = null
    /**
     * The previous offset reported by onSlide, used to tell the direction of the next one.
     */
    private var lastSlideOffset = 0f

    /**
     * Looked up on each use rather than cached, so it finds a behavior set on the layout params
     * after construction. It is null when the params aren't CoordinatorLayout params or the
     * behavior isn't a BottomSheetBehavior.
     */
    private val behavior: BottomSheetBehavior<View>?
        @Suppress("UNCHECKED_CAST")
        get() = ((layoutParams as? CoordinatorLayout.LayoutParams)?.behavior as? BottomSheetBehavior<View>)

    private val callback = object : BottomSheetBehavior.BottomSheetCallback() {
        override fun onStateChanged(bottomSheet: View, newState: Int) {
            when (newState) {
                BottomSheetBehavior.STATE_DRAGGING -> output?.onDragging()
                BottomSheetBehavior.STATE_COLLAPSED -> output?.onCollapsed()
            }
        }

        override fun onSlide(bottomSheet: View, slideOffset: Float) {
            // Example: offsets 0.2 then 0.5 report SLIDE_UP, and 0.5 then 0.3 report SLIDE_DOWN.
            // An unchanged offset counts as up.
            val direction = if (slideOffset >= lastSlideOffset) SLIDE_UP else SLIDE_DOWN
            lastSlideOffset = slideOffset
            output?.onSlide(slideOffset, direction)
        }
    }

    override fun init() {
        LayoutInflater.from(context).inflate(R.layout.component_playlist, this)
        recyclerView = findViewById(R.id.recycler_view_playlist)
        recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        recyclerView.addItemDecoration(MobilePlaylistItemDecoration(dpToPx(8)))
        recyclerView.adapter = Adapter()
    }

    fun setOutput(output: Output?) {
        this.output = output
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        behavior?.addBottomSheetCallback(callback)
        // Refreshes the cards on attach so they reflect the current queue.
        onPlaylistViewModelChanged()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        behavior?.removeBottomSheetCallback(callback)
    }

    override fun onPlaylistViewModelChanged() {
        // A missing queue shows an empty list rather than failing.
        adapter.items = viewModel.playlistViewModel.queue?.items.orEmpty()
    }

    fun collapse() {
        behavior?.state = BottomSheetBehavior.STATE_COLLAPSED
    }

    /**
     * False when no behavior is attached.
     */
    fun isExpanded(): Boolean = behavior?.state == BottomSheetBehavior.STATE_EXPANDED

    fun setPeekHeight(peekHeight: Int) {
        behavior?.peekHeight = peekHeight
    }

    fun setListPadding(left: Int, top: Int, right: Int, bottom: Int) {
        recyclerView.setPadding(left, top, right, bottom)
    }

    interface Output {
        fun onDragging()

        fun onCollapsed()

        fun onSlide(slideOffset: Float, newState: Int)

        fun onPlaylistItemSelected(item: QueueItem)
    }

    private inner class Adapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        var items: List<QueueItem> = emptyList()
            set(value) {
                field = value
                // Every assignment redraws the whole list; there is no item diffing.
                notifyDataSetChanged()
            }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(MobilePlaylistItemView(parent.context)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val card = holder.itemView as MobilePlaylistItemView
            val item = items[position]
            card.bind(item)
            // The item is captured on each bind, so a recycled card reports the item it now shows.
            card.setOnClickListener { output?.onPlaylistItemSelected(item) }
        }

        override fun getItemCount(): Int = items.size
    }

    companion object {
        /**
         * Direction values passed to Output.onSlide.
         */
        const val SLIDE_UP = 1
        const val SLIDE_DOWN = -1
    }
}
