/*
 * Small helpers: toasts from text or string resources, drawer lock modes, system bar flags for
 * full-screen playback, removal of every item decoration, and a country check against the config's
 * unsupported list.
 */
package com.android.apps.extensions

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.android.apps.repository.config.ConfigRepository
import com.android.apps.repository.location.LocationRepository

fun Context.toast(message: String) = Toast.makeText(this, message, Toast.LENGTH_SHORT).show()

fun Context.toast(@StringRes message: Int) = toast(getString(message))

fun DrawerLayout.lockClose() = setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)

fun DrawerLayout.unlock() = setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)

@Suppress("DEPRECATION")
fun Activity.hideSystemUI() {
    // Immersive sticky lets a swipe show the bars briefly before they hide again; layout stable
    // keeps the content from resizing when they appear.
    window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_FULLSCREEN or
        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
}

@Suppress("DEPRECATION")
fun Activity.showStatusBar() {
    // Replaces every flag at once, so full-screen and hidden navigation are undone together.
    window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
}

fun RecyclerView.clearItemDecoration() {
    // Removing index 0 until none remain avoids the index shifts that removing by a rising index
    // would cause.
    while (itemDecorationCount > 0) removeItemDecorationAt(0)
}

/** Whether playback is offered in the user's country. */
fun checkCountryCodeUser(context: Context) =
    LocationRepository.getInstance(context).location !in ConfigRepository.getInstance().getConfig().unsupportedCountries
