/*
 * Backs the player with a minute counter and thin reads and writes of RealmDB for one title id.
 * Reads of a title that is not stored yield 0 or an empty value. getUrlEpisode wraps the
 * repository lookup in a cold flow.
 */
package com.android.apps.views.activities.play

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.android.apps.realm.RealmDB
import com.android.apps.repository.movie.MovieDataRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

class PlayViewModel : ViewModel() {
    /** Minutes since counting last started. */
    val time = MutableStateFlow(0)
    private var timer: Job? = null

    /**
     * The counter restarts from 0 on every call. The old job is cancelled first, so only one loop
     * ever increments time. For example, three minutes after a call time holds 3. The loop ends
     * only on cancelTimer or when viewModelScope is cleared.
     */
    fun countTimeToRelax() {
        cancelTimer()
        time.value = 0
        timer = viewModelScope.launch {
            while (true) {
                delay(60_000)
                time.value++
            }
        }
    }

    fun cancelTimer() {
        timer?.cancel()
    }

    /** Records the title in the history at this episode. */
    fun updateCurrentEpisode(id: String, position: Int) {
        // Nothing is recorded unless the title is already stored.
        RealmDB.getMovie(id)?.let { RealmDB.addHistory(it, position) }
    }

    fun getCurrentEpisode(id: String) = RealmDB.getHistory(id)?.episode ?: 0

    fun getEpisodes(id: String) = RealmDB.getMovie(id)?.episodes.orEmpty()

    fun getNameMovie(id: String) = RealmDB.getMovie(id)?.name.orEmpty()

    fun getUrlMovie(id: String) = RealmDB.getMovie(id)?.url.orEmpty()

    /**
     * The flow is cold, so every collection asks the repository again.
     */
    fun getUrlEpisode(episodeId: String, urlMovie: String) = flow { emit(MovieDataRepository.getUrlEpisode(episodeId, urlMovie)) }
}
