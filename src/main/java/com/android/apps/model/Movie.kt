/*
 * A title keyed by id, with list fields empty by default. parseDetail later fills in summary and
 * seasons.
 */
package com.android.apps.model

import io.realm.annotations.PrimaryKey
import java.io.Serializable

data class Movie(
    @PrimaryKey val id: String = "",
    val name: String = "",
    val image: String = "",
    val url: String = "",
    val summary: String = "",
    val seasons: List<String> = listOf(),
    val episodes: List<Episode> = listOf()
) : Serializable
