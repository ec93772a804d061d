/*
 * States of a genre listing: loading the first page, the first page, a further page, or a failure.
 */
package com.android.apps.views.fragments.detail.genre

import com.android.apps.repository.movie.MoviePage

sealed class GenreDetailState {
    object FirstLoad : GenreDetailState()
    data class Success(val data: MoviePage) : GenreDetailState()
    data class LoadMoreSuccess(val data: MoviePage) : GenreDetailState()
    object Error : GenreDetailState()
}
