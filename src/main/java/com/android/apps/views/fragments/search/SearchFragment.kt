/*
 * Shows search results for a term passed in through newInstance, laid out as a three-column grid
 * driven by MoviesController. initialViewComponent sets up the grid and starts observing the view
 * model's state. updateByUIState then turns each state into shimmer, result or error views and
 * remembers the next page token. eventListener adds endless scrolling that requests that page, and
 * item taps that open movie details, sometimes after an ad. eventListener reads gridLayoutManager,
 * so initialViewComponent must run first or the lateinit access throws.
 */
package com.android.apps.views.fragments.search

import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.lifecycle.asLiveData
import androidx.recyclerview.widget.GridLayoutManager
import com.android.apps.R
import com.android.apps.components.awesome_ad.AdsUtils
import com.android.apps.components.recyclerview.EndlessRecyclerViewScrollListener
import com.android.apps.databinding.FragmentSearchBinding
import com.android.apps.epoxy.controllers.MoviesController
import com.android.apps.extensions.toast
import com.android.apps.model.BlockMovie
import com.android.apps.model.Movie
import com.android.apps.utils.listener.ItemMovieClickListener
import com.android.apps.views.fragments.BaseFragment
import com.android.apps.views.fragments.detail.movie.MovieDetailFragment
import kotlinx.coroutines.Dispatchers

class SearchFragment : BaseFragment<FragmentSearchBinding>() {
  companion object {
    fun newInstance(searchString: String): SearchFragment {
      // The search term goes in the fragment arguments, so a recreated fragment keeps it.
      return SearchFragment().also { it.arguments = bundleOf("search" to searchString) }
    }
  }

  private lateinit var gridLayoutManager: GridLayoutManager
  private val moviesController: MoviesController = MoviesController(isLongClick = false)
  /**
   * The factory is lazy and reads searchString on first access, which is subscribeUI, so it sees
   * the value newInstance put in the arguments.
   */
  private val viewModel: SearchViewModel by viewModels {
    SearchViewModel.Factory(searchString)
  }

  private val searchString: String get() = arguments?.getString("search").orEmpty()
  /**
   * Token of the next result page. While it is empty, load-more is blocked until a Success or
   * LoadMoreSuccess state supplies a token.
   */
  private var nextPage: String = ""

  private fun hideLoadMore() {
    moviesController.hasMoreToLoad = false
  }

  private fun showLoadMore() {
    // Setting the flag alone does not change the list; the rebuild lets the controller reflect the
    // new flag.
    moviesController.hasMoreToLoad = true
    moviesController.requestModelBuild()
  }

  private fun subscribeUI() {
    // Observation is tied to the view lifecycle, so state updates stop reaching the binding once
    // the view is destroyed.
    viewModel.uiState
      .asLiveData(context = Dispatchers.Main)
      .observe(viewLifecycleOwner) { updateByUIState(it) }
  }

  private fun updateByUIState(uiState: SearchViewState) {
    when(uiState) {
      is SearchViewState.FirstLoad -> {
        binding.shimmerFrameLayout.startShimmer()
      }
      is SearchViewState.Success -> {
        binding.shimmerFrameLayout.run {
          stopShimmer()
          visibility = View.GONE
        }
        nextPage = uiState.data.nextPage
        moviesController.updateMovies(uiState.data.movies)

        // The no-result label appears only when this page is empty and the controller holds no
        // earlier movies either.
        if (uiState.data.movies.isNullOrEmpty() && moviesController.isMoviesEmpty()) {
          binding.noResult.visibility = View.VISIBLE
        }
      }
      is SearchViewState.Error -> {
        binding.shimmerFrameLayout.run {
          stopShimmer()
          visibility = View.GONE
        }
        hideLoadMore()
      }
      is SearchViewState.LoadMoreSuccess -> {
        hideLoadMore()
        nextPage = uiState.data.nextPage
        moviesController.addMovies(uiState.data.movies)
      }
    }
  }

  override fun initialViewComponent() {
    binding.toolbarSearchFragment.title = searchString

    // Each row has three spans, and the controller's spanSizeLookup decides how many spans each
    // item takes.
    gridLayoutManager = GridLayoutManager(context, 3)

    binding.epoxyMoviesSearch.run {
      layoutManager = gridLayoutManager
      gridLayoutManager.spanSizeLookup = moviesController.spanSizeLookup
      adapter = moviesController.adapter
    }

    subscribeUI()
  }

  override fun eventListener() {
    binding.toolbarSearchFragment.setNavigationOnClickListener {
      parentFragmentManager.popBackStack()
    }

    val scrollListener: EndlessRecyclerViewScrollListener =
      object : EndlessRecyclerViewScrollListener(gridLayoutManager) {
        override fun onLoadMore(page: Int) {
          // An empty token means no next page is known, so reaching the end of the list then does
          // nothing.
          if (nextPage.isNotEmpty()) {
            showLoadMore()

            viewModel.loadMoreMovies(nextPage)
          }
        }
      }

    binding.epoxyMoviesSearch.addOnScrollListener(scrollListener)

    moviesController.setOnItemMovieClick(object : ItemMovieClickListener {
      override fun onItemClick(movie: Movie, type: BlockMovie.BlockMovieType) {
        // Yields null only when navigation failed and no context was available for the toast
        fun navigateMovieDetail(): Unit? = try {
          MovieDetailFragment.navigateToMovieDetailFragment(parentFragmentManager, movie, type)
        } catch (e: Exception) {
          context?.toast(message = R.string.text_an_error_occurred)
        }

        // If there is an activity and an ad is allowed, navigation waits for the ad callback.
        // Otherwise, including when the fragment has no activity, it navigates right away.
        this@SearchFragment.activity?.let { activity ->
          if (AdsUtils.isValidToShowAd()) {
            AdsUtils.showAd(activity) {
              navigateMovieDetail()
            }
          } else {
            navigateMovieDetail()
          }
        } ?: navigateMovieDetail()
      }
    })
  }
}
