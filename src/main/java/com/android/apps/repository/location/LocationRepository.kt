/*
 * Works out the country code once, when the single instance is made, and keeps it in upper case,
 * so comparisons must use upper-case codes.
 */
package com.android.apps.repository.location

import android.content.Context
import android.telephony.TelephonyManager
import java.util.Locale

/** The user's country code, from the network, else from the locale. */
class LocationRepository private constructor(context: Context) {
    val location: String = (context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)
        ?.networkCountryIso.orEmpty().ifEmpty { Locale.getDefault().country }.uppercase()

    companion object {
        private var instance: LocationRepository? = null
        // Only the first context passed is used.
        fun getInstance(context: Context) = instance ?: LocationRepository(context.applicationContext).also { instance = it }
    }
}
