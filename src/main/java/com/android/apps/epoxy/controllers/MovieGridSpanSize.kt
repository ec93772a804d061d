package com.android.apps.epoxy.controllers

import com.airbnb.epoxy.v

/**
 * Always 1, so three of these match one header's width.
 */
object MovieGridSpanSize : v.c_2 {
    override fun getSpanSize(position: Int, totalSpanCount: Int, spanCount: Int): Int {
        return 1
    }
}
