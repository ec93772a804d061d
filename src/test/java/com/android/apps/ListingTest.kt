/*
 * Exercises title listings: a drawer genre that loads its second page, toolbar searches showing
 * matches or the no-result view, opening a title from them, and recreation keeping the stacked
 * screens. The last test checks MoviesController's selection mode.
 */
package com.android.apps

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import com.airbnb.epoxy.EpoxyControllerAdapter
import com.android.apps.epoxy.controllers.MoviesController
import com.android.apps.epoxy.models.GenresModel_
import com.android.apps.epoxy.models.MovieGridModel_
import com.android.apps.model.BlockMovie
import com.android.apps.model.Movie
import com.android.apps.utils.listener.ItemMovieClickListener
import com.android.apps.views.fragments.detail.genre.GenreMovieDetailFragment
import com.android.apps.views.fragments.detail.movie.MovieDetailFragment
import com.android.apps.views.fragments.search.SearchFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Names of grid titles only, skipping any other rows.
 */
fun EpoxyControllerAdapter.names() = models().filterIsInstance<MovieGridModel_>().map { it.movie.name }

@RunWith(RobolectricTestRunner::class)
class ListingTest : AppTest() {
    @Test
    fun drawerGenreListsItsTitlesAndAppendsTheNextPage() {
        val activity = start()
        // Waits for site genres beyond the two fixed entries.
        waitFor { activity.drawer().size > 2 }
        // Index 2 is the first site genre, Action.
        val action = (activity.binding.recyclerViewGenre.adapter as EpoxyControllerAdapter).models()[2] as GenresModel_
        action.clickListener()!!.onClick(View(activity))
        idle()
        val fragment = activity.supportFragmentManager.fragments.last() as GenreMovieDetailFragment
        val list = fragment.binding.epoxyGenreMovieDetail.adapter as EpoxyControllerAdapter
        // The first page fits on the screen, so its end is reached at once and the second page follows.
        waitFor { list.names().size == 6 }
        assertEquals(listOf("Blade of Dawn", "Iron Harbor", "Sky Rangers", "Dragon Courier", "Last Archer", "Neon Ghosts"), list.names())
        // Six models in total means no row other than the titles remains.
        assertEquals(6, list.itemCount)
        // The recreated listing keeps its genre title, taken from its arguments.
        assertEquals("Action", (recreate().supportFragmentManager.fragments.last() as GenreMovieDetailFragment).binding.toolbarGenreMovieDetail.title)
    }

    @Test
    fun toolbarSearchListsMatchesOrTheNoResultViewAndOpensATitle() {
        val activity = start()
        idle()
        // Each submitted query pushes a new search screen, which becomes the last fragment.
        val search = { query: String ->
            (activity.binding.toolbarMain.menu.findItem(R.id.search_anime).actionView as SearchView).setQuery(query, true)
            idle()
            activity.supportFragmentManager.fragments.last() as SearchFragment
        }
        val found = search("A")
        val list = found.binding.epoxyMoviesSearch.adapter as EpoxyControllerAdapter
        // Eight titles match: the second page follows the first.
        waitFor { list.names().size == 8 }
        // Matching ignores case.
        assertTrue(list.names().all { it.contains("a", true) })

        val none = search("zzz")
        waitFor { none.binding.shimmerFrameLayout.visibility == View.GONE }
        // A query with no match hides the shimmer and shows the no-result view.
        assertEquals(View.VISIBLE, none.binding.noResult.visibility)

        (list.models()[0] as MovieGridModel_).clickListener()!!.onClick(TextView(activity))
        idle()
        assertTrue(activity.supportFragmentManager.fragments.last() is MovieDetailFragment)
        // Both search screens survive recreation, titled by their queries.
        assertEquals(listOf("A", "zzz"), recreate().supportFragmentManager.fragments.filterIsInstance<SearchFragment>().map { it.binding.toolbarSearchFragment.title })
    }

    @Test
    fun longClickStartsSelectionAndClicksThenToggleIt() {
        val opened = arrayListOf<String>()
        val controller = MoviesController(true).apply {
            setOnItemMovieClick(object : ItemMovieClickListener {
                override fun onItemClick(movie: Movie, type: BlockMovie.BlockMovieType) { opened += movie.id }
            })
            // The duplicate "a" is dropped, as the later assertions show, so indexes 0 to 2 are a,
            // b and c.
            updateMovies(listOf(Movie("a"), Movie("b"), Movie("a"), Movie("c")))
        }
        val view = View(start())
        // Idling first applies the controller's pending model rebuild.
        val model = { i: Int -> idle(); controller.adapter.models()[i] as MovieGridModel_ }
        // With nothing selected, a click opens the title.
        model(0).clickListener()!!.onClick(view)
        assertEquals(listOf("a"), opened)
        // A long click starts selection, and from then on clicks toggle.
        model(1).longClickListener()!!.onLongClick(view)
        model(2).clickListener()!!.onClick(view)
        assertEquals(listOf("b", "c"), controller.getAnimeSelected().map { it.id }.sorted())
        assertTrue(model(1).movieSelected())
        model(1).clickListener()!!.onClick(view)
        model(2).clickListener()!!.onClick(view)
        // Once both titles are deselected the selection is empty and clicks open titles again.
        assertEquals(listOf<Int>(), controller.moviesSelected)
        model(0).clickListener()!!.onClick(view)
        assertEquals(listOf("a", "a"), opened)
        // Without selection mode, grid items have no long-click listener.
        assertEquals(null, MoviesController(false).apply { updateMovies(listOf(Movie("a"))) }.let { idle(); (it.adapter.models()[0] as MovieGridModel_).longClickListener() })
    }
}
