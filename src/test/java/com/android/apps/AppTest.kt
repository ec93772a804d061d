/*
 * Base for Robolectric tests. Before each test it starts a StubSite and points SettingModule's
 * baseUrl at it, and it stops the site afterwards. Helpers drain the main looper, poll a
 * condition, start or recreate MainActivity, open a title's detail and read its episode models.
 */
package com.android.apps

import android.content.Intent
import android.os.Looper
import com.airbnb.epoxy.EpoxyControllerAdapter
import com.airbnb.epoxy.EpoxyModel
import com.android.apps.components.settings.SettingModule
import com.android.apps.model.BlockMovie.BlockMovieType
import com.android.apps.model.Movie
import com.android.apps.views.fragments.detail.movie.EpisodeFragment
import com.android.apps.views.fragments.detail.movie.MovieDetailFragment
import com.android.apps.views.activities.main.MainActivity
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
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
        // Each round idles first, so queued main-thread work runs before the check, while the
        // sleep gives background work time. That makes 200 rounds of 50 ms.
        repeat(200) {
            idle()
            if (done()) return
            Thread.sleep(50)
        }
        fail("timed out")
    }

    fun MainActivity.openTitle(id: String): MovieDetailFragment {
        // The NORMAL type makes the detail fetch from the stub site rather than read the store.
        // The url is built under the site's /anime/ path.
        MovieDetailFragment.navigateToMovieDetailFragment(supportFragmentManager, Movie(id, url = "${site.url}/anime/$id"), BlockMovieType.NORMAL)
        idle()
        // The pager adapter is set only once the tabs exist, so waiting for it means the detail
        // and its episodes have loaded.
        return (supportFragmentManager.fragments.last() as MovieDetailFragment).also { waitFor { it.binding.viewPager.adapter != null } }
    }

    fun MovieDetailFragment.episodes(): List<EpoxyModel<*>> {
        // single() requires exactly one episode tab among the detail's child fragments.
        val list = childFragmentManager.fragments.filterIsInstance<EpisodeFragment>().single().binding.epoxyEpisode.adapter as EpoxyControllerAdapter
        waitFor { list.itemCount > 0 }
        return list.models()
    }

    /**
     * Only start sets this, so calling recreate before start throws.
     */
    lateinit var screen: ActivityController<MainActivity>

    /**
     * setup drives the activity through create, start and resume.
     */
    fun start(intent: Intent? = null): MainActivity = Robolectric.buildActivity(MainActivity::class.java, intent).also { screen = it }.setup().get()

    /** Recreates the started activity, as a configuration change does. */
    fun recreate(): MainActivity = screen.recreate().get().also { idle() }
}
