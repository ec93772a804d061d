/*
 * Keeps one interstitial player and a flag for whether it holds a loaded ad. init must run before
 * loadAd or showAd, because the player is a lateinit property. The player's load and fail
 * listeners set the flag; showAd clears it, stamps the time and starts the next load.
 */
package com.android.apps.components.awesome_ad

import android.content.Context
import android.os.SystemClock
import androidx.annotation.VisibleForTesting
import com.android.apps.R
import com.awesome.ads.admob.AdMobProvider
import com.awesome.ads.core.AdPlayer
import com.awesome.ads.core.load

/** The interstitial ad shown between screens. */
object AdsUtils {
    /** Set when an interstitial has loaded; the ad library here never fills one. */
    @VisibleForTesting
    var adLoaded = false
    /**
     * Elapsed-realtime milliseconds of the last show. It starts at 0, so the first check passes
     * once the device has been up for more than a minute.
     */
    private var lastShown = 0L
    private lateinit var interstitial: AdPlayer

    fun init(context: Context) {
        interstitial = AdPlayer(AdMobProvider(context.getString(R.string.admob_interstitial))).apply {
            setOnLoadedListener { adLoaded = true }
            setOnFailedListener { adLoaded = false }
        }
    }

    fun loadAd(context: Context) = interstitial.load(context)

    fun isAdLoaded() = adLoaded

    /** Loaded, and a minute has passed since the last one was shown. */
    fun isValidToShowAd() = adLoaded && SystemClock.elapsedRealtime() - lastShown > 60_000

    /** Shows the ad if [checkInterval] allows, then runs [callback]; with none shown it runs at once. */
    fun showAd(context: Context, checkInterval: Boolean = true, callback: () -> Unit) {
        // With checkInterval false only the loaded flag counts, so the one-minute gap is skipped.
        if (if (checkInterval) isValidToShowAd() else adLoaded) {
            lastShown = SystemClock.elapsedRealtime()
            // Clearing the flag before reloading means a second call made before that load
            // finishes runs only the callback.
            adLoaded = false
            loadAd(context)
        }
        callback()
    }
}
