/*
 * Waits for the home list to fill before laying the window out at a fixed 480 by 1600 and drawing
 * it, so the screenshot and the printed texts come from the same layout. The genre drawer is then
 * opened without animation and its own visible texts printed.
 */
package com.android.apps

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.GravityCompat
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** The README's start: the app against the stub site, its window's texts printed and drawn to a PNG. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start : AppTest() {
    private fun texts(v: View): List<String> = when {
        // A hidden view and all its children add nothing.
        !v.isShown -> listOf()
        // Blank texts are dropped so the printed line holds only readable labels.
        v is TextView -> listOf(v.text.toString()).filter { it.isNotBlank() }
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> listOf()
    }

    @Test
    fun run() {
        val activity = start()
        waitFor { activity.binding.epoxyBlockAnime.adapter!!.itemCount > 0 }
        val root = activity.window.decorView
        // Measured and laid out at the bitmap's exact size so the drawing fills it.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 480, 1600)
        println("Window texts: " + texts(activity.binding.root).joinToString(" | "))
        val bitmap = Bitmap.createBitmap(480, 1600, Bitmap.Config.ARGB_8888).also { root.draw(Canvas(it)) }
        File("target/screenshots/home.png").apply { parentFile!!.mkdirs() }.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/screenshots/home.png")
        activity.binding.drawerLayout.openDrawer(GravityCompat.START, false)
        idle()
        // Laid out again so the opened drawer's list is placed before its texts are read.
        root.layout(0, 0, 480, 1600)
        println("Drawer: " + texts(activity.binding.recyclerViewGenre).joinToString(" | "))
    }
}
