/*
 * Plays one movie or episode in a WebView inside the detail container, using the id, position and
 * url arguments read in onCreate. initialViewComponent picks the url: a passed url plays directly,
 * and otherwise the stored current episode supplies it, fetched asynchronously when only an
 * episode id is known. setupWebPlay then creates the WebView and loads the url. Page callbacks
 * inject a cleanup script for each source, hide the loading layer and start the relax timer.
 * observeTime matches that timer against configured minutes to pause playback behind a relax
 * dialog. Back presses walk WebView history first, then need a second press within two seconds to
 * leave.
 */
package com.android.apps.views.activities.play

import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.asLiveData
import com.android.apps.R
import com.android.apps.components.awesome_ad.AdsUtils
import com.android.apps.components.webview.AdblockWebViewPlayMovie
import com.android.apps.components.webview.ChromeClient
import com.android.apps.components.webview.WebViewPlayMovie
import com.android.apps.databinding.FragmentPlayBinding
import com.android.apps.extensions.hideSystemUI
import com.android.apps.extensions.showStatusBar
import com.android.apps.extensions.toast
import com.android.apps.model.Episode
import com.android.apps.repository.config.ConfigRepository
import com.android.apps.utils.fragment.push
import com.android.apps.utils.fragment.remove
import com.android.apps.utils.fragment.replace
import com.android.apps.utils.listener.OnWebClientChangeStateListener
import com.android.apps.views.fragments.BaseFragment
import com.android.apps.views.fragments.time_to_relax.TimeToRelaxFragment
import com.bumptech.glide.Glide
import com.awesome.ads.admob.AdMobProvider
import com.awesome.ads.core.AdPlayer
import com.awesome.ads.core.load
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.Dispatchers
import java.util.concurrent.TimeUnit

@SuppressLint("SourceLockedOrientationActivity")
class PlayFragment : BaseFragment<FragmentPlayBinding>(), OnWebClientChangeStateListener {

    /**
     * Episode index from the position argument, saved to the view model in initialVariable.
     */
    private var currentEpisode: Int = 0
    /**
     * Empty when the id argument is absent, and every view model lookup then receives that empty
     * id.
     */
    var idMovie: String = ""
    /**
     * Empty until set from the url argument or the chosen episode; an empty value at setupWebPlay
     * loads the bundled error page.
     */
    private var urlMovie: String = ""
    /**
     * Created in initialWebPlay, so onBack, observeTime and the page callbacks rely on
     * setupWebPlay having run first.
     */
    private lateinit var webViewPlayAnime: WebView
    private var titleMovie: String = ""
    private lateinit var chromeClient: ChromeClient
    /**
     * Two-second timer started by a first back press; while it is still live, a second press
     * exits.
     */
    private var disposableBackPressed: Disposable?=null
    val viewModel: PlayViewModel by viewModels { ViewModelProvider.NewInstanceFactory() }
    private var screenOrientation = 1
    val configRepository: ConfigRepository by lazy { ConfigRepository.getInstance() }
    /**
     * Checked and then cleared in onResume, so each time it is set it takes effect once.
     */
    var isDismissAd = false


    companion object {
        /**
         * Uses push instead of replace on the detail container; neither companion helper adds a
         * back stack entry.
         */
        fun navigateToPlayActivity(frm: FragmentManager, id: String, position: Int, url: String = "") {
            frm.push(newInstance(id, position,url), containerId = R.id.detail, addToBackStack = false)
        }

        /**
         * A missing url defaults to empty, which sends initialViewComponent through the stored
         * episode list instead.
         */
        fun newInstance(id: String, position: Int, url: String = ""): PlayFragment {
            val playFragment = PlayFragment()
            playFragment.arguments = bundleOf("id" to id, "position" to position, "url" to url)
            return playFragment
        }

        fun replacePlayActivity(frm: FragmentManager, id: String, position: Int, url: String = "") {
            frm.replace(newInstance(id, position,url), containerId = R.id.detail, addToBackStack = false)
        }
    }

    /**
     * Chains two view model calls, the movie url and then the episode url built from it, collected
     * on the IO dispatcher; each emitted url is stored and the player is built from it.
     */
    private fun getUrlEpisode(episode: Episode) {
        viewModel.getUrlMovie(idMovie).let { urlMovieTmp ->
            viewModel.getUrlEpisode(episode.id, urlMovieTmp)
                .asLiveData(Dispatchers.IO)
                .observe(this) { url ->
                    urlMovie = url
                    setupWebPlay()
                }
        }
    }

