/*
 * Hosts the home screen: a grid list of movie blocks, a genre drawer, a search action and ad
 * slots. Setup runs through the base activity hooks, and initializeViewComponent wires the list,
 * subscribes to the view model's state flow, loads ads and checks the launch intent. Each
 * HomePageState from the view model is drawn by the private setContentView, which fills the list
 * controller and rebuilds the drawer. Screens opened from the drawer, grid, search or settings are
 * pushed onto the support fragment back stack, and back-stack changes lock or unlock the drawer.
 */
package com.android.apps.views.activities.main

import android.annotation.SuppressLint
import android.content.Intent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.asLiveData
import androidx.recyclerview.widget.GridLayoutManager
import com.android.apps.R
import com.android.apps.components.awesome_ad.AdsUtils
import com.android.apps.components.settings.SettingModule
import com.android.apps.databinding.ActivityMainBinding
import com.android.apps.epoxy.controllers.HomeScreenController
import com.android.apps.epoxy.models.GenresModel_
import com.android.apps.extensions.checkCountryCodeUser
import com.android.apps.extensions.lockClose
import com.android.apps.extensions.toast
import com.android.apps.extensions.unlock
import com.android.apps.model.BlockMovie
import com.android.apps.model.Genre
import com.android.apps.model.Movie
import com.android.apps.repository.config.ConfigRepository
import com.android.apps.repository.location.LocationRepository
import com.android.apps.utils.fragment.push
import com.android.apps.utils.listener.SimpleOnQueryTextListener
import com.android.apps.views.activities.BaseActivity
import com.android.apps.views.activities.play.PlayFragment
import com.android.apps.views.fragments.BaseFragment
import com.android.apps.views.fragments.detail.favorite.FavoriteFragment
import com.android.apps.views.fragments.detail.genre.GenreDetailFragment
import com.android.apps.views.fragments.detail.genre.GenreMovieDetailFragment
import com.android.apps.views.fragments.detail.history.HistoryFragment
import com.android.apps.views.fragments.detail.movie.MovieDetailFragment
import com.android.apps.views.fragments.search.SearchFragment
import com.android.apps.views.fragments.settings.SettingFragment
import com.android.library.force.action.ForceActions
import com.android.library.force.action.models.ForceActionModel
import com.android.library.force.action.view.ForceActionDialog
import com.apps.library.auto.notification.library.AutoNotificationManager
import com.awesome.ads.admob.AdMobProvider
import com.awesome.ads.core.AdPlayer
import com.awesome.ads.core.load
import com.awesome.ads.ironsource.IronSourceAdProvider
import com.bumptech.glide.Glide
import kotlinx.coroutines.Dispatchers

class MainActivity : BaseActivity<ActivityMainBinding>(ActivityMainBinding::inflate) {

    /**
     * The view model is built with the plain no-argument factory, so MainViewModel must have a
     * public no-argument constructor.
     */
    private val viewModel: MainViewModel by viewModels { ViewModelProvider.NewInstanceFactory() }
    private val settingModule by lazy { SettingModule.getInstance() }

    private var searchView: SearchView? = null

    private val configRepository by lazy {
        ConfigRepository.getInstance()
    }

    /**
     * One controller feeds the grid adapter, receives ad views and location data, and reports item
     * clicks; lazy so it is created on first use, after the activity exists.
     */
    private val homeController: HomeScreenController by lazy { HomeScreenController(this) }

    override fun getEnablePressAgainToExit(): Boolean {
        return true
    }

