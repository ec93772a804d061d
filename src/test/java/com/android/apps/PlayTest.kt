/*
 * Drives the player end to end under Robolectric: a title's detail screen opens, an episode is
 * started through its model's click listener, and the PlayFragment found in the detail's child
 * fragments under its class-name tag is checked once its WebView appears. The tests cover the
 * toolbar title and loaded URL, switching episodes from the sheet, Back through the web history
 * and the double-press exit, the break dialog gated on AdsUtils.adLoaded, and the history row and
 * list that playback leaves behind.
 */
package com.android.apps

import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import android.widget.Button
import com.airbnb.epoxy.EpoxyControllerAdapter
import com.android.apps.components.awesome_ad.AdsUtils
import com.android.apps.epoxy.models.EpisodeModel_
import com.android.apps.epoxy.models.MovieGridModel_
import com.android.apps.views.activities.main.MainActivity
import com.android.apps.views.activities.play.BottomSheetEpisode
import com.android.apps.views.activities.play.PlayFragment
import com.android.apps.views.fragments.detail.history.HistoryFragment
import com.android.apps.views.fragments.detail.movie.MovieDetailFragment
import com.android.apps.views.fragments.detail.movie.SummaryFragment
import com.android.apps.views.fragments.time_to_relax.TimeToRelaxFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PlayTest : AppTest() {
    /**
     * Gives null once the player has been removed from the detail screen, which the last assertion
     * of the first test relies on.
     */
    private val MovieDetailFragment.player get() = childFragmentManager.findFragmentByTag(PlayFragment::class.java.name) as PlayFragment?
    private val PlayFragment.web get() = binding.contentLayout.getChildAt(0) as? WebView

    /** Plays episode [index] of the two-season title from its Episodes tab, or its download. */
    private fun MainActivity.play(index: Int = 0, download: Boolean = false): Pair<MovieDetailFragment, PlayFragment> {
        val detail = openTitle("blade-of-dawn")
        val episode = detail.episodes()[index] as EpisodeModel_
        // The download path passes the episode's download link, which the stub site builds as
        // /download/<id>-<season>-<episode>; the other path names Vidstream, the only source the
        // stub gives each episode.
        if (download) episode.clickListener()!!.onDownloadClick(episode.episode.download!!)
        else episode.clickListener()!!.onSourcesClick("Vidstream")
        idle()
        // Returns only after the WebView exists, so every test can read shadowOf(web) at once.
        return detail to detail.player!!.also { waitFor { it.web != null } }
    }

    @Test
    fun episodeLoadsUnderItsTitleSwitchesFromTheSheetAndClosesOnASecondBack() {
        val activity = start()
        val (detail, play) = activity.play()
        assertEquals("S1 Episode 1", play.binding.toolbarPlay.title)
        // The stub site's ajax page links an episode's data-id to /watch/<id>-<season>-<episode>,
        // so season 1 episode 1 gives blade-of-dawn-1-1.
        assertEquals("${site.url}/watch/blade-of-dawn-1-1", shadowOf(play.web).lastLoadedUrl)
        // The key reaches the player's focused view on its way down.
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        // On the episode's own page the first Back only warns; the player stays open.
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast())

        play.binding.toolbarPlay.menu.performIdentifierAction(R.id.list_episode, 0)
        idle()
        val sheet = play.childFragmentManager.findFragmentByTag(BottomSheetEpisode::class.java.name) as BottomSheetEpisode
        // Index 4 counts across both seasons: season 1 holds indices 0 to 2, so 4 is season 2's
        // second episode.
        sheet.onClickEpisode!!.onClickEpisode(play.idMovie, 4)
        idle()
        // Looked up again under the same tag after the switch rather than reusing play.
        val next = detail.player!!
        waitFor { next.web != null }
        assertEquals("S2 Episode 2", next.binding.toolbarPlay.title)

        // Away from the episode's page, Back steps through the web history.
        shadowOf(next.web).setCanGoBack(true)
        next.web!!.loadUrl("${site.url}/elsewhere")
        activity.onBackPressed()
        // On a page other than the episode's, Back calls goBack once instead of warning.
        assertEquals(1, shadowOf(next.web).goBackInvocations)
        // Back on the episode's own watch URL restores the warn-then-exit behavior.
        next.web!!.loadUrl("${site.url}/watch/blade-of-dawn-2-2")
        activity.onBackPressed()
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast())
        activity.onBackPressed()
        idle()
        // The second press removes the player from the detail screen.
        assertNull(detail.player)
    }

    @Test
    fun breakDialogPausesAtTheConfiguredMinuteOnlyWithAnAdLoaded() {
        val (_, play) = start().play(download = true)
        val relax = { play.childFragmentManager.findFragmentByTag(TimeToRelaxFragment::class.java.name) as TimeToRelaxFragment? }
        // Without an ad loaded, thirty minutes of main-looper time pass and no break dialog is
        // shown.
        play.onPageFinished()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30))
        idle()
        assertNull(relax())
        AdsUtils.adLoaded = true
        play.onPageFinished()
        // The same page-finish and thirty minutes now bring up the dialog, so the test relies on
        // the configured break falling within thirty minutes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30))
        waitFor { relax() != null }
        // The continue button dismisses the dialog and removes its fragment.
        relax()!!.dialog!!.findViewById<Button>(R.id.button_continue).performClick()
        idle()
        assertNull(relax())
    }

    @Test
    fun playingRecordsHistoryThatSelectionAndDeleteRemove() {
        val activity = start()
        // Index 2 is season 1's third episode, which the recently-played row must name.
        val (detail, _) = activity.play(2)
        val row = detail.childFragmentManager.fragments.filterIsInstance<SummaryFragment>().single().binding
        waitFor { row.viewRecentlyPlay.visibility == View.VISIBLE }
        assertEquals("S1 Episode 3", row.currentEpisode.text.toString())

        activity.navigateToFragment(HistoryFragment(), 0, 0)
        idle()
        val history = activity.supportFragmentManager.fragments.last() as HistoryFragment
        val list = history.binding.epoxyRecentlyOrFavorite.adapter as EpoxyControllerAdapter
        waitFor { list.itemCount > 0 }
        assertEquals(listOf("blade-of-dawn"), list.models().map { (it as MovieGridModel_).movie.id })
        (list.models()[0] as MovieGridModel_).longClickListener()!!.onLongClick(View(activity))
        history.binding.toolbarRecentlyOrFavorite.menu.performIdentifierAction(R.id.delete, 0)
        waitFor { list.itemCount == 0 }
    }
}
