/*
 * Maps one state to the flow that follows it and sends that flow's items to the collector.
 * Loading-type states fetch data from MovieDataRepository, Success ends the chain, and any other
 * state is emitted again unchanged.
 */
package com.android.apps.views.fragments.search

import com.android.apps.repository.movie.MovieDataRepository
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map

// Turns each UI state into the flow of states that follows it
suspend fun SearchViewModel.flatMapLatestTransform(
  collector: FlowCollector<SearchViewState>,
  state: SearchViewState
) {
  when {
    state is SearchViewState.Loading ||
      state is SearchViewState.FirstLoad ||
      state is SearchViewState.LoadMore -> {
      when(state) {
        is SearchViewState.LoadMore -> {
          // LoadMore fetches by the view model's url rather than its keyword. Loading and
          // FirstLoad both run the keyword search.
          MovieDataRepository.getMoviesByGenre(url).map { SearchViewState.LoadMoreSuccess(it) }
        }
        else -> {
          MovieDataRepository.searchAnime(keyword).map { SearchViewState.Success(it) }
        }
      }
    }
    state is SearchViewState.Success -> {
      // The empty flow emits nothing, so a Success produces no further state.
      flowOf<SearchViewState>()
    }
    else -> flowOf(state)
  }.collect(collector)
}
