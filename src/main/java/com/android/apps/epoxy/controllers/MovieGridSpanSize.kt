/*
 * Gives each grid movie cell a fixed width of one span, whatever the grid's total span count.
 */
package com.android.apps.epoxy.controllers

import com.airbnb.epoxy.EpoxyModel

object MovieGridSpanSize : EpoxyModel.SpanSizeOverrideCallback {
    override fun getSpanSize(totalSpanCount: Int, position: Int, itemCount: Int): Int {
        return 1
    }
}
