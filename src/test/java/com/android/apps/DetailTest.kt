/*
 * Exercises a title's detail against the stub site: the summary text, episodes from every season
 * in order, a tapped source opening the player's WebView at the watch url, all of which survive
 * recreation. It also covers the favourite toggle, and history entries, which stay one per title,
 * newest first.
 */
package com.android.apps

import android.webkit.WebView
import com.airbnb.epoxy.EpoxyControllerAdapter
import com.android.apps.epoxy.models.EpisodeModel_
import com.android.apps.model.Movie
import com.android.apps.realm.RealmDB
import com.android.apps.views.activities.play.PlayFragment
import com.android.apps.views.fragments.detail.favorite.FavoriteFragment
import com.android.apps.views.fragments.detail.movie.MovieDetailFragment
import com.android.apps.views.fragments.detail.movie.SummaryFragment
import io.realm.Sort
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DetailTest : AppTest() {
    /**
     * Each call starts a new activity.
     */
    private fun summary(id: String) = start().openTitle(id).childFragmentManager.fragments
        .filterIsInstance<SummaryFragment>().single().binding.contentSummary.text.toString()

    @Test
    fun titleShowsSummaryAndBothSeasonsAndPlaysTheTappedEpisode() {
        // This title's summary shows N/A.
        assertEquals("N/A", summary("quiet-river"))
        val activity = start()
        val detail = activity.openTitle("blade-of-dawn")
        assertEquals("A young smith forges the sword that wakes the sun.", summary("blade-of-dawn"))
        // Seasons are joined in order: three episodes of season 1, then two of season 2.
        val episodes = detail.episodes().map { it as EpisodeModel_ }
        assertEquals(listOf("S1 Episode 1", "S1 Episode 2", "S1 Episode 3", "S2 Episode 1", "S2 Episode 2"), episodes.map { it.episode.title })
        // Index 3 is S2 Episode 1, so the player should load watch/blade-of-dawn-2-1.
        episodes[3].clickListener()!!.onSourcesClick("Vidstream")
        idle()
        // The player is added to the detail's child fragment manager, tagged with its class name.
        val play = detail.childFragmentManager.findFragmentByTag(PlayFragment::class.java.name) as PlayFragment
        waitFor { play.binding.contentLayout.getChildAt(0) is WebView }
        assertEquals("${site.url}/watch/blade-of-dawn-2-1", shadowOf(play.binding.contentLayout.getChildAt(0) as WebView).lastLoadedUrl)
    }

    @Test
    fun recreatedTitleKeepsItsSummaryPlayerAndPlayableEpisodes() {
        // Index 1 is S1 Episode 2, so the expected url ends in 1-2.
        val first = start().openTitle("blade-of-dawn")
        (first.episodes()[1] as EpisodeModel_).clickListener()!!.onSourcesClick("Vidstream")
        idle()
        // After recreation there is still exactly one detail, and it restores its player with the
        // same url.
        val detail = recreate().supportFragmentManager.fragments.filterIsInstance<MovieDetailFragment>().single()
        val web = { (detail.childFragmentManager.findFragmentByTag(PlayFragment::class.java.name) as PlayFragment).binding.contentLayout.getChildAt(0) as? WebView }
        waitFor { web() != null }
        assertEquals("${site.url}/watch/blade-of-dawn-1-2", shadowOf(web()).lastLoadedUrl)
        assertEquals("A young smith forges the sword that wakes the sun.", detail.childFragmentManager.fragments
            .filterIsInstance<SummaryFragment>().single().binding.contentSummary.text.toString())
        (detail.episodes()[3] as EpisodeModel_).clickListener()!!.onSourcesClick("Vidstream")
        idle()
        waitFor { shadowOf(web()).lastLoadedUrl == "${site.url}/watch/blade-of-dawn-2-1" }
    }

    @Test
    fun favouriteToggleAddsTheTitleFirstAndTakesItOff() {
        // Star Chef is already a favourite before the activity starts.
        RealmDB.toggleFavorite(Movie("star-chef", "Star Chef"))
        val activity = start()
        val detail = activity.openTitle("iron-harbor")
        // Each call pushes a new favourites screen and reads its titles.
        val favorites = {
            activity.navigateToFragment(FavoriteFragment(), 0, 0)
            idle()
            ((activity.supportFragmentManager.fragments.last() as FavoriteFragment).binding.epoxyRecentlyOrFavorite.adapter as EpoxyControllerAdapter).names()
        }
        detail.binding.favorite.performClick()
        // The first click adds Iron Harbor ahead of the earlier favourite.
        assertEquals(listOf("Iron Harbor", "Star Chef"), favorites())
        detail.binding.favorite.performClick()
        // The second click removes it again.
        assertEquals(listOf("Star Chef"), favorites())
    }

    @Test
    fun storeKeepsOneEntryATitleNewestFirst() {
        // The 2 ms sleeps give each entry a distinct date for the descending sort.
        RealmDB.addHistory(Movie("a"), 0)
        Thread.sleep(2)
        RealmDB.addHistory(Movie("b"), 1)
        Thread.sleep(2)
        // Adding "a" again updates its single entry to episode 2 and makes it the newest.
        RealmDB.addHistory(Movie("a"), 2)
        val histories = { runBlocking { RealmDB.flowHistories().first() }.sort("date", Sort.DESCENDING).map { it.id to it.episode } }
        assertEquals(listOf("a" to 2, "b" to 1), histories())
        RealmDB.deleteHistories(listOf("a"))
        assertEquals(listOf("b" to 1), histories())
        RealmDB.addHistory(Movie("c"), 0)
        // An empty list clears every entry, including "c".
        RealmDB.deleteHistories(listOf())
        assertEquals(listOf<Pair<String, Int>>(), histories())
    }
}
