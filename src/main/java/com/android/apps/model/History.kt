package com.android.apps.model

import io.realm.annotations.PrimaryKey

/** One entry a title, keyed by its id; episode is the position last played. */
data class History(@PrimaryKey val id: String = "", val movie: Movie? = null, val date: Long = 0, val episode: Int = -1)
