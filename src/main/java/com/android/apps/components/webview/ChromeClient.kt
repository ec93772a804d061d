/*
 * Handles a page's request for a full-screen view by adding that view over the whole window,
 * forcing landscape and hiding the system bars; hiding reverses each step and restores portrait.
 * Each orientation change is also passed to the listener. The view and its callback are kept
 * between the show and hide calls.
 */
package com.android.apps.components.webview

import android.app.Activity
import android.content.pm.ActivityInfo
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import com.android.apps.extensions.hideSystemUI
import com.android.apps.extensions.showStatusBar

/** Shows a page's full-screen view over the activity, in landscape. */
class ChromeClient(private val activity: Activity, private val listener: OnScreenOrientationChange) : WebChromeClient() {
    private var customView: View? = null
    private var callback: CustomViewCallback? = null

    fun interface OnScreenOrientationChange {
        fun onChange(orientation: Int)
    }

    override fun onShowCustomView(view: View, callback: CustomViewCallback) {
        // A second show while a view is already up hides the current one instead of stacking them.
        if (customView != null) return onHideCustomView()
        customView = view
        this.callback = callback
        (activity.window.decorView as ViewGroup).addView(view, ViewGroup.LayoutParams(-1, -1))
        orientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
        activity.hideSystemUI()
    }

    override fun onHideCustomView() {
        (activity.window.decorView as ViewGroup).removeView(customView)
        customView = null
        // Tells the WebView that the custom view is gone, so the page can leave full-screen.
        callback?.onCustomViewHidden()
        orientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        activity.showStatusBar()
    }

    private fun orientation(value: Int) {
        activity.requestedOrientation = value
        // The listener hears the same value that was requested of the activity.
        listener.onChange(value)
    }
}
