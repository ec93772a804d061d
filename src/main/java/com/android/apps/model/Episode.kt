/*
 * Every field has a default. index is the 0-based position that getEpisodes assigns across all
 * seasons.
 */
package com.android.apps.model

import java.io.Serializable

/** url may be empty while id is set: the play URL is then resolved from the source. */
data class Episode(
    val id: String = "",
    val index: Int = 0,
    val title: String = "",
    val url: String = "",
    val source: String? = null,
    val download: String? = null,
    val subtitle: String? = null
) : Serializable {
    enum class EpisodeViewType { LIST, GRID }
}
