// Stand-in for the ad library: no ad network is reached here, so no ad ever fills and every load
// reports failure.
package com.awesome.ads.core

import android.content.Context
import android.view.View

interface AdProvider {
    val id: String
}

/** Asks its providers in turn for an ad; the listeners hear whether one filled. */
class AdPlayer(vararg val providers: AdProvider) {
    var bannerView: View? = null
        private set
    private var onLoaded = {}
    internal var onFailed = {}

    fun setOnLoadedListener(listener: () -> Unit) {
        onLoaded = listener
    }

    fun setOnFailedListener(listener: () -> Unit) {
        onFailed = listener
    }
}

/** No provider fills here, so the failure listener runs. */
fun AdPlayer.load(context: Context) = onFailed()
