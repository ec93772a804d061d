package com.android.apps.epoxy.controllers

import com.airbnb.epoxy.v

/**
 * Always 3, so each ongoing item is as wide as a header.
 */
object MovieNoneImgSpanSize : v.c_2 {
    override fun getSpanSize(position: Int, totalSpanCount: Int, spanCount: Int): Int {
        return 3
    }
}
