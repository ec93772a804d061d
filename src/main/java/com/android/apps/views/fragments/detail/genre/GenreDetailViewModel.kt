/*
 * Turns the page to load into a stream of listing states. The empty page string stands for the
 * genre's own url and yields FirstLoad and then Success. Any other page yields LoadMoreSuccess.
 * Errors end the stream with Error.
 */
package com.android.apps.views.fragments.detail.genre

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.android.apps.repository.movie.MovieDataRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.transformLatest

class GenreDetailViewModel(private val url: String) : ViewModel() {
    /** The page to read next; empty for the first. */
    private val page = MutableStateFlow("")

    /**
     * transformLatest cancels a fetch still running when the page changes. A StateFlow ignores a
     * value equal to its current one, so calling loadMoreMovies("p2") twice fetches p2 only once.
     */
    val uiState = page.transformLatest { next ->
        if (next.isEmpty()) emit(GenreDetailState.FirstLoad)
        emitAll(MovieDataRepository.getMoviesByGenre(next.ifEmpty { url })
            .map { if (next.isEmpty()) GenreDetailState.Success(it) else GenreDetailState.LoadMoreSuccess(it) })
    }.catch { emit(GenreDetailState.Error) }

    fun loadMoreMovies(nextPage: String) {
        page.value = nextPage
    }

    @Suppress("UNCHECKED_CAST")
    class Factory(private val url: String) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>) = GenreDetailViewModel(url) as T
    }
}
