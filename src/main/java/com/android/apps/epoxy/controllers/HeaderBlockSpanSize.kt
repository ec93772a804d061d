package com.android.apps.epoxy.controllers

import com.airbnb.epoxy.EpoxyModel

/**
 * Always 3, whatever the position and counts, so a header is as wide as three grid items.
 */
object HeaderBlockSpanSize : EpoxyModel.SpanSizeOverrideCallback {
    override fun getSpanSize(position: Int, totalSpanCount: Int, spanCount: Int): Int {
        return 3
    }
}
