package com.android.apps.epoxy.controllers

import com.airbnb.epoxy.v

/**
 * Always 3, whatever the position and counts, so a header is as wide as three grid items.
 */
object HeaderBlockSpanSize : v.c_2 {
    override fun getSpanSize(position: Int, totalSpanCount: Int, spanCount: Int): Int {
        return 3
    }
}