    override fun initializeViewComponent() {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        // Runs before subscribeUI so the list has its layout manager and adapter before the first
        // state arrives.
        initialEpoxyBlockMovie()
        binding.refreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.colorAccent))
        // The header image address comes from the remote config, and header index 0 is the
        // drawer's first header view.
        Glide.with(this)
            .load(configRepository.getConfig().imgHeaderLeftMenu)
            .into(binding.navLeftMenu.getHeaderView(0).findViewById<ImageView>(R.id.header_left_menu))
        Glide.with(this)
            .load(R.drawable.content_placeholder)
            .into(binding.loadingBanner)
        subscribeUI()
        loadAds()
        autoNotification()
    }

    private fun autoNotification() {
        AutoNotificationManager.updateData(
                "long_time_no_see",
                getString(R.string.text_long_time_no_see),
                getString(R.string.text_discover_and_watching_new_anime),
                "",
                "",
                -1
        )
        AutoNotificationManager.start(this)
        // The launch intent is checked once here, after the reminder notification has been
        // scheduled.
        handleIntent(intent)
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun bindSearchMenuItem(menu: Menu) {
        // The safe cast leaves searchView null if the item has no SearchView action view, and
        // every later use goes through ?. so nothing happens then.
        searchView = menu.findItem(R.id.search_anime).actionView as? SearchView
        searchView?.queryHint = getString(R.string.text_search)
        searchView?.setOnQueryTextListener(object : SimpleOnQueryTextListener() {
            override fun onQueryTextSubmit(query: String): Boolean {
                val eventUI = {
                    val fragment = SearchFragment.newInstance(query)
                    navigateToFragment(fragment, R.anim.fade_in, R.anim.fade_out)
                }

                // counterSearch starts at 1 and rises after each submit, so only the second
                // submission can show an ad. The first submit sees 1 and navigates directly, the
                // second sees 2 and shows the ad first if one is loaded, and later ones see 3 or
                // more and navigate directly.
                if (counterSearch == 2 && AdsUtils.isAdLoaded()) {
                    // Navigation waits for the ad's completion callback, so the search screen
                    // opens after the ad.
                    AdsUtils.showAd(this@MainActivity) { eventUI() }
                } else {
                    eventUI()
                }

                counterSearch += 1
                return super.onQueryTextSubmit(query)
            }
        })

        // Returning false leaves the touch unconsumed, so the list still scrolls while the search
        // box loses focus.
        binding.epoxyBlockAnime.setOnTouchListener { _, _ ->
            clearFocusSearchView()
            false
        }
    }

    private fun clearFocusSearchView() {
        if (searchView != null && searchView?.isFocusable == true) {
            searchView?.clearFocus()
            // Collapsing the action item closes the expanded search field as well as dropping
            // keyboard focus.
            binding.toolbarMain.menu.findItem(R.id.search_anime)?.collapseActionView()
        }
    }

    var counterSearch = 1
    var counterNavigateMovieDetail = 1
    private fun subscribeUI() {
        val forceActions = configRepository.getConfig().forceActions ?: emptyList()
        ForceActions.check(this, forceActions, supportFragmentManager, object : ForceActions.Companion.Callback {
            override fun continueNextAction(forceActionModel: ForceActionModel) {
            }
        })
        // The flow is collected on the IO dispatcher through LiveData, which delivers each value
        // on the main thread and only while this activity is at least started. The reference
        // points at the private setContentView that takes a HomePageState, not
        // Activity.setContentView.
        viewModel.uiState.asLiveData(Dispatchers.IO).observe(this, Observer<HomePageState>(::setContentView))
    }

    fun getFragmentInGenre(genre: Genre): BaseFragment<*> {
        // Favorite and recently watched genres open local list screens. Any other genre picks a
        // detail screen by its URL: one starting case-insensitively with a fixed site prefix gets
        // GenreDetailFragment, and anything else, including an empty URL, gets
        // GenreMovieDetailFragment.
        return when (genre.genreType) {
            Genre.GenreType.FAVORITE -> FavoriteFragment()
            Genre.GenreType.RECENTLY -> HistoryFragment()
            else -> {
                if (genre.url.startsWith("https://www.thewatchcartoononline.tv", ignoreCase = true)) {
                    GenreDetailFragment.newInstance(genre)
                } else {
                    GenreMovieDetailFragment.newInstance(genre)
                }
            }
        }
    }

    private fun handleIntent(intent: Intent) {
        // Only a link with an id query parameter is handled. If the view model finds no movie for
        // the id, nothing opens, but the data is still cleared.
        intent.data?.getQueryParameter("id")?.let { id ->
            viewModel.getMovie(id)?.let { movie ->
                MovieDetailFragment.navigateToMovieDetailFragment(supportFragmentManager, movie, BlockMovie.BlockMovieType.DB)
            }
            // Clearing the data means a later read of this intent finds no id and does not open
            // the detail screen again.
            intent.data = null
        }
    }

    private fun initialEpoxyBlockMovie() {
        // Set before the GridLayoutManager is created because the column count is read from the
        // controller; the span lookup lets a model cover one to three columns.
        homeController.spanCount = 3
        val manager = GridLayoutManager(this, homeController.spanCount).apply {
            spanSizeLookup = homeController.spanSizeLookup
        }
        binding.epoxyBlockAnime.apply {
            layoutManager = manager
            adapter = homeController.adapter
        }

        // Pull to refresh reloads the home page
        binding.refreshLayout.setOnRefreshListener {
            viewModel.reload()
        }
    }

    private fun loadAds() {
        val nativeAd = AdPlayer(
            AdMobProvider(getString(R.string.admob_native_advanced))
        ).apply {
            setOnLoadedListener {
                // A loaded native ad is inserted into the home list, and a failure removes its
                // slot so no empty placeholder stays.
                homeController.addContentNativeAd(bannerView)
            }
            setOnFailedListener {
                homeController.removeNativeAd()
            }
        }
        nativeAd.load(this)

        val banner = AdPlayer(
            AdMobProvider(getString(R.string.admob_banner)),
            IronSourceAdProvider(getString(R.string.ironsource_banner))
        ).apply {
            setOnLoadedListener {
                val bannerLayout = binding.bannerLayout
                // Old views are removed first so the container holds exactly one banner even if
                // the loaded listener fires more than once.
                bannerLayout.removeAllViews()
                bannerLayout.addView(bannerView)
            }
            setOnFailedListener {
                // On failure the whole top banner area is hidden rather than left empty.
                binding.layoutBannerTop.visibility = View.GONE
            }
        }
        banner.load(this)
    }

    fun navigateToFragment(fragment: Fragment, inAnim: Int, outAnim: Int) {
        // The given animations apply to this push, and the drawer loses focus afterwards.
        supportFragmentManager.push(fragment, inAnim, outAnim, R.id.main, true)
        binding.drawerLayout.clearFocus()
    }

    override fun onBackPressed() {
        when {
            // Back closes an open drawer first, and with an empty back stack the base activity
            // handles back.
            binding.drawerLayout.isDrawerOpen(GravityCompat.START) -> binding.drawerLayout.closeDrawers()
            supportFragmentManager.backStackEntryCount == 0 -> super.onBackPressed()
            else -> {
                val fragment: Fragment =
                    supportFragmentManager.fragments[supportFragmentManager.backStackEntryCount]
                if (fragment is MovieDetailFragment) {
                    val fragmentPlay = fragment.childFragmentManager.findFragmentByTag(PlayFragment::class.java.name)
                    // A visible movie detail screen with a player child lets the player handle
                    // back, and the back stack is left unchanged.
                    if (fragmentPlay != null && fragment.isVisible) {
                        (fragmentPlay as PlayFragment).onBack()
                        return
                    }
                }
                supportFragmentManager.popBackStack()
            }
        }
    }

    override fun eventListener() {
        binding.buttonNotification.apply {
            // The notification button starts hidden and hides itself again when clicked.
            visibility = View.GONE
            setOnClickListener {
                visibility = View.GONE
            }
        }

        binding.toolbarMain.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                binding.drawerLayout.openDrawer(GravityCompat.START)
            }
        })

        supportFragmentManager.addOnBackStackChangedListener(object : FragmentManager.OnBackStackChangedListener {
            override fun onBackStackChanged() {
                // While any screen is pushed, the drawer is locked closed and search focus is
                // cleared; back at the home screen the drawer can be swiped open again.
                if (supportFragmentManager.backStackEntryCount > 0) {
                    binding.drawerLayout.lockClose()
                    clearFocusSearchView()
                } else {
                    binding.drawerLayout.unlock()
                }
            }
        })

        homeController.setOnClickAnimeGrid(object : HomeScreenController.OnClickAnimeGrid {
            override fun onClick(anime: Movie, type: BlockMovie.BlockMovieType) {
                // A tapped grid item opens movie detail, after an ad when AdsUtils allows one,
                // otherwise at once.
                if (AdsUtils.isValidToShowAd()) {
                    AdsUtils.showAd(this@MainActivity) {
                        MovieDetailFragment.navigateToMovieDetailFragment(supportFragmentManager, anime, type)
                    }
                } else {
                    MovieDetailFragment.navigateToMovieDetailFragment(supportFragmentManager, anime, type)
                }
                counterNavigateMovieDetail += 1
            }

            override fun onSeeMoreClick(title: String, url: String) {
                // See-more builds a genre from the block's title and URL with the default genre
                // type, so getFragmentInGenre chooses the screen by URL.
                val fragment = getFragmentInGenre(Genre(title, url))
                navigateToFragment(fragment, R.anim.fade_in, R.anim.fade_out)
            }
        })
    }

    override fun initializeVariable() {
        // Makes the toolbar the action bar, so onCreateOptionsMenu inflates the search and
        // settings items into it.
        setSupportActionBar(binding.toolbarMain)
        ForceActions.initialize("apps.anime.com3", "1.2.0")
        ForceActionDialog.setColorButton(ContextCompat.getColor(this, R.color.colorAccent))
        // The supported-country flag comes from the user's country code check and is stored in the
        // settings module.
        settingModule.setSupportCountry(checkCountryCodeUser(this))

        AdsUtils.init(this)
        // Ads are set up and one preloaded here, so the isAdLoaded checks in search and grid
        // clicks can succeed later.
        AdsUtils.loadAd(this)
    }

    private fun setContentView(uiState: HomePageState) {
        when (uiState) {
            is HomePageState.FirstLoad -> {
                binding.shimmerFrameLayout.startShimmer()
            }

            is HomePageState.Loading -> {
                // Loading only shows the pull-to-refresh spinner, while the shimmer is reserved
                // for the first load.
                binding.refreshLayout.isRefreshing = true
            }

            is HomePageState.Success -> {
                binding.shimmerFrameLayout.apply {
                    stopShimmer()
                    visibility = View.GONE
                }
                binding.refreshLayout.isRefreshing = false

                // Add Location
                homeController.addLocation(LocationRepository.getInstance(this).location)
                homeController.updateBlockMovies(uiState.blockAnime)

                setupNavigationDrawer(uiState.genres)
            }

            is HomePageState.Error -> {
                binding.shimmerFrameLayout.apply {
                    stopShimmer()
                    visibility = View.GONE
                }
                binding.refreshLayout.isRefreshing = false
                // With an empty list the drawer still shows the Recently and Favorite entries.
                setupNavigationDrawer(ArrayList())
                toast(getString(R.string.text_an_error_occurred))
            }

            else -> {
            }
        }
    }

    private fun setupNavigationDrawer(listGenres: ArrayList<Genre>) {
        // Built fresh on each call, so each state replaces the drawer instead of appending. Genres
        // [B, A] with the matching source setting become [Recently, Favorite, A, B]; with any
        // other source they keep their order as [Recently, Favorite, B, A].
        val category = arrayListOf<Genre>().apply {
            if (settingModule.source == "thewatchcartoononline") {
                addAll(listGenres.sortedBy { it.title })
            } else {
                addAll(listGenres)
            }
            add(0, Genre(getString(R.string.text_recently), "", Genre.GenreType.RECENTLY))
            add(1, Genre(getString(R.string.text_favorite), "", Genre.GenreType.FAVORITE))
        }
        // Model ids are list positions, so the same genre can get a different id when the list
        // changes.
        binding.recyclerViewGenre.setModels(category.mapIndexed { index, genre ->
            GenresModel_()
                .id(index)
                .genre(genre)
                .clickListener { _ ->
                    binding.drawerLayout.closeDrawers()
                    // The drawer is closed before the genre screen is pushed.
                    navigateToFragment(getFragmentInGenre(genre), R.anim.fade_in, R.anim.fade_out)
                }
        })
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)
        // Search wiring runs after inflation because it looks up the search item in the inflated
        // menu.
        bindSearchMenuItem(menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Only the settings item is handled here, and every item, handled or not, is still
            // passed to the superclass.
            R.id.settingsFragment -> navigateToFragment(SettingFragment(), R.anim.slide_in_left, R.anim.slide_out_left)
        }

        return super.onOptionsItemSelected(item)
    }

}
