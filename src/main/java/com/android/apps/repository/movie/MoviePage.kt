package com.android.apps.repository.movie

import com.android.apps.model.Movie

/** One page of a listing; nextPage is empty after the last. */
data class MoviePage(val movies: List<Movie>, val nextPage: String)
