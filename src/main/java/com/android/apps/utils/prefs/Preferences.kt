/*
 * Holds the application context and the settings preferences file; inject must run before any
 * stored property is read or written. stored builds delegates that keep a property under its own
 * name.
 */
package com.android.apps.utils.prefs

import android.content.Context
import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

object Preferences {
    lateinit var context: Context
    lateinit var prefs: SharedPreferences

    fun inject(context: Context) {
        this.context = context.applicationContext
        prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE)
    }

    /** A property stored under its own name, [default] until first set. */
    @Suppress("UNCHECKED_CAST")
    fun <T> stored(default: T) = object : ReadWriteProperty<Any, T> {
        // Reads the full map and casts the value found there; a missing key gives the default.
        override fun getValue(thisRef: Any, property: KProperty<*>) = prefs.all[property.name] as T? ?: default
        override fun setValue(thisRef: Any, property: KProperty<*>, value: T) = prefs.edit().apply {
            // Booleans and Ints are kept as such. Any other value is written with toString, so
            // reads return a String.
            when (value) {
                is Boolean -> putBoolean(property.name, value)
                is Int -> putInt(property.name, value)
                else -> putString(property.name, value.toString())
            }
        }.apply()
    }
}
