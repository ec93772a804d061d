/*
 * Checks app-wide behavior at the activity level: the grid setting surviving recreation and
 * shaping the Episodes tab, force actions and the reminder notification armed at start, deep links
 * that open only titles already stored, and the Back sequence of drawer, back stack and
 * double-press exit. The force-action test swaps the repository's private config by reflection and
 * restores it in a finally block so later tests see the original.
 */
package com.android.apps

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.core.view.GravityCompat
import com.android.apps.epoxy.models.EpisodeGridModel_
import com.android.apps.model.Movie
import com.android.apps.realm.RealmDB
import com.android.apps.repository.config.ConfigRepository
import com.android.apps.views.activities.main.MainActivity
import com.android.apps.views.fragments.detail.movie.MovieDetailFragment
import com.android.apps.views.fragments.settings.SettingFragment
import com.android.library.force.action.models.ForceActionModel
import com.android.library.force.action.view.ForceActionDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SettingsTest : AppTest() {
    @Test
    fun gridChoiceSurvivesARestartAndTheEpisodesTabFollowsIt() {
        // Built directly rather than through start() because the controller is needed to recreate
        // the activity.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Reads the top fragment afresh each time, since recreation replaces the SettingFragment
        // instance.
        val settings = { idle(); controller.get().supportFragmentManager.fragments.last() as SettingFragment }
        controller.get().onOptionsItemSelected(RoboMenuItem(R.id.settingsFragment))
        settings().binding.switchGrid.performClick()
        // Recreation stands in for a restart, so the switch's state must come back from stored
        // settings rather than the old view.
        controller.recreate()
        assertTrue(settings().binding.switchGrid.isChecked)
        // With the grid setting on, every episode model is a grid model.
        assertTrue(controller.get().openTitle("moon-bakery").episodes().all { it is EpisodeGridModel_ })
    }

    @Test
    fun startChecksForceActionsAndArmsTheReminder() {
        // The config field is private, so reflection is the only way to inject a force action.
        val field = ConfigRepository::class.java.getDeclaredField("config").apply { isAccessible = true }
        val config = ConfigRepository.getInstance().getConfig()
        field.set(ConfigRepository.getInstance(), config.copy(forceActions = listOf(ForceActionModel("Update", "A new version is out"))))
        try {
            val activity = start()
            // The force-action dialog is shown under its class name as tag, which is how it is
            // found here.
            assertTrue(activity.supportFragmentManager.findFragmentByTag(ForceActionDialog::class.java.name) is ForceActionDialog)
        } finally {
            // Restored even when the assertion fails, so other tests see the original config.
            field.set(ConfigRepository.getInstance(), config)
        }
        // A day of looper time covers the reminder's delay: the AutoNotificationManager here posts
        // its entries on the main looper after their delay, a negative delay meaning a day, so
        // idling fires them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofDays(1))
        val manager = RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Exactly one reminder is expected.
        val notification = shadowOf(manager).allNotifications.single()
        assertEquals("Long time no see", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Discover and watch new anime", notification.extras.getString(Notification.EXTRA_TEXT))
    }

    @Test
    fun deepLinkOpensAStoredTitleOnly() {
        RealmDB.saveMovie(Movie("stored", "Stored title"))
        // Each call starts a new activity from a view intent whose id query names the title.
        val link = { id: String -> start(Intent(Intent.ACTION_VIEW, Uri.parse("https://9anime.to/watch?id=$id"))).supportFragmentManager.fragments }
        assertTrue(link("stored").last() is MovieDetailFragment)
        // An id not in the store opens no detail screen.
        assertTrue(link("unknown").none { it is MovieDetailFragment })
    }

    @Test
    fun backClosesTheDrawerThenPopsThenExitsOnASecondPress() {
        val activity = start()
        val drawer = activity.binding.drawerLayout
        // Opened without animation so it is open at once.
        drawer.openDrawer(GravityCompat.START, false)
        idle()
        assertTrue(drawer.isDrawerOpen(GravityCompat.START))
        activity.onBackPressed()
        // Closing animates, so this steps 20 × 50 ms = 1 s of looper time and calls computeScroll
        // each step to run the slide to its end.
        repeat(20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            drawer.computeScroll()
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))
        activity.navigateToFragment(SettingFragment(), 0, 0)
        idle()
        activity.onBackPressed()
        idle()
        // The first Back after the drawer closes pops the settings screen, leaving an empty back
        // stack.
        assertEquals(0, activity.supportFragmentManager.backStackEntryCount)
        activity.onBackPressed()
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast())
        // With nothing left to pop, the first Back only warns; the second finishes the activity.
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
