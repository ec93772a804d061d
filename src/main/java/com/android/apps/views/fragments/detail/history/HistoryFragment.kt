/*
 * Shows the viewing history as a movie list. The view model's history flow is observed for the
 * view's lifetime, and each emission is sorted newest-first and pushed into the epoxy controller.
 * Tapping a movie opens its detail screen, sometimes after an ad. The toolbar's back button pops
 * the back stack, and menu taps go to HistoryMenuItemClickListener.
 */
package com.android.apps.views.fragments.detail.history

import androidx.fragment.app.viewModels
import androidx.lifecycle.asLiveData
import com.android.apps.R
import com.android.apps.components.awesome_ad.AdsUtils
import com.android.apps.databinding.FragmentMovieDbBinding
import com.android.apps.epoxy.controllers.MoviesController
import com.android.apps.model.BlockMovie
import com.android.apps.model.History
import com.android.apps.model.Movie
import com.android.apps.utils.listener.ItemMovieClickListener
import com.android.apps.views.fragments.BaseFragment
import com.android.apps.views.fragments.detail.movie.MovieDetailFragment
import io.realm.RealmResults
import io.realm.Sort

class HistoryFragment : BaseFragment<FragmentMovieDbBinding>() {

    val animesController = MoviesController(true)
    private val viewModel: HistoryViewModel by viewModels { HistoryViewModel.Factory() }

    private fun setContentView(data: RealmResults<History>) {
        // The selection is cleared on every emission, so each refreshed list starts with nothing
        // selected.
        animesController.clearAnimeSelected()
        // Entries are sorted by the date field, newest first. Every history entry must carry a
        // movie, because the !! throws on a null one.
        val mMovies = data.sort("date", Sort.DESCENDING).map { it.movie!! }
        animesController.updateMovies(mMovies)
    }

    override fun eventListener() {
        binding.toolbarRecentlyOrFavorite.setNavigationOnClickListener { parentFragmentManager.popBackStack() }
        binding.toolbarRecentlyOrFavorite.setOnMenuItemClickListener(HistoryMenuItemClickListener(this))
        animesController.setOnItemMovieClick(object : ItemMovieClickListener {
            override fun onItemClick(movie: Movie, type: BlockMovie.BlockMovieType) {
                // The detail screen is always opened with the DB block type, whatever type the
                // controller reports.
                val action = { MovieDetailFragment.navigateToMovieDetailFragment(parentFragmentManager, movie, BlockMovie.BlockMovieType.DB) }
                // With no activity the action runs directly. Otherwise it runs as the ad's
                // callback when an ad is valid to show, or at once when none is.
                activity?.let {
                    if (AdsUtils.isValidToShowAd())
                        AdsUtils.showAd(it) { action() }
                    else action()
                } ?: action()
            }
        })
    }

    override fun initialVariable() {
        binding.toolbarRecentlyOrFavorite.title = getString(R.string.text_recently)
        binding.epoxyRecentlyOrFavorite.adapter = animesController.adapter
    }

    override fun initialViewComponent() {
        binding.toolbarRecentlyOrFavorite.inflateMenu(R.menu.menu_history)
        // Every emission rebuilds the whole list through setContentView.
        viewModel.getFlowHistories().asLiveData().observe(viewLifecycleOwner) { setContentView(it) }
    }
}
