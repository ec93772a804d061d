/*
 * Lists one genre's titles in a three-column grid. The genre arrives in the arguments under
 * "genre", set by newInstance. Its url is the key from which the factory builds the view model.
 * The observer passes only the data of a Success page to the controller. Any other state except
 * FirstLoad, including Error, hides the shimmer. Tapping a title opens its detail in the parent
 * fragment manager.
 */
package com.android.apps.views.fragments.detail.genre

import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.lifecycle.asLiveData
import androidx.recyclerview.widget.GridLayoutManager
import com.android.apps.databinding.FragmentGenreMovieDetailBinding
import com.android.apps.epoxy.controllers.MoviesController
import com.android.apps.model.BlockMovie
import com.android.apps.model.Genre
import com.android.apps.model.Movie
import com.android.apps.utils.listener.ItemMovieClickListener
import com.android.apps.views.fragments.BaseFragment
import com.android.apps.views.fragments.detail.movie.MovieDetailFragment

/** A genre of the other source, whose listing is one page. */
class GenreDetailFragment : BaseFragment<FragmentGenreMovieDetailBinding>() {
    /**
     * The getter re-reads the arguments on every access. It yields null when they lack a genre,
     * and the factory then gets an empty url.
     */
    private val genre: Genre? get() = arguments?.getSerializable("genre") as Genre?
    private val viewModel by viewModels<GenreDetailViewModel> { GenreDetailViewModel.Factory(genre?.url.orEmpty()) }
    /**
     * The false argument means grid items have no long-click listener, as ListingTest checks, so
     * titles cannot be selected here.
     */
    private val moviesController = MoviesController(false)

    companion object {
        fun newInstance(data: Genre) = GenreDetailFragment().apply { arguments = bundleOf("genre" to data) }
    }

    override fun initialViewComponent() {
        binding.toolbarGenreMovieDetail.title = genre?.title
        binding.layoutBannerTop.visibility = View.GONE
        binding.epoxyGenreMovieDetail.layoutManager = GridLayoutManager(context, 3)
        binding.epoxyGenreMovieDetail.adapter = moviesController.adapter
        // Observing through viewLifecycleOwner stops delivery when the view is destroyed, so the
        // binding is never touched after that.
        viewModel.uiState.asLiveData().observe(viewLifecycleOwner) {
            if (it is GenreDetailState.Success) moviesController.updateMovies(it.data.movies)
            if (it !is GenreDetailState.FirstLoad) binding.shimmerFrameLayout.visibility = View.GONE
        }
    }

    override fun eventListener() {
        binding.toolbarGenreMovieDetail.setNavigationOnClickListener { parentFragmentManager.popBackStack() }
        moviesController.setOnItemMovieClick(object : ItemMovieClickListener {
            override fun onItemClick(movie: Movie, type: BlockMovie.BlockMovieType) =
                MovieDetailFragment.navigateToMovieDetailFragment(parentFragmentManager, movie, type)
        })
    }
}
