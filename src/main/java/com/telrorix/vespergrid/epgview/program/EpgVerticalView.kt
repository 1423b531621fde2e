/*
 * Shows a vertical list of category header rows and channel rows, where each channel row hosts a
 * horizontal EpgRowView of programs and all of those rows share one RecycledViewPool. setEpgData
 * flattens EpgData into a sorted list, pushes fresh programs straight into channel rows that are
 * already bound, then dispatches DiffUtil changes. On attach, each holder collects size and text
 * settings from EpgViewConfig in the item view's scope. setEpgManager and setEpgViewConfig must
 * both run before the first holder is created, because view creation and the channel holder's init
 * read those lateinit fields.
 */
package com.telrorix.vespergrid.epgview.program

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.updateLayoutParams
import androidx.core.view.updatePaddingRelative
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListUpdateCallback
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.telrorix.vespergrid.EpgViewConfig
import com.telrorix.vespergrid.R
import com.telrorix.vespergrid.epgview.EpgManager
import com.telrorix.vespergrid.epgview.EpgView
import com.telrorix.vespergrid.epgview.data.EpgData
import com.telrorix.vespergrid.epgview.data.EpgRowItemDiffCallback
import com.telrorix.vespergrid.epgview.utils.dpToPx
import com.telrorix.vespergrid.epgview.utils.getViewScope
import com.telrorix.vespergrid.epgview.utils.handOffVerticalFling
import com.telrorix.vespergrid.epgview.utils.isRtl
import com.telrorix.vespergrid.epgview.utils.isAccessibilityEnabled
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class EpgVerticalView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {
    companion object {
        private const val ITEM_VIEW_TYPE_CHANNEL = 10
        private const val ITEM_VIEW_TYPE_CATEGORY = 20
    }

    /**
     * Given to every channel row's EpgRowView, so program item views can be reused across rows
     * instead of each row keeping its own pool.
     */
    private val sharedPool = RecycledViewPool()
    private val adapter: EpgVerticalAdapter = EpgVerticalAdapter()

    /**
     * Read in onCreateViewHolder and in the channel holder's init, so it must be set before the
     * adapter creates any views, or an UninitializedPropertyAccessException is thrown.
     */
    private lateinit var epgViewConfig: EpgViewConfig
    var onItemClickListener: EpgView.OnItemClickedListener? = null
    var onChannelClickListener: EpgView.OnChannelClickedListener? = null
    var onChannelLongClickListener: EpgView.OnChannelLongClickedListener? = null

    private lateinit var epgManager: EpgManager

    init {
        layoutManager = LinearLayoutManager(context)
        setAdapter(adapter)
        // Only view type 100 gets a cap of 20 here; every other view type keeps the pool's default
        // limit.
        sharedPool.setMaxRecycledViews(100, 20)
    }

    /**
     * The new list is assigned before the diff runs, so the items setter updates bound rows first
     * and the adapter already reports the new size when the notifications arrive. The diff runs on
     * the calling thread.
     */
    fun setEpgData(epgData: EpgData) {
        val oldItemList = adapter.items
        val newItemList = epgData.buildSortedCategoriesAndChannelsItems()

        adapter.items = newItemList

        // Each DiffUtil callback maps one-to-one onto an adapter notification, and payloads pass
        // through unchanged. For example, if the diff finds one row dropped at index 1, the
        // adapter receives notifyItemRangeRemoved(1, 1).
        DiffUtil.calculateDiff(EpgRowItemDiffCallback(oldItemList, newItemList))
            .dispatchUpdatesTo(object: ListUpdateCallback{
                override fun onInserted(position: Int, count: Int) { adapter.notifyItemRangeInserted(position, count) }
                override fun onRemoved(position: Int, count: Int) { adapter.notifyItemRangeRemoved(position, count) }
                override fun onMoved(fromPosition: Int, toPosition: Int) { adapter.notifyItemMoved(fromPosition, toPosition) }
                override fun onChanged(position: Int, count: Int, payload: Any?) { adapter.notifyItemRangeChanged(position, count, payload) }
            })
    }

    /**
     * Existing bound channel rows are updated through the adapter. Holders created later copy the
     * direction in onCreateViewHolder.
     */
    override fun setLayoutDirection(layoutDirection: Int) {
        super.setLayoutDirection(layoutDirection)
        adapter.updateRowLayoutDirection(layoutDirection)
    }

    /**
     * super.fling runs only when handOffVerticalFling returns false. When the helper takes the
     * fling, this list does not scroll and returns false.
     */
    override fun fling(velocityX: Int, velocityY: Int): Boolean {
        return !handOffVerticalFling(this, velocityY) && super.fling(velocityX, velocityY)
    }

    internal fun setEpgManager(manager: EpgManager) {
        this.epgManager = manager
    }

    /**
     * Walks the visible positions in order and stops at the first channel row that accepts
     * accessibility focus, or at the last visible position. For example, with positions 3..6
     * visible, where 3 is a category and 4 returns false, the loop stops at 5 if that row returns
     * true.
     */
    fun moveAccessibilityFocusToProgramItem() {
        val layoutManager = layoutManager as? LinearLayoutManager ?: return
        var startPosition = layoutManager.findFirstVisibleItemPosition()
        val endPosition = layoutManager.findLastVisibleItemPosition()
        // Both positions are -1 when nothing is laid out, so there is nothing to walk.
        if (startPosition == -1 || endPosition == -1 || startPosition > endPosition) return

        while(true) {
            val rowView = findViewHolderForAdapterPosition(startPosition) as? EpgChannelRowViewHolder
            if (rowView?.epgRow?.moveAccessibilityFocusToProgramItem() == true ||
                startPosition == endPosition) break
            else startPosition += 1
        }
    }

    fun setEpgViewConfig(epgViewConfig: EpgViewConfig) {
        this.epgViewConfig = epgViewConfig
    }

    inner class EpgVerticalAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * After replacing the list, every channel whose id has a bound holder gets its programs
         * pushed directly into that row. Rows on screen therefore refresh regardless of which
         * changes the diff later dispatches.
         */
        var items: List<Any> = ArrayList()
            set(value) {
                field = value
                value.filterIsInstance<EpgData.EpgChannel>()
                    .forEach {channel ->
                        usingHolders[channel.id]
                            ?.epgRow
                            ?.updatePrograms(channel.programs)
                    }
            }
        // maps channel id -> EpgChannelRowViewHolder
        private val usingHolders: MutableMap<Int, EpgChannelRowViewHolder> = HashMap()

        /**
         * Any view type other than the channel type gets the category layout. Layout direction is
         * copied only at creation; later changes reach only bound channel rows, through
         * updateRowLayoutDirection.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val layoutInflater = LayoutInflater.from(parent.context)
            return if (viewType == ITEM_VIEW_TYPE_CHANNEL) {
                val view = layoutInflater.inflate(R.layout.item_epg_combined_row, parent, false)
                view.setBackgroundColor(epgViewConfig.backgroundColor)
                EpgChannelRowViewHolder(view).also {
                    it.epgRow.setRecycledViewPool(sharedPool)
                    it.epgRow.layoutDirection = this@EpgVerticalView.layoutDirection
                    it.channelCard.layoutDirection = this@EpgVerticalView.layoutDirection
                }
            } else {
                val view = layoutInflater.inflate(R.layout.item_epg_combined_category, parent, false)
                view.setBackgroundColor(epgViewConfig.backgroundColor)
                EpgCategoryRowViewHolder(view).also {
                    it.itemView.layoutDirection = this@EpgVerticalView.layoutDirection
                    // The text direction is forced from the list's direction rather than inferred
                    // from the category text.
                    it.categoryNameView.textDirection = if (this@EpgVerticalView.isRtl()) View.TEXT_DIRECTION_RTL else View.TEXT_DIRECTION_LTR
                }
            }
        }

        /**
         * The casts rely on getItemViewType having picked the matching holder type. Binding a
         * channel overwrites any earlier map entry for the same id, so the map always points at
         * the latest holder bound to that id.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = items[position]
            when (item) {
                is EpgData.EpgChannel -> {
                    (holder as EpgChannelRowViewHolder).bind(item)
                    usingHolders[item.id] = holder
                }
                is EpgData.EpgCategory -> (holder as EpgCategoryRowViewHolder).bind(item)
            }
        }

        /**
         * Collectors are launched on every attach in the scope returned by getViewScope for the
         * item view. Values are in dp and converted to px. Both row types apply the same width and
         * start padding, so category headers line up with the channel column.
         */
        override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
            if (holder is EpgChannelRowViewHolder) {
                epgViewConfig.itemHeightState
                    .onEach {
                        holder.itemView.updateLayoutParams { height = this@EpgVerticalView.dpToPx(it) }
                    }.launchIn(holder.itemView.getViewScope())

                epgViewConfig.channelWidthState
                    .onEach {
                        holder.channelContainer.updateLayoutParams { width = this@EpgVerticalView.dpToPx(it) }
                    }.launchIn(holder.itemView.getViewScope())

                epgViewConfig.channelLeftPaddingState
                    .onEach {
                        // Relative padding puts the inset on the start side, which is the right
                        // edge in RTL.
                        holder.channelContainer.updatePaddingRelative(start = this@EpgVerticalView.dpToPx(it))
                    }.launchIn(holder.itemView.getViewScope())

                epgViewConfig.translationState
                    .onEach {
                        // Only the lock icon's content description follows the translation state;
                        // other strings are set in bind.
                        holder.lockView.contentDescription = it.contentLocked
                    }.launchIn(holder.itemView.getViewScope())
            }
            else if (holder is EpgCategoryRowViewHolder) {
                epgViewConfig.categoryHeightState
                    .onEach {
                        holder.itemView.updateLayoutParams { height = this@EpgVerticalView.dpToPx(it) }
                    }.launchIn(holder.itemView.getViewScope())

                epgViewConfig.channelWidthState
                    .onEach {
                        holder.channelContainer.updateLayoutParams { width = this@EpgVerticalView.dpToPx(it) }
                    }.launchIn(holder.itemView.getViewScope())

                epgViewConfig.channelLeftPaddingState
                    .onEach {
                        holder.channelContainer.updatePaddingRelative(start = this@EpgVerticalView.dpToPx(it))
                    }.launchIn(holder.itemView.getViewScope())
            }
        }

        override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
            val channelHolder = holder as? EpgChannelRowViewHolder ?: return
            // A changed row is bound in a fresh holder before this one is recycled; keep its entry.
            channelHolder.boundChannelId?.let { if (usingHolders[it] === channelHolder) usingHolders.remove(it) }
            // Cleared so a later recycle of this holder cannot remove an entry that now belongs to
            // another holder.
            channelHolder.boundChannelId = null
        }

        /**
         * Only holders currently in usingHolders are reached, which means bound channel rows only.
         * Category rows keep the direction they were created with.
         */
        fun updateRowLayoutDirection(layoutDirection: Int) {
            usingHolders.values.forEach {
                it.itemView.layoutDirection = layoutDirection
                it.channelCard.layoutDirection = layoutDirection
                it.epgRow.layoutDirection = layoutDirection
            }
        }

        override fun getItemCount(): Int = items.size

        /**
         * Every non-channel item maps to the category type, which matches the else branch of
         * onCreateViewHolder.
         */
        override fun getItemViewType(position: Int): Int {
            return when (items[position]) {
                is EpgData.EpgChannel -> ITEM_VIEW_TYPE_CHANNEL
                else -> ITEM_VIEW_TYPE_CATEGORY
            }
        }
    }

    inner class EpgChannelRowViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val channelContainer: ViewGroup = itemView.findViewById(R.id.channel_container)
        /**
         * The layout must have the card as the first child of channel_container. Click and
         * long-click handlers and layout direction are applied to this view.
         */
        val channelCard: View = channelContainer.getChildAt(0)
        val epgRow: EpgRowView = itemView.findViewById(R.id.epg_row_view)
        private val imageView: ImageView = itemView.findViewById(R.id.image)
        private val nameView: TextView = itemView.findViewById(R.id.channel_name_view)
        private val favoriteLogo: View = itemView.findViewById(R.id.favorite_logo)
        val lockView: View = itemView.findViewById(R.id.lock)

        /**
         * Set by bind and cleared by onViewRecycled; it is the key used to drop this holder from
         * the adapter's map.
         */
        var boundChannelId: Int? = null

        init {
            // Holders are created while binding, so epgManager and epgViewConfig must already be
            // set on the outer view.
            epgRow.setEpgManager(epgManager)
            epgRow.setEpgViewConfig(epgViewConfig)
        }

        fun bind(item: EpgData.EpgChannel) {
            boundChannelId = item.id

            channelCard.setOnClickListener { onChannelClickListener?.onChannelClicked(item) }
            // Returns true only when a listener is set, so the long press is consumed only if
            // someone handles it.
            channelCard.setOnLongClickListener {
                onChannelLongClickListener?.onChannelLongClicked(item)
                onChannelLongClickListener != null
            }

            epgRow.setChannelInfo(item)
            epgRow.setPrograms(item.programs)
            // Starts the newly bound row at the shared horizontal offset, so it lines up with the
            // rows already on screen.
            epgRow.onScrollToX(epgManager.scrollX)
            // The wrapper reads onItemClickListener at click time, so replacing the outer listener
            // later also affects rows that are already bound.
            epgRow.onItemClickListener = EpgView.OnItemClickedListener { onItemClickListener?.onItemClicked(it) }

            // The logo and the name are mutually exclusive, and accessibility follows whichever
            // one is visible. For example, an empty imageUrl or an earlier failed load shows the
            // name text instead.
            val hasImage = !item.imageLoadError && !item.imageUrl.isNullOrEmpty()

            imageView.visibility = if (hasImage) View.VISIBLE else View.GONE
            imageView.contentDescription = item.name
            imageView.isAccessibilityEnabled = hasImage

            nameView.visibility = if (!hasImage) View.VISIBLE else View.GONE
            nameView.text = item.name
            nameView.isAccessibilityEnabled = !hasImage

            favoriteLogo.visibility = if (item.isFavourite) View.VISIBLE else View.GONE
            lockView.visibility = if (item.isLocked) View.VISIBLE else View.GONE
            lockView.isAccessibilityEnabled = item.isLocked

            // Loading starts only when an image is expected; when hasImage is false, no Glide
            // request is made in bind.
            if (hasImage) {
                Glide.with(imageView)
                    .load(item.imageUrl)
                    .listener(object : RequestListener<Drawable> {
                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Drawable?>,
                            isFirstResource: Boolean
                        ): Boolean {
                            // The flag is stored on the channel item itself, so later binds of the
                            // same object skip the image and show the name directly.
                            item.imageLoadError = true
                            imageView.visibility = View.GONE
                            imageView.isAccessibilityEnabled = false
                            nameView.visibility = View.VISIBLE
                            nameView.isAccessibilityEnabled = true
                            // Returning false lets Glide continue its normal failure handling on
                            // the target.
                            return false
                        }

                        override fun onResourceReady(
                            resource: Drawable,
                            model: Any,
                            target: Target<Drawable?>?,
                            dataSource: DataSource,
                            isFirstResource: Boolean
                        ): Boolean {
                            // Returning false lets Glide set the loaded drawable on the target.
                            return false
                        }

                    })
                    .into(imageView)
            }
        }
    }

    /**
     * channelContainer is exposed so onViewAttachedToWindow can give headers the same width and
     * start padding as channel rows.
     */
    inner class EpgCategoryRowViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val channelContainer: ViewGroup = itemView.findViewById(R.id.channel_container)
        val categoryNameView: TextView = itemView.findViewById(R.id.category_name_view)

        fun bind(item: EpgData.EpgCategory) {
            categoryNameView.text = item.title
        }
    }
}
