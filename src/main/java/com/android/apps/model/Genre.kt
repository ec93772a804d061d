/*
 * A genre link; genreType tells plain genres apart from the favorite and recent lists.
 */
package com.android.apps.model

import java.io.Serializable

data class Genre(val title: String, val url: String, val genreType: GenreType = GenreType.GENRE) : Serializable {
    enum class GenreType { GENRE, FAVORITE, RECENTLY }
}
