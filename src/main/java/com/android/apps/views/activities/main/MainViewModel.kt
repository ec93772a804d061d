/*
 * Loads the home page each time the reload counter changes and maps the result into HomePageState.
 */
package com.android.apps.views.activities.main

import androidx.lifecycle.ViewModel
import com.android.apps.realm.RealmDB
import com.android.apps.repository.movie.MovieDataRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.transformLatest

class MainViewModel : ViewModel() {
    /**
     * transformLatest cancels any load still running when the counter changes.
     */
    private val reloads = MutableStateFlow(0)

    /** FirstLoad, or Loading on a reload, then the home page or Error. */
    val uiState = reloads.transformLatest { reload ->
        emit(if (reload == 0) HomePageState.FirstLoad else HomePageState.Loading)
        // catch turns a failed fetch into Error without ending the outer stream, so a later reload
        // can still retry.
        emitAll(MovieDataRepository.getHomePage().map<_, HomePageState> { HomePageState.Success(it.first, it.second) }
            .catch { emit(HomePageState.Error) })
    }

    fun reload() {
        // StateFlow emits only changed values, and every increment is a change.
        reloads.value++
    }

    fun getMovie(id: String) = RealmDB.getMovie(id)
}
