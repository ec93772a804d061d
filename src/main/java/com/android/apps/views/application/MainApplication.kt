/*
 * Sets up process-wide services when the application starts: preferences and settings, the Realm
 * database, auto notifications, AppsFlyer attribution and a global RxJava error handler. onCreate
 * runs these steps in a fixed order, after MultiDex is installed and the base class has run.
 * AppsFlyer is started only when its developer key string resource is non-empty, and its
 * listener's callbacks do nothing. The companion object holds a static list of string pairs.
 */
package com.android.apps.views.application

import androidx.multidex.MultiDex
import androidx.multidex.MultiDexApplication

import com.android.apps.R
import com.android.apps.components.settings.SettingModule
import com.android.apps.realm.RealmDB
import com.android.apps.utils.prefs.Preferences
import com.apps.library.auto.notification.library.AutoNotificationManager
import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerLib

import io.reactivex.plugins.RxJavaPlugins

class MainApplication : MultiDexApplication() {

    override fun onCreate() {

        //initialize multi dex
        MultiDex.install(this)

        // MultiDex.install runs before super.onCreate, so the secondary dex files are loaded
        // before the base class and the init calls below run.
        super.onCreate()

        initializeHelper()

        RealmDB.init(this)

        AutoNotificationManager.init(this)

        initAdsMediation()
        initAppFlyer()
        initRxErrorHandler()
    }

    /**
     * Both helpers receive the application context rather than this Application object.
     */
    private fun initializeHelper() {
        with(applicationContext) {
            Preferences.inject(this)
            SettingModule.init(this)
        }
    }

    private fun initAppFlyer() {
        val developerKey = getString(R.string.appflyer_developer_key)

        // An empty key resource turns attribution off entirely, because init and start are never
        // reached.
        if (developerKey.isEmpty()) {
            return
        }

        val conversionListener = object : AppsFlyerConversionListener {
            override fun onConversionDataSuccess(data: MutableMap<String, Any>?) {}

            override fun onConversionDataFail(error: String?) {}

            override fun onAppOpenAttribution(data: MutableMap<String, String>?) {}

            override fun onAttributionFailure(error: String?) {}
        }

        val instance = AppsFlyerLib.getInstance()
        // init must come before start on the same shared instance; the listener receives
        // conversion and attribution results but ignores them.
        instance.init(developerKey, conversionListener, this)
        instance.start(this)
    }

    private fun initAdsMediation() {
    }

    /**
     * With an empty handler, errors that RxJava routes to its plugin handler are dropped instead
     * of being rethrown to the thread's uncaught exception handler.
     */
    private fun initRxErrorHandler() {
        // Global error handler for RxJava
        RxJavaPlugins.setErrorHandler { }
    }

    companion object {
        /**
         * Each entry pairs a first string with a message fragment; several entries share the first
         * string "c".
         */
        val eventToFiltered = listOf(
            "c" to "timeout",
            "c" to "failed to connect to",
            "c" to "I/O error during system call, Connection reset by peer",
            "c" to "java.security.cert.CertPathValidatorException: Trust anchor for certification path not found.",
            "c" to "SSL handshake timed out",
            "c" to "No address associated with hostname",
            "c" to "Hostname www.thewatchcartoononline.tv not verified",
            "art::CompactOffsetTable::Accessor::GetOffset" to "art::CompactOffsetTable::Accessor::GetOffset",
            "abort" to "Abort",
            "GrRenderTargetContext::prepareForExternalIO" to "GrRenderTargetContext::prepareForExternalIO",
            "SyncResultReceiver" to "Not called in 5000ms",
            "<unknown>" to "Trap",
        )
    }
}
