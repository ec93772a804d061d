/*
 * Gives header models a fixed width of three grid spans, ignoring every argument.
 */
package com.android.apps.epoxy.controllers

import com.airbnb.epoxy.EpoxyModel

object HeaderBlockSpanSize : EpoxyModel.SpanSizeOverrideCallback {
    override fun getSpanSize(totalSpanCount: Int, position: Int, itemCount: Int): Int {
        return 3
    }
}
