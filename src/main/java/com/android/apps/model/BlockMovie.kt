/*
 * One home page section's titles. seeMore is derived from url rather than stored.
 */
package com.android.apps.model

/** A home page block; url is its "see more" listing, empty when it has none. */
data class BlockMovie(val title: String, val type: BlockMovieType, val movies: List<Movie>, val url: String = "") {
    val seeMore get() = url.isNotEmpty()

    enum class BlockMovieType { RECENT_RELEASE, POPULARS, ONGOING_POPULAR, NORMAL, DB }
}
