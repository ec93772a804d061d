/*
 * Exercises the home screen against the stub site: block headers, drawer genres, see-more opening
 * a genre listing, and a title opening its detail. With the site stopped, a refresh shows the
 * error toast and the drawer drops to its two fixed entries. A second test checks how the
 * controller turns blocks into rows and removes the native ad slot.
 */
package com.android.apps

import android.view.View
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.airbnb.epoxy.CarouselModel_
import com.airbnb.epoxy.EpoxyControllerAdapter
import com.android.apps.epoxy.controllers.HomeScreenController
import com.android.apps.epoxy.models.GenresModel_
import com.android.apps.epoxy.models.HeaderBlockMovieModel_
import com.android.apps.epoxy.models.MovieGridModel_
import com.android.apps.epoxy.models.MovieNoneIMGModel_
import com.android.apps.epoxy.models.NativeAdHomeScreenModel_
import com.android.apps.model.BlockMovie
import com.android.apps.model.BlockMovie.BlockMovieType
import com.android.apps.model.Movie
import com.android.apps.views.activities.main.MainActivity
import com.android.apps.views.fragments.detail.genre.GenreMovieDetailFragment
import com.android.apps.views.fragments.detail.movie.MovieDetailFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/**
 * Exposes the adapter's current models for assertions.
 */
fun EpoxyControllerAdapter.models() = copyOfModels

/**
 * The drawer's genre titles, in order.
 */
fun MainActivity.drawer() = (binding.recyclerViewGenre.adapter as EpoxyControllerAdapter).models().map { (it as GenresModel_).genre().title }

@RunWith(RobolectricTestRunner::class)
class HomeTest : AppTest() {
    @Test
    fun homeFillsFromTheSiteAndShowsTheErrorWhenItIsDown() {
        val activity = start()
        val home = activity.binding.epoxyBlockAnime.adapter as EpoxyControllerAdapter
        waitFor { home.itemCount > 0 }
        assertEquals(listOf("Recent Release", "Popular", "Ongoing Popular", "Trending", "Anime"),
            home.models().filterIsInstance<HeaderBlockMovieModel_>().map { it.title() })
        // Recently and Favorite always come first; the rest are the site's genres.
        assertEquals(listOf("Recently", "Favorite", "Action", "Comedy", "Drama", "Fantasy"), activity.drawer())
        val top = { activity.supportFragmentManager.fragments.last() }
        (home.models()[0] as HeaderBlockMovieModel_).seeMoreClick()!!.onClick(View(activity))
        idle()
        assertTrue(top() is GenreMovieDetailFragment)
        // The first item of the first carousel.
        val recent = home.models().filterIsInstance<CarouselModel_>().first().models()[0] as MovieGridModel_
        recent.clickListener()!!.onClick(View(activity))
        idle()
        val detail = top() as MovieDetailFragment
        waitFor { detail.binding.viewPager.adapter != null }

        site.stop()
        // The refresh listener is read from SwipeRefreshLayout's private field and called
        // directly, as a swipe would.
        val refresh = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (refresh.get(activity.binding.refreshLayout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        waitFor { ShadowToast.getTextOfLatestToast() == "An error occurred" }
        // After the failed refresh only the fixed drawer entries remain.
        assertEquals(listOf("Recently", "Favorite"), activity.drawer())
    }

    @Test
    fun controllerGroupsRowsAndDropsTheNativeAdSlot() {
        val controller = HomeScreenController(start())
        val movies = listOf(Movie("a"), Movie("b"))
        controller.updateBlockMovies(listOf(
            BlockMovie("Recent", BlockMovieType.RECENT_RELEASE, movies), BlockMovie("Ongoing", BlockMovieType.ONGOING_POPULAR, movies),
            BlockMovie("TRENDING", BlockMovieType.NORMAL, movies), BlockMovie("All", BlockMovieType.NORMAL, movies)
        ))
        idle()
        // Class names without the "Model_" suffix, for example "MovieGrid".
        val kinds = { controller.adapter.models().map { it.javaClass.simpleName.removeSuffix("Model_") } }
        // Recent gives a header, a carousel and the ad slot. Ongoing gives one text row per title.
        // The NORMAL blocks differ: the one titled TRENDING gets a carousel, while All gets one
        // grid item per title.
        assertEquals(listOf("HeaderBlockMovie", "Carousel", "NativeAdHomeScreen", "HeaderBlockMovie", "MovieNoneIMG", "MovieNoneIMG",
            "HeaderBlockMovie", "Carousel", "HeaderBlockMovie", "MovieGrid", "MovieGrid"), kinds())
        controller.removeNativeAd()
        idle()
        assertEquals(0, kinds().count { it == "NativeAdHomeScreen" })
    }
}
