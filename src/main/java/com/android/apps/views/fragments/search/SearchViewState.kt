/*
 * States of a search: the requests (FirstLoad, Loading, LoadMore with its page) and the results.
 * The class is open rather than sealed, so a when over it needs an else branch.
 */
package com.android.apps.views.fragments.search

import com.android.apps.repository.movie.MoviePage

open class SearchViewState {
    object FirstLoad : SearchViewState()
    object Loading : SearchViewState()
    data class LoadMore(val url: String) : SearchViewState()
    data class Success(val data: MoviePage) : SearchViewState()
    data class LoadMoreSuccess(val data: MoviePage) : SearchViewState()
    object Error : SearchViewState()
}
