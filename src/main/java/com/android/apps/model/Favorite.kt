/*
 * A saved title, keyed by its id, with the time it was added in milliseconds.
 */
package com.android.apps.model

import io.realm.annotations.PrimaryKey

data class Favorite(@PrimaryKey val id: String = "", val movie: Movie? = null, val date: Long = 0)
