/*
 * On first use, parses config.json from assets with Gson and caches it in the single instance. It
 * needs Preferences.inject to have run, since it opens the asset through that context.
 */
package com.android.apps.repository.config

import android.content.Context
import com.android.apps.utils.prefs.Preferences
import com.google.gson.Gson

class ConfigRepository private constructor() {
    private var config: Config? = null

    fun getConfig() = config ?: Preferences.context.assets.open("config.json").reader()
        .use { Gson().fromJson(it, Config::class.java) }.also { config = it }

    fun getInternalAdV2(context: Context) = getConfig().internalAdV2

    /**
     * A source with no entry yields an empty string.
     */
    fun getRemoveScriptBySource(source: String) = getConfig().removeScripts[source].orEmpty()

    companion object {
        private val instance = ConfigRepository()
        fun getInstance() = instance
    }
}
