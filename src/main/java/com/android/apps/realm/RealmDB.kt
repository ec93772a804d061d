/*
 * Reads and writes titles, history and favorites through the default Realm, fetched anew on each
 * access; init must run first. Writes go through executeTransaction. The flow functions emit their
 * query results again as the stored data changes.
 */
package com.android.apps.realm

import android.content.Context
import com.android.apps.model.Favorite
import com.android.apps.model.History
import com.android.apps.model.Movie
import io.realm.Realm

object RealmDB {
    private val realm get() = Realm.getDefaultInstance()

    fun init(context: Context) = Realm.init(context)

    fun getMovie(id: String) = realm.where(Movie::class.java).equalTo("id", id).findFirst()

    fun saveMovie(movie: Movie) = realm.executeTransaction { it.insertOrUpdate(movie) }

    fun getHistory(id: String) = realm.where(History::class.java).equalTo("id", id).findFirst()

    fun addHistory(movie: Movie, episode: Int) = realm.executeTransaction {
        // Keyed by the title id, so a newer entry replaces the previous one with the current time
        // and episode.
        it.insertOrUpdate(History(movie.id, movie, System.currentTimeMillis(), episode))
    }

    fun flowHistories() = realm.where(History::class.java).findAll().toFlow()

    fun flowHistory(id: String) = realm.where(History::class.java).equalTo("id", id).findAll().toFlow()

    /** Deletes the entries of these titles, or every entry when none is given. */
    fun deleteHistories(ids: List<String>) = realm.executeTransaction { r ->
        r.where(History::class.java).apply { if (ids.isNotEmpty()) `in`("id", ids.toTypedArray()) }.findAll().deleteAllFromRealm()
    }

    fun flowFavorites() = realm.where(Favorite::class.java).findAll().toFlow()

    fun isFavorite(id: String) = realm.where(Favorite::class.java).equalTo("id", id).findFirst() != null

    fun toggleFavorite(movie: Movie) = realm.executeTransaction { r ->
        val found = r.where(Favorite::class.java).equalTo("id", movie.id).findAll()
        // Adds the title when no entry exists and deletes it otherwise, all in one transaction.
        if (found.isEmpty()) r.insertOrUpdate(Favorite(movie.id, movie, System.currentTimeMillis())) else found.deleteAllFromRealm()
    }
}
