/*
 * States of the recent-release listing: loading, the first list, a further list, and error, empty
 * and no-network outcomes.
 */
package com.android.apps.views.fragments.recent_release

import com.android.apps.model.Movie

sealed class RecentReleaseState {
    object Loading : RecentReleaseState()
    data class FirstLoad(val data: List<Movie>) : RecentReleaseState()
    data class Success(val data: List<Movie>) : RecentReleaseState()
    object Error : RecentReleaseState()
    object Empty : RecentReleaseState()
    object NoNetWork : RecentReleaseState()
}