    private fun initialWebPlay() {
        // These sources get the plain player; every other source uses the ad-blocking one.
        if (!(urlMovie.contains("https://www.thewatchcartoononline.tv") || urlMovie.contains("https://www.wcostream.com"))) {
            webViewPlayAnime = AdblockWebViewPlayMovie(requireContext())
            (webViewPlayAnime as AdblockWebViewPlayMovie).setOnWebViewChangeStateListener(this)
        } else {
            webViewPlayAnime = WebViewPlayMovie(requireContext())
            (webViewPlayAnime as WebViewPlayMovie).setOnWebViewChangeStateListener(this)
        }

        // Inserted at index 0, ahead of the layout's existing children, and kept hidden.
        binding.contentLayout.addView(webViewPlayAnime, 0)
        webViewPlayAnime.visibility = View.GONE
    }

    /**
     * For each elapsed time: if it is a configured relax minute and an ad is ready, the timer
     * stops, the WebView pauses and a relax dialog opens. If no ad is loaded, one is requested
     * instead. A null or empty minute list does nothing.
     */
    private fun observeTime() {
        viewModel.time
            .asLiveData(Dispatchers.IO)
            .observe(this) {
                val listMinute = configRepository.getConfig().minuteToRelax
                if (!listMinute.isNullOrEmpty()) {
                    if (listMinute.contains(it) && AdsUtils.isAdLoaded()) {
                        viewModel.cancelTimer()
                        webViewPlayAnime.onPause()
                        with(TimeToRelaxFragment()) {
                            isCancelable = false
                            // Because isCancelable is false, only this listener closes the dialog;
                            // it also resumes the WebView and restarts the count.
                            setDismissListener {
                                dismiss()
                                webViewPlayAnime.onResume()
                                this@PlayFragment.viewModel.countTimeToRelax()
                            }
                            show(this@PlayFragment.childFragmentManager, TimeToRelaxFragment::class.java.name)
                        }
                    } else if (!AdsUtils.isAdLoaded()) {
                        context?.let { ctx ->
                            AdsUtils.loadAd(ctx)
                        }
                    }
                }
            }
    }

    /**
     * Returns early when detached; otherwise it shows a placeholder and starts loading a native
     * ad.
     */
    private fun setupNativeAdWhenLoading() {
        context ?: return
        Glide.with(this).load(R.drawable.big_placeholder).into(binding.placeHolder)
        val nativeAd = AdPlayer(AdMobProvider(getString(R.string.admob_native_advanced)))
        nativeAd.setOnLoadedListener {
            // A loaded ad view replaces the ad layout's children; if the context is gone by then,
            // the layout is hidden instead, as it is on failure.
            context?.let { ctx ->
                binding.layoutNativeAd.removeAllViews()
                val view = nativeAd.bannerView
                view?.setBackgroundColor(
                    ContextCompat.getColor(
                        ctx,
                        R.color.colorGreyAlpha
                    )
                )
                binding.layoutNativeAd.addView(view)
            } ?: run {
                binding.layoutNativeAd.visibility = View.GONE
            }
        }
        nativeAd.setOnFailedListener {
            binding.layoutNativeAd.visibility = View.GONE
        }
        nativeAd.load(requireContext())
    }

    private fun setupWebPlay() {
        initialWebPlay()
        if (urlMovie.isEmpty()) {
            webViewPlayAnime.loadUrl("file:///android_asset/error404.html")
        } else {
            webViewPlayAnime.loadUrl(urlMovie)
            activity?.let {
                // The chrome client writes full-screen orientation changes into screenOrientation,
                // and onBack asks it to leave full screen.
                chromeClient = ChromeClient(it, ChromeClient.OnScreenOrientationChange { value ->
                    screenOrientation = value
                })
                webViewPlayAnime.webChromeClient = chromeClient
            }
        }
    }

