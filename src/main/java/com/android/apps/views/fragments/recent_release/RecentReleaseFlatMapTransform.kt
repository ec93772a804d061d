/*
 * Maps one incoming RecentReleaseState to the states it emits into the collector. A load request
 * queries the repository with url and forwards what comes back.
 */
package com.android.apps.views.fragments.recent_release

import com.android.apps.repository.movie.MovieDataRepository

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf

// Loading states fetch fresh data, a finished load emits nothing, any other state is passed on as is
suspend inline fun FlowCollector<RecentReleaseState>.collectRecentRelease(
    value: RecentReleaseState,
    url: String
) {
    when (value) {
        is RecentReleaseState.Loading, is RecentReleaseState.FirstLoad -> {
            // Success from the repository is re-emitted as FirstLoad with the same data; states
            // not matched here are dropped.
            MovieDataRepository.getAnimeRecentRelease(url).flatMapLatest { responseValue ->
                when (responseValue) {
                    is RecentReleaseState.Error -> flowOf(responseValue)
                    is RecentReleaseState.Success -> flowOf(RecentReleaseState.FirstLoad(responseValue.data))
                    is RecentReleaseState.Empty -> flowOf(responseValue)
                    is RecentReleaseState.NoNetWork -> flowOf(responseValue)
                    else -> flowOf()
                }
            }.collect(this)
        }
        is RecentReleaseState.Success -> flowOf<RecentReleaseState>().collect(this)
        else -> flowOf(value).collect(this)
    }
}
