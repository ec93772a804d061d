/*
 * Shows a paged three-column grid of movies for the genre passed in the arguments, with a banner
 * ad on top and an optional interstitial before a movie opens. The view model's uiState flow is
 * observed as LiveData, and each state goes through setContentView, which drives the shimmer
 * placeholder, the MoviesController list and nextPage. Scrolling near the end asks for nextPage
 * only once a Success or LoadMoreSuccess has set it. gridLayoutManager is lateinit and is set in
 * initialVariable, so that must run before eventListener builds the scroll listener.
 */
package com.android.apps.views.fragments.detail.genre

import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.lifecycle.asLiveData
import androidx.recyclerview.widget.GridLayoutManager
import com.android.apps.R
import com.android.apps.components.awesome_ad.AdsUtils
import com.android.apps.components.recyclerview.EndlessRecyclerViewScrollListener
import com.android.apps.databinding.FragmentGenreMovieDetailBinding
import com.android.apps.epoxy.controllers.MoviesController
import com.android.apps.model.BlockMovie
import com.android.apps.model.Genre
import com.android.apps.model.Movie
import com.android.apps.parser.Anime9Parser
import com.android.apps.utils.listener.ItemMovieClickListener
import com.android.apps.views.fragments.BaseFragment
import com.android.apps.views.fragments.detail.movie.MovieDetailFragment
import com.awesome.ads.admob.AdMobProvider
import com.awesome.ads.core.AdPlayer
import com.awesome.ads.core.load
import com.awesome.ads.ironsource.IronSourceAdProvider
import com.bumptech.glide.Glide
import kotlinx.coroutines.Dispatchers

class GenreMovieDetailFragment : BaseFragment<FragmentGenreMovieDetailBinding>() {
    /**
     * The arguments are read again on every access. The result is null with no arguments or no
     * "genre" entry, and a value of another type would throw on the cast.
     */
    private val genre: Genre? get() = arguments?.getSerializable("genre") as Genre?
    private val viewModel by viewModels<GenreDetailViewModel> {
        // The factory reads genre from the arguments when viewModel is first used; a null genre
        // passes an empty url.
        GenreDetailViewModel.Factory(genre?.url.orEmpty())
    }
    private lateinit var gridLayoutManager: GridLayoutManager
    /**
     * An empty string means no further page is known, and onLoadMore sends no request while it
     * stays empty.
     */
    private var nextPage = ""
    /**
     * One controller supplies the adapter and the span lookup and also takes every list update.
     */
    private val moviesController: MoviesController by lazy { MoviesController(false) }

    companion object {
        /**
         * Stores the genre under the same "genre" key that the genre getter reads.
         */
        fun newInstance(data: Genre): GenreMovieDetailFragment {
            return GenreMovieDetailFragment().apply {
                arguments = bundleOf("genre" to data)
            }
        }
    }


    /**
     * Unlike showLoadMore, this does not request a model build itself.
     */
    private fun hideLoadMore() {
        moviesController.apply {
            hasMoreToLoad = false
        }
    }

    /**
     * The banner view goes into bannerLayout only after a successful load, and any previous view
     * is removed first.
     */
    private fun loadAds() {
        AdPlayer(
            AdMobProvider(getString(R.string.admob_banner)),
            IronSourceAdProvider(getString(R.string.ironsource_banner))
        ).apply {
            setOnLoadedListener {
                binding.apply {
                    bannerLayout.removeAllViews()
                    bannerLayout.addView(bannerView)
                }
            }
            // Hide the top banner area when no ad could be loaded
            setOnFailedListener {
                binding.layoutBannerTop.visibility = View.GONE
            }
            load(requireContext())
        }


    }

    /**
     * Success replaces the list, while LoadMoreSuccess appends to it. Any other state hides the
     * shimmer and the footer but leaves nextPage unchanged, so a later scroll asks for the same
     * page again. For example, if the first Success gives nextPage "p2", scrolling requests "p2".
     * A LoadMoreSuccess with an empty nextPage then stops paging.
     */
    private fun setContentView(uiState: GenreDetailState) {
        when (uiState) {
            is GenreDetailState.LoadMoreSuccess -> {
                hideLoadMore()
                nextPage = uiState.data.nextPage
                moviesController.addMovies(uiState.data.movies)
            }

            is GenreDetailState.Success -> {
                binding.shimmerFrameLayout.apply {
                    stopShimmer()
                    visibility = View.GONE
                }
                nextPage = uiState.data.nextPage
                moviesController.updateMovies(uiState.data.movies)
            }

            is GenreDetailState.FirstLoad -> {
                binding.shimmerFrameLayout.startShimmer()
            }

            else -> {
                binding.shimmerFrameLayout.apply {
                    stopShimmer()
                    visibility = View.GONE
                }
                hideLoadMore()
            }
        }
    }

    private fun showLoadMore() {
        moviesController.apply {
            hasMoreToLoad = true
            requestModelBuild()
        }
    }

    private fun subscribeUI() {
        // The flow is collected on Dispatchers.IO, but observers are called on the main thread.
        // The observation stops when the view lifecycle ends.
        viewModel.uiState.asLiveData(Dispatchers.IO).observe(viewLifecycleOwner) {
            setContentView(it)
        }
    }

    override fun initialVariable() {
        gridLayoutManager = GridLayoutManager(context, 3)
        binding.epoxyGenreMovieDetail.apply {
            layoutManager = gridLayoutManager
            // Lets the controller decide how many of the three columns each model spans.
            gridLayoutManager.spanSizeLookup = moviesController.spanSizeLookup
            adapter = moviesController.adapter
        }
    }

    override fun initialViewComponent() {
        binding.toolbarGenreMovieDetail.apply {
            title = genre?.title
        }

        Glide.with(this).load(R.drawable.content_placeholder)
            .into(binding.loadingBanner)
        subscribeUI()
        loadAds()
    }

    override fun eventListener() {
        binding.apply {
            val endlessListener =
                object : EndlessRecyclerViewScrollListener(gridLayoutManager) {
                    // The page number passed in is ignored, and paging follows nextPage instead.
                    override fun onLoadMore(page: Int) {
                        if (nextPage.isNotEmpty()) {
                            showLoadMore()
                            viewModel.loadMoreMovies(nextPage)
                        }
                    }

                }
            epoxyGenreMovieDetail.addOnScrollListener(endlessListener)

            toolbarGenreMovieDetail.setNavigationOnClickListener {
                parentFragmentManager.popBackStack()
            }

        }
        // A local function keeps the navigation the same whether an ad is shown or not.
        moviesController.itemMovieClick = object : ItemMovieClickListener {
            override fun onItemClick(movie: Movie, type: BlockMovie.BlockMovieType) {
                fun navigateMovieDetailFragment() {
                    MovieDetailFragment.navigateToMovieDetailFragment(parentFragmentManager, movie, type)
                }
                // Show an interstitial first when allowed, then navigate
                activity?.let { itActivity ->
                    if (AdsUtils.isValidToShowAd()) {
                        AdsUtils.showAd(itActivity) { navigateMovieDetailFragment() }
                    } else {
                        navigateMovieDetailFragment()
                    }
                } ?: run {
                    // With no activity attached, no ad can be shown, so it navigates directly.
                    navigateMovieDetailFragment()
                }
            }

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Reset the shared parser paging for the next genre listing
        Anime9Parser.page = 1
    }
}
