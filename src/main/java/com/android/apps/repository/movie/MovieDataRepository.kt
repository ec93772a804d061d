/*
 * Fetches pages with Jsoup and hands them to Anime9Parser. Listings come back as cold flows that
 * fetch only when collected, and single fetches as suspend functions. The base URL is read from
 * settings on each call, so a change takes effect at the next fetch.
 */
package com.android.apps.repository.movie

import com.android.apps.components.settings.SettingModule
import com.android.apps.model.Movie
import com.android.apps.parser.Anime9Parser
import com.android.apps.views.fragments.recent_release.RecentReleaseState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.withContext
import org.jsoup.HttpStatusException
import org.jsoup.Jsoup
import java.io.IOException
import java.net.URLEncoder

/** Titles from the source site at the base URL setting; every fetch runs on the IO dispatcher. */
object MovieDataRepository {
    private val baseUrl get() = SettingModule.getInstance().baseUrl

    /**
     * A non-success HTTP status throws HttpStatusException, which is a subtype of IOException.
     */
    private fun get(url: String) = Jsoup.connect(url).get()

    fun getHomePage() = flow { emit(Anime9Parser.parseHome(get("$baseUrl/"))) }.flowOn(Dispatchers.IO)

    fun getMoviesByGenre(url: String) = flow { emit(Anime9Parser.parseMovies(get(url), url)) }.flowOn(Dispatchers.IO)

    /**
     * The keyword is URL-encoded, so a space becomes a plus sign.
     */
    fun searchAnime(keyword: String) = getMoviesByGenre("$baseUrl/search?keyword=${URLEncoder.encode(keyword, "UTF-8")}")

    /** The episodes of every season in order, numbered from 0. */
    suspend fun getEpisodes(seasons: List<String?>) = withContext(Dispatchers.IO) {
        // Null seasons are skipped. Numbering runs across seasons, so with 12 episodes in the
        // first season, the second starts at index 12.
        seasons.filterNotNull().flatMap { Anime9Parser.parseEpisodes(get(it)) }.mapIndexed { i, e -> e.copy(index = i) }
    }

    fun getAnimeRecentRelease(url: String): Flow<RecentReleaseState> = flow {
        emit(try {
            Anime9Parser.parseMovies(get(url), url).movies.let {
                if (it.isEmpty()) RecentReleaseState.Empty else RecentReleaseState.Success(it)
            }
        } catch (e: Exception) {
            // Errors become states instead of ending the flow. An IOException other than an HTTP
            // status means no network; anything else, including a bad status, is Error.
            if (e is IOException && e !is HttpStatusException) RecentReleaseState.NoNetWork else RecentReleaseState.Error
        })
    }.flowOn(Dispatchers.IO)

    suspend fun getMovieDetail(movie: Movie) = withContext(Dispatchers.IO) { Anime9Parser.parseDetail(get(movie.url), movie) }

    /** The play URL of an episode, asked of the host that serves its title. */
    suspend fun getUrlEpisode(episodeId: String, urlMovie: String) = withContext(Dispatchers.IO) {
        // Keeps the part of the title URL before /anime/ as the host prefix; a URL without that
        // segment is used whole.
        Anime9Parser.parseEpisodeUrl(get("${urlMovie.substringBefore("/anime/")}/ajax/episode/$episodeId"))
    }
}
