/*
 * Three span-size callbacks, for internal-ad, native-ad and load-more rows. Each returns the total
 * span count, so that item fills a whole grid row.
 */
package com.android.apps.epoxy.controllers

import com.airbnb.epoxy.EpoxyModel

/** Each takes the whole row. */
object InternalAdSpanSize : EpoxyModel.SpanSizeOverrideCallback {
    override fun getSpanSize(totalSpanCount: Int, position: Int, itemCount: Int) = totalSpanCount
}

object NativeAdSpanSize : EpoxyModel.SpanSizeOverrideCallback {
    override fun getSpanSize(totalSpanCount: Int, position: Int, itemCount: Int) = totalSpanCount
}

object LoadMoreSpanSize : EpoxyModel.SpanSizeOverrideCallback {
    override fun getSpanSize(totalSpanCount: Int, position: Int, itemCount: Int) = totalSpanCount
}
