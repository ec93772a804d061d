/*
 * Shows a movie's summary, a native ad and a "continue watching" entry. newInstance puts title,
 * summary and id in the arguments. The getters and the view model factory read those arguments.
 * initialVariable draws the entry once from viewModel.anime, and the history flow observed in
 * initialViewComponent redraws it. A tap on the entry opens playback, after an ad when one is due.
 */
package com.android.apps.views.fragments.detail.movie

import android.view.View

import androidx.cardview.widget.CardView
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.lifecycle.asLiveData

import com.awesome.ads.admob.AdMobProvider
import com.awesome.ads.core.AdPlayer
import com.awesome.ads.core.load

import com.android.apps.R
import com.android.apps.components.awesome_ad.AdsUtils
import com.android.apps.components.settings.SettingModule
import com.android.apps.databinding.FragmentSummaryBinding
import com.android.apps.model.Movie
import com.android.apps.repository.config.ConfigRepository
import com.android.apps.views.activities.play.PlayFragment
import com.android.apps.views.fragments.BaseFragment

import com.bumptech.glide.Glide

class SummaryFragment : BaseFragment<FragmentSummaryBinding>() {
    override val fragmentTitle: String get() = titleFragment
    /**
     * Each getter reads the arguments on every access; a missing key gives an empty string.
     */
    private val titleFragment: String get() = arguments?.getString("title").orEmpty()
    private val summary: String get() = arguments?.getString("summary").orEmpty()
    private val idMovie: String get() = arguments?.getString("id").orEmpty()

    /**
     * The factory reads idMovie from the arguments that newInstance sets, on first access of
     * viewModel.
     */
    internal val viewModel: DetailViewModel by viewModels { DetailViewModel.Factory(idMovie) }


    /**
     * A tap does nothing unless the country is supported and viewModel.anime is non-null; when an
     * ad is due, navigation runs only in the ad's callback.
     */
    override fun eventListener() {
        binding.currentEpisode.setOnClickListener {
            if (SettingModule.getInstance().isSupportCountry) {
                viewModel.anime?.let {
                    if (AdsUtils.isValidToShowAd()) {
                        AdsUtils.showAd(requireActivity()) { PlayFragment.navigateToPlayActivity(parentFragmentManager, it.id, viewModel.currentEpisode) }
                    } else {
                        PlayFragment.navigateToPlayActivity(parentFragmentManager, it.id, viewModel.currentEpisode)
                    }
                }
            }
        }
    }

    override fun initialVariable() {
        updateViewCurrentEpisode(viewModel.anime)
    }


    override fun initialViewComponent() {
        // An empty summary, including a missing argument, shows "N/A".
        if (summary.isEmpty()) binding.contentSummary.text = "N/A"
        else binding.contentSummary.text = summary

        Glide.with(this)
            .load(R.drawable.big_placeholder)
            .into(binding.loadingNative)

        addChangeRealmHistory()
        loadAds()
    }

    private fun addChangeRealmHistory() {
        // Bound to viewLifecycleOwner so updates stop with the view; each emission redraws the
        // entry from the first element's movie.
        viewModel.isInHistory().asLiveData().observe(viewLifecycleOwner) {
            updateViewCurrentEpisode(it.first()?.movie)
        }
    }

    private fun loadAds() {
        // With no context attached, no ad is requested and the card keeps its layout.
        context?.let {
            val nativeAd = AdPlayer(AdMobProvider(getString(R.string.admob_native_advanced)))

            nativeAd.setOnLoadedListener {
                // Clearing first keeps a repeated load from stacking several ad views.
                binding.nativeLayoutDetailScreen.removeAllViews()
                binding.nativeLayoutDetailScreen.addView(nativeAd.bannerView) }
            // Hide the whole ad card when no native ad could be loaded
            nativeAd.setOnFailedListener { binding.nativeLayoutDetailScreen.parent.let {
                (it as CardView).visibility = View.GONE
            } }

            nativeAd.load(it)
        }
    }


    /**
     * The entry is shown only when currentEpisode is not -1 and within range, testing is not 2,
     * the country is supported and the title is non-empty. For example, index 3 with 3 episodes
     * fails because 3 < 3 is false. Failing any check leaves visibility unchanged and never hides
     * the entry.
     */
    private fun updateViewCurrentEpisode(data: Movie?) {
        if (data != null) {
            val currentEpisode = viewModel.currentEpisode
            if (currentEpisode != -1 && currentEpisode < data.episodes.size && ConfigRepository.getInstance().getConfig().testing != 2 && SettingModule.getInstance().isSupportCountry) {
                val nextEpisodeTitle = data.episodes[currentEpisode].title

                if (!nextEpisodeTitle.isNullOrEmpty()) {
                    binding.viewRecentlyPlay.visibility = View.VISIBLE
                    binding.currentEpisode.text = nextEpisodeTitle
                }
            }
        }
    }

    companion object {
        fun newInstance(title: String, summary: String, id: String): SummaryFragment {
            val fragment = SummaryFragment()
            // These keys must match the keys the getters read.
            fragment.arguments = bundleOf("title" to title, "summary" to summary, "id" to id)
            return fragment
        }
    }

}
