/*
 * Receives a tapped title along with the type of block it came from.
 */
package com.android.apps.utils.listener

import com.android.apps.model.BlockMovie
import com.android.apps.model.Movie

interface ItemMovieClickListener {
    fun onItemClick(movie: Movie, type: BlockMovie.BlockMovieType)
}
