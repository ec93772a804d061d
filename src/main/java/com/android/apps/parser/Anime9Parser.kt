/*
 * Turns Jsoup documents from the source site into models using CSS selectors. Markup that does not
 * match yields empty strings or lists rather than errors. Parsing a listing also records its page
 * number in the shared page field.
 */
package com.android.apps.parser

import com.android.apps.model.BlockMovie
import com.android.apps.model.BlockMovie.BlockMovieType
import com.android.apps.model.Episode
import com.android.apps.model.Genre
import com.android.apps.model.Movie
import com.android.apps.repository.movie.MoviePage
import org.jsoup.nodes.Document
import org.jsoup.nodes.Element

/** Reads the source site's pages. */
object Anime9Parser {
    /** The page number of the last listing read, shared by every listing. */
    var page = 1
    private val blockTypes = mapOf(
        "recent" to BlockMovieType.RECENT_RELEASE, "popular" to BlockMovieType.POPULARS, "ongoing" to BlockMovieType.ONGOING_POPULAR
    )

    /**
     * A title's id is the last path segment of its link. abs: attributes resolve relative links
     * against the document's base URL.
     */
    private fun movies(e: Element) = e.select("div.item > a").map {
        Movie(it.attr("href").substringAfterLast('/'), it.select(".name").text(), it.select("img").attr("abs:src"), it.attr("abs:href"))
    }

    fun parseHome(doc: Document) = doc.select("section").map {
        // Sections with the ids recent, popular and ongoing map to their types; any other id maps
        // to NORMAL.
        BlockMovie(it.select("h2").text(), blockTypes[it.id()] ?: BlockMovieType.NORMAL, movies(it), it.select("a.more").attr("abs:href"))
    } to doc.select("#genres a").mapTo(ArrayList()) { Genre(it.text(), it.attr("abs:href")) }

    /** A listing's titles; while a next page exists, nextPage is [url] at page + 1. */
    fun parseMovies(doc: Document, url: String): MoviePage {
        val plain = url.replace(Regex("[?&]page=\\d+"), "")
        // plain equals url only when no page parameter was present, which means page 1. Otherwise
        // a page parameter was removed, so this regex is sure to match.
        page = if (plain == url) 1 else Regex("page=(\\d+)").find(url)!!.groupValues[1].toInt()
        // Example: a url ending in search?keyword=x&page=2 gives page 2 and a next url ending in
        // search?keyword=x&page=3. With no a.next link, next is empty.
        val next = if (doc.selectFirst("a.next") == null) "" else "$plain${if ('?' in plain) '&' else '?'}page=${page + 1}"
        return MoviePage(movies(doc), next)
    }

    /**
     * The known name and image are kept when the page lacks them; summary and seasons are always
     * replaced.
     */
    fun parseDetail(doc: Document, movie: Movie) = movie.copy(
        name = doc.select("h1").text().ifEmpty { movie.name },
        image = doc.select("img.poster").attr("abs:src").ifEmpty { movie.image },
        summary = doc.select(".summary").text(),
        seasons = doc.select(".seasons a").map { it.attr("abs:href") }
    )

    fun parseEpisodes(doc: Document) = doc.select(".episodes a").map {
        // An absent attribute reads as an empty string, so source and download are never null
        // here.
        Episode(it.attr("data-id"), title = it.text(), source = it.attr("data-source"), download = it.attr("abs:data-download"))
    }

    fun parseEpisodeUrl(doc: Document) = doc.select("a.play").attr("abs:href")
}
