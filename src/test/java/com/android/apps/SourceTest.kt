/*
 * Exercises the data layer against the stub site without any screen: the recent-release state
 * machine, season-by-season episode loading, paging of genre and search listings, and the home
 * page's blocks and genres. Expected values follow from the stub's rules, four titles a page with
 * a next link only while more remain, and episode titles prefixed by season only for titles with
 * more than one season.
 */
package com.android.apps

import com.android.apps.model.BlockMovie.BlockMovieType
import com.android.apps.model.Episode
import com.android.apps.parser.Anime9Parser
import com.android.apps.repository.config.ConfigRepository
import com.android.apps.repository.movie.MovieDataRepository
import com.android.apps.views.activities.splash_screen.combineConfigAndLanguage
import com.android.apps.views.fragments.detail.movie.emitEpisodes
import com.android.apps.views.fragments.recent_release.RecentReleaseState
import com.android.apps.views.fragments.recent_release.collectRecentRelease
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.single
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SourceTest : AppTest() {
    /**
     * Collects, blocking, everything collectRecentRelease emits for a prior state and URL.
     */
    private fun recent(state: RecentReleaseState, url: String) = runBlocking { flow { collectRecentRelease(state, url) }.toList() }

    @Test
    fun publicCallsAnswerFromTheSite() {
        val url = "${site.url}/list/recent"
        // From Loading, the first page arrives as a single FirstLoad holding the stub's first four
        // titles.
        val first = recent(RecentReleaseState.Loading, url).single() as RecentReleaseState.FirstLoad
        assertEquals(listOf("Blade of Dawn", "Iron Harbor", "Moon Bakery", "Neon Ghosts"), first.data.map { it.name })
        // Page 9 lies past every title, so the stub lists nothing and the state becomes Empty.
        assertEquals(listOf(RecentReleaseState.Empty), recent(RecentReleaseState.Loading, "$url?page=9"))
        // The stub answers an unknown path with 404, which gives Error even from FirstLoad.
        assertEquals(listOf(RecentReleaseState.Error), recent(RecentReleaseState.FirstLoad(listOf()), "${site.url}/nowhere"))
        // From Success a good page emits nothing, and from Error the state stays Error.
        assertEquals(listOf<RecentReleaseState>(), recent(RecentReleaseState.Success(listOf()), url))
        assertEquals(listOf(RecentReleaseState.Error), recent(RecentReleaseState.Error, url))

        // The null between seasons adds no episodes: indices stay 0 to 4 without a gap.
        val seasons = listOf("${site.url}/anime/blade-of-dawn/season/1", null, "${site.url}/anime/blade-of-dawn/season/2")
        val episodes = runBlocking { flow { emitEpisodes(seasons) }.single() as List<*> }.map { it as Episode }
        assertEquals(listOf(0, 1, 2, 3, 4), episodes.map { it.index })
        // Season 2's title carries the S2 prefix because the title has two seasons.
        assertEquals("S2 Episode 2", episodes.last().title)

        val config = ConfigRepository.getInstance().getConfig()
        assertEquals(config to "en", combineConfigAndLanguage(config, "en"))

        site.stop()
        // With the server stopped the request cannot connect, which yields NoNetWork rather than
        // Error.
        assertEquals(listOf(RecentReleaseState.NoNetWork), recent(RecentReleaseState.Loading, url))
    }

    @Test
    fun listingsPageWhileMoreRemainAndHomeBlocksTakeTheirTypes() = runBlocking {
        val first = MovieDataRepository.getMoviesByGenre("${site.url}/genre/action").single()
        assertEquals(4, first.movies.size)
        // Action has more than four titles, so page 1 carries a link to page 2.
        assertEquals("${site.url}/genre/action?page=2", first.nextPage)
        val last = MovieDataRepository.getMoviesByGenre(first.nextPage).single()
        assertEquals(listOf("Last Archer", "Neon Ghosts"), last.movies.map { it.name })
        // The last page has no next link, so nextPage is empty, while the parser's page stays at
        // 2.
        assertEquals("" to 2, last.nextPage to Anime9Parser.page)
        // The stub keeps the other query parts ahead of page, so keyword=a survives into the next
        // link.
        assertEquals("${site.url}/search?keyword=a&page=2", MovieDataRepository.searchAnime("a").single().nextPage)
        // Matching ignores case, so mo finds Moon Bakery and chef finds star-chef.
        assertEquals(listOf("moon-bakery", "star-chef"), MovieDataRepository.searchAnime("mo").single().movies.map { it.id } +
            MovieDataRepository.searchAnime("chef").single().movies.map { it.id })
        val (blocks, genres) = MovieDataRepository.getHomePage().single()
        // The types follow the order of the stub's block sections; the last two are NORMAL.
        assertEquals(listOf(BlockMovieType.RECENT_RELEASE, BlockMovieType.POPULARS, BlockMovieType.ONGOING_POPULAR, BlockMovieType.NORMAL,
            BlockMovieType.NORMAL), blocks.map { it.type })
        assertEquals("${site.url}/list/trending", blocks[3].url)
        assertEquals("${site.url}/genre/drama", genres[2].url)
    }
}
