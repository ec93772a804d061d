/*
 * Shows the user's favorites as a movie list and opens a movie's detail screen when an item is
 * tapped. A view model exposes a flow of Realm favorites that is observed as LiveData. Each
 * emission is sorted by date with the newest first, mapped to its movies and pushed into the epoxy
 * controller whose adapter backs the list. A tap shows an ad first when AdsUtils allows one and
 * navigates in the ad's callback; otherwise it navigates at once.
 */
package com.android.apps.views.fragments.detail.favorite

import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.asLiveData

import com.android.apps.R
import com.android.apps.components.awesome_ad.AdsUtils
import com.android.apps.epoxy.controllers.MoviesController
import com.android.apps.extensions.toast
import com.android.apps.model.BlockMovie
import com.android.apps.model.Favorite
import com.android.apps.model.Movie
import com.android.apps.utils.listener.ItemMovieClickListener
import com.android.apps.views.fragments.BaseFragment
import com.android.apps.views.fragments.detail.movie.MovieDetailFragment
import com.android.apps.databinding.FragmentMovieDbBinding

import io.realm.RealmResults
import io.realm.Sort

class FavoriteFragment : BaseFragment<FragmentMovieDbBinding>() {

    private val viewModel: FavoriteViewModel by viewModels { ViewModelProvider.NewInstanceFactory() }

    private val animesController = MoviesController(false)

    override fun initialViewComponent() {
        // Observing with the fragment as owner ties the subscription to the fragment's lifecycle.
        viewModel.flowFavorites.asLiveData().observe(this, ::setContentView)
    }

    override fun eventListener() {

        binding.toolbarRecentlyOrFavorite.setNavigationOnClickListener {
            parentFragmentManager.popBackStack()
        }

        animesController.setOnItemMovieClick(object : ItemMovieClickListener {
            override fun onItemClick(movie: Movie, type: BlockMovie.BlockMovieType) {

                // Navigation is kept in a lambda so that each branch below can run the same code;
                // a failure to navigate becomes a toast instead of a crash.
                val navigateDetail = {
                    try {

                        MovieDetailFragment.navigateToMovieDetailFragment(
                            parentFragmentManager,
                            movie,
                            BlockMovie.BlockMovieType.DB
                        )

                    } catch (e: Exception) {

                        // show message can not navigate
                        context?.toast(message = R.string.text_an_error_occurred)
                    }
                }

                // With no attached activity there is no context for an ad, so the ad check is
                // skipped and navigation runs directly.
                activity?.let {

                    when (AdsUtils.isValidToShowAd()) {
                        true -> AdsUtils.showAd(context = it) { navigateDetail.invoke() }
                        false -> navigateDetail.invoke()
                    }

                } ?: run {

                    navigateDetail.invoke()
                }
            }
        })
    }

    override fun initialVariable() {
        binding.toolbarRecentlyOrFavorite.title = getString(R.string.text_favorite)

        binding.epoxyRecentlyOrFavorite.adapter = animesController.adapter
    }

    private fun setContentView(data: RealmResults<Favorite>) {

        // Descending on "date" puts a favorite saved at a later time before an earlier one. Every
        // favorite must hold a movie, or the !! throws.
        val movies = data.sort(
            "date",
            Sort.DESCENDING
        ).map { it.movie!! }

        animesController.updateMovies(movies)
    }
}
