/*
 * Holds user settings as properties delegated to Preferences.stored, so every read and write goes
 * to shared preferences under the property's name. The episode view type is stored as its enum
 * name and mirrored in a state flow that screens can collect. init creates the single instance,
 * and getInstance throws if it is called first.
 */
package com.android.apps.components.settings

import android.content.Context
import com.android.apps.model.Episode.EpisodeViewType
import com.android.apps.utils.prefs.Preferences.stored
import kotlinx.coroutines.flow.MutableStateFlow

/** The user's settings, kept in the preferences that Preferences.inject opened. */
class SettingModule private constructor() {
    /** Where titles are read from; runs and tests point it at another host. */
    var baseUrl by stored("https://9anime.to")
    var source by stored("9anime")
    private var countrySupported by stored(true)
    private var viewType by stored(EpisodeViewType.LIST.name)
    /**
     * Seeded once from the stored value at construction; afterwards only the viewTypeEpisode
     * setter updates it.
     */
    private val viewTypeFlow = MutableStateFlow(viewType)
    var subtitleIsEnable by stored(false)
    var qualityIndex by stored(0)
    var isAutoShowAdsWhenPress by stored(false)

    val isSupportCountry get() = countrySupported

    fun setSupportCountry(value: Boolean) {
        countrySupported = value
    }

    var viewTypeEpisode: EpisodeViewType
        get() = EpisodeViewType.valueOf(viewType)
        set(value) {
            viewType = value.name
            viewTypeFlow.value = value.name
        }

    fun getFlowViewTypeEpisode() = viewTypeFlow

    companion object {
        private lateinit var instance: SettingModule

        fun init(context: Context) {
            instance = SettingModule()
        }

        fun getInstance() = instance
    }
}
