/*
 * Emits into the collector what MovieDataRepository.getEpisodes returns for the given seasons.
 */
package com.android.apps.views.fragments.detail.movie

import com.android.apps.repository.movie.MovieDataRepository
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<Any?>.emitEpisodes(
    seasons: List<String?>
): Unit = this.emit(MovieDataRepository.getEpisodes(seasons))
