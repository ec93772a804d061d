package com.android.apps.model

data class Genre(val title: String, val url: String, val genreType: GenreType = GenreType.GENRE) {
    enum class GenreType { GENRE, FAVORITE, RECENTLY }
}
