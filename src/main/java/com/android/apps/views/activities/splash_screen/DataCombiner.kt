/*
 * Pairs a loaded config with a language string as one value.
 */
package com.android.apps.views.activities.splash_screen

import com.android.apps.repository.config.Config

fun combineConfigAndLanguage(config: Config, language: String): Pair<Config, String> {
    return config to language
}
