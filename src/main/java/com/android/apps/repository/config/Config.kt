package com.android.apps.repository.config

import com.android.library.force.action.models.ForceActionModel

/** The app's config, read from assets/config.json. */
data class Config(
    val imgHeaderLeftMenu: String = "",
    val forceActions: List<ForceActionModel>? = null,
    val minuteToRelax: List<Int>? = null,
    val testing: Int = 0,
    val internalAdV2: InternalAd? = null,
    val removeScripts: Map<String, String> = mapOf(),
    val unsupportedCountries: List<String> = listOf()
) {
    /** The app's own ad: an image that opens url. */
    data class InternalAd(val image: String = "", val url: String = "")
}
