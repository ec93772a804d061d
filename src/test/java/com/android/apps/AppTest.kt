package com.android.apps

import android.content.Intent
import android.os.Looper
import com.android.apps.components.settings.SettingModule
import com.android.apps.views.activities.main.MainActivity
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubsite.StubSite

/** Runs the stub site with the app's source URL pointed at it. */
abstract class AppTest {
    lateinit var site: StubSite

    @Before
    fun startSite() {
        site = StubSite()
        SettingModule.getInstance().baseUrl = site.url
    }

    @After
    fun stopSite() = site.stop()

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until [done] holds, for ten seconds at most. */
    fun waitFor(done: () -> Boolean) {
        repeat(200) {
            idle()
            if (done()) return
            Thread.sleep(50)
        }
        fail("timed out")
    }

    fun start(intent: Intent? = null): MainActivity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
}
