/*
 * Gives MovieNoneIMGModel_ items a fixed width of three spans, ignoring position and counts.
 */
package com.android.apps.epoxy.controllers

import com.airbnb.epoxy.EpoxyModel

object MovieNoneImgSpanSize : EpoxyModel.SpanSizeOverrideCallback {
    override fun getSpanSize(totalSpanCount: Int, position: Int, itemCount: Int): Int {
        return 3
    }
}
