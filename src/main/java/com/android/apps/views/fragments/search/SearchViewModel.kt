/*
 * Search view model keyed by the keyword. The state starts at FirstLoad, and each new state goes
 * through flatMapLatestTransform. transformLatest cancels work for the previous state. Any
 * exception ends uiState with Error.
 */
package com.android.apps.views.fragments.search

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.transformLatest

class SearchViewModel(val keyword: String) : ViewModel() {
    /** The page that LoadMore reads. */
    var url = ""
    private val state = MutableStateFlow<SearchViewState>(SearchViewState.FirstLoad)

    val uiState = state.transformLatest { flatMapLatestTransform(this, it) }.catch { emit(SearchViewState.Error) }

    fun loadMoreMovies(nextPage: String) {
        // url is set before the state changes, so both already name the same page when the new
        // state is collected. Requesting the same page twice emits once, because equal LoadMore
        // values are not re-emitted.
        url = nextPage
        state.value = SearchViewState.LoadMore(nextPage)
    }

    @Suppress("UNCHECKED_CAST")
    class Factory(private val keyword: String) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>) = SearchViewModel(keyword) as T
    }
}
