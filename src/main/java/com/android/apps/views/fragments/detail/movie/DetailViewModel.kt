/*
 * View model for one title id. anime reads the store again on every access. currentEpisode prefers
 * the stored history over the value last set here. Subtitles collect in memory in the order they
 * are added.
 */
package com.android.apps.views.fragments.detail.movie

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.android.apps.realm.RealmDB

class DetailViewModel(private val id: String) : ViewModel() {
    val anime get() = RealmDB.getMovie(id)

    /** The episode last played, else the one last chosen here; -1 for none. */
    var currentEpisode = -1
        get() = RealmDB.getHistory(id)?.episode ?: field

    /** Subtitles chosen for this title's episodes. */
    val subtitles = arrayListOf<String>()

    fun isInHistory() = RealmDB.flowHistory(id)

    fun addSubtitle(url: String) {
        // Duplicate urls are kept.
        subtitles += url
    }

    @Suppress("UNCHECKED_CAST")
    class Factory(private val id: String) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>) = DetailViewModel(id) as T
    }
}
