/*
 * Calls onLoadMore when the last item is visible and the adapter has grown since the last call.
 * The page number it passes starts at 1 and rises by one each time.
 */
package com.android.apps.components.recyclerview

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** Calls onLoadMore once each time the list is scrolled to a new end. */
abstract class EndlessRecyclerViewScrollListener(private val layoutManager: GridLayoutManager) : RecyclerView.OnScrollListener() {
    private var page = 0
    private var itemCount = 0

    abstract fun onLoadMore(page: Int)

    override fun onScrolled(view: RecyclerView, dx: Int, dy: Int) {
        val count = layoutManager.itemCount
        // Example: 20 items with position 19 visible fires page 1; nothing more fires until the
        // count reaches, say, 40 and position 39 shows, which fires page 2.
        if (count > itemCount && layoutManager.findLastVisibleItemPosition() >= count - 1) {
            itemCount = count
            onLoadMore(++page)
        }
    }
}