    override fun eventListener() {
        binding.toolbarPlay.setNavigationOnClickListener {
            activity?.onBackPressed()
        }
        // The root view takes focus so its key listener receives the hardware back key. Handling
        // only ACTION_DOWN keeps the matching ACTION_UP from calling onBack a second time.
        view?.isFocusableInTouchMode = true
        view?.requestFocus()
        view?.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (event.action == KeyEvent.ACTION_DOWN) {
                    onBack()
                    return@setOnKeyListener true
                }
            }
            false
        }
        binding.toolbarPlay.setOnMenuItemClickListener(MenuItemClickListener(this))
    }

    override fun initialVariable() {
        // Stores the argument's episode index as the movie's current episode, which
        // initialViewComponent reads back through getCurrentEpisode.
        viewModel.updateCurrentEpisode(idMovie,currentEpisode)
        setupNativeAdWhenLoading()
    }

    override fun initialViewComponent() {
        if (urlMovie.isNotEmpty()) {
            titleMovie = viewModel.getNameMovie(idMovie)
        } else {
            // Without a passed url, the menu is inflated and the current episode supplies the url
            // and the title.
            binding.toolbarPlay.inflateMenu(R.menu.menu_play)
            val currentEpisode = viewModel.getCurrentEpisode(idMovie)
            val episode =
                viewModel.getEpisodes(idMovie).getOrNull(currentEpisode)
            if (episode != null) {
                // An episode with an id but no url is resolved asynchronously. The early return
                // skips the rest of this method, and getUrlEpisode builds the player once the url
                // arrives.
                if (episode.url.isEmpty() && episode.id.isNotEmpty()) {
                    binding.toolbarPlay.title = episode.title
                    getUrlEpisode(episode)
                    return
                }
                urlMovie = episode.url
                titleMovie = episode.title
            }
        }
        binding.toolbarPlay.title = titleMovie
        setupWebPlay()
        observeTime()
    }

    fun onBack() {
        // Goes back inside the WebView only when it has history and the current page is not the
        // movie url; a null current url counts as the movie page.
        if (webViewPlayAnime.canGoBack() && webViewPlayAnime.url?.contains(urlMovie) == false
        ) {
            webViewPlayAnime.goBack()
        } else {
            // Example: a first press shows a toast and starts the 2000 ms timer. A second press
            // before it ends disposes it and removes the fragment, while a later press starts
            // over.
            if (disposableBackPressed == null || disposableBackPressed?.isDisposed == true) {
                context?.toast(message = R.string.text_press_back_again_to_exit)
                disposableBackPressed =
                    Observable.timer(2000, TimeUnit.MILLISECONDS)
                        .subscribe()
            } else {
                disposableBackPressed?.dispose()
                // In landscape the chrome client's custom view is hidden before the fragment is
                // removed.
                if (activity?.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    chromeClient.onHideCustomView()
                }
                parentFragmentManager.remove(this)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments leave id and url empty and position 0.
        arguments?.run { idMovie = getString("id").orEmpty(); currentEpisode = getInt("position"); urlMovie = getString("url").orEmpty() }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the relax timer and, if the activity was left in landscape, restores portrait and
        // the status bar.
        viewModel.cancelTimer()
        if (activity?.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            activity?.showStatusBar()
        }
    }

    override fun onLoadResource() {
        with(urlMovie) {
            if (startsWith("https://9anime.to", true)) {

            }
        }
    }

    override fun onPageError() {
        // Only the progress indicator is hidden on error; the loading layout stays visible.
        binding.progressLoading.visibility = View.GONE
    }

    override fun onPageFinished() {
        // After a page load, the cleanup script stored in config under the source's key runs as a
        // javascript: url. The first matching branch wins, and other urls get no script.
        with(urlMovie) {
            when {
                startsWith("https://www5.f2movies.to", true) -> {
                    webViewPlayAnime.loadUrl(
                        "javascript:" +
                                "{${configRepository.getRemoveScriptBySource("f2movies")}}"
                    )
                }
                // Same pair of sources that initialWebPlay gives the plain WebView.
                contains("https://www.thewatchcartoononline.tv") || contains("https://www.wcostream.com") -> {
                    webViewPlayAnime.loadUrl(
                        "javascript:" +
                                "{${configRepository.getRemoveScriptBySource("thewatchcartoononline")}}"
                    )
                }
                startsWith("https://9anime.to", true) -> {
                    webViewPlayAnime.loadUrl(
                        "javascript:" +
                                "{${configRepository.getRemoveScriptBySource("9anime")}}"
                    )
                }
            }
        }

        val handler = Handler(Looper.getMainLooper())
        // Hides the loading layer one second later on the main thread, then starts the relax
        // count.
        handler.postDelayed({
            binding.layoutLoading.visibility = View.GONE
        }, 1000)
        viewModel.countTimeToRelax()
    }

    override fun onResume() {
        super.onResume()
        // A pending isDismissAd for this one source forces landscape with hidden system UI; the
        // flag is cleared either way.
        if (isDismissAd && this.urlMovie.contains("https://www5.f2movies.to")) {
            activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            activity?.hideSystemUI()
        }
        isDismissAd = false
    }
}
