/*
 * Lists a title's episodes, either as single-column rows or as a five-column grid, highlighting
 * the view model's current episode, and opens the player when one is tapped. The movie is re-read
 * from RealmDB by the argument id on every access, so episodes come from the store, not from the
 * Movie passed to newInstance. Two observers redraw the list: the settings view-type flow switches
 * span count and decoration first, and the view model's history flow uses the history copy's
 * episodes. A tap can show an ad, move the highlight, register a subtitle, then navigate.
 */
package com.android.apps.views.fragments.detail.movie

import android.content.Context
import android.graphics.Typeface
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.lifecycle.asLiveData
import androidx.recyclerview.widget.GridLayoutManager
import com.android.apps.R
import com.android.apps.components.awesome_ad.AdsUtils
import com.android.apps.components.decoration.CustomItemDecoration
import com.android.apps.components.settings.SettingModule
import com.android.apps.databinding.FragmentEpisodeBinding
import com.android.apps.epoxy.models.EpisodeGridModel_
import com.android.apps.epoxy.models.EpisodeModel_
import com.android.apps.extensions.clearItemDecoration
import com.android.apps.extensions.toast
import com.android.apps.model.Episode
import com.android.apps.model.Episode.EpisodeViewType
import com.android.apps.model.Movie
import com.android.apps.realm.RealmDB
import com.android.apps.views.activities.play.PlayFragment
import com.android.apps.views.fragments.BaseFragment

class EpisodeFragment : BaseFragment<FragmentEpisodeBinding>() {

    companion object {
        /**
         * Only the title and the movie id go into the arguments, so the movie must already be in
         * RealmDB for the movie getter to resolve.
         */
        fun newInstance(title: String, data: Movie) = EpisodeFragment().also {
            it.arguments = bundleOf("title" to title, "id" to data.id)
        }
    }

    /**
     * The layout manager is kept so setViewTypeEpisode can change its span count. It is null until
     * initialViewComponent runs, and the ?. calls do nothing before that.
     */
    private var gridLayoutManager: GridLayoutManager? = null
    /** Read from the store by the id in the arguments; MovieDetailFragment saves it before the tabs. */
    private val movie: Movie? get() = RealmDB.getMovie(arguments?.getString("id").orEmpty())
    private val titleFragment get() = arguments?.getString("title").orEmpty()
    /**
     * The decorator is lazy so requireContext is called only once the fragment is attached. The
     * same instance is added in list mode and removed in grid mode.
     */
    private val decorator by lazy { CustomItemDecoration(requireContext()) }

    private val settingModule: SettingModule by lazy { SettingModule.getInstance() }
    /**
     * The factory is keyed by movie id, or an empty id if no movie is stored under the id in the
     * arguments.
     */
    private val viewModel: DetailViewModel by viewModels {
        DetailViewModel.Factory(movie?.id.orEmpty())
    }

    override val fragmentTitle: String get() = titleFragment

    override fun initialViewComponent() {
        gridLayoutManager = GridLayoutManager(requireContext(), 1)
        binding.epoxyEpisode.layoutManager = gridLayoutManager
        // With no item animator, redrawing every model to move the highlight does not animate each
        // row.
        binding.epoxyEpisode.itemAnimator = null
        // Both observers redraw the whole list, so the latest emission from either decides what is
        // shown.
        addViewTypeChange()
        addChangeRealmHistory()
    }

    private fun addChangeRealmHistory() {
        viewModel.isInHistory().asLiveData().observe(viewLifecycleOwner) {
            // Only the first history record's episodes are rendered, with the view type currently
            // saved in settings.
            it.first()?.movie?.episodes?.let { episode ->
                setViewEpisode(episode, settingModule.viewTypeEpisode)
            }
        }
    }

    private fun addViewTypeChange() {
        settingModule.getFlowViewTypeEpisode().asLiveData().observe(viewLifecycleOwner) {
            // The setting is stored as an enum name. valueOf throws IllegalArgumentException if
            // the name matches no EpisodeViewType constant.
            setViewTypeEpisode(EpisodeViewType.valueOf(it))
        }
    }

    private fun setViewEpisode(data: List<Episode>, type: EpisodeViewType) {
        binding.epoxyEpisode.setModels(data.map { episode ->
            val colorText = if (viewModel.currentEpisode == episode.index)
                R.color.colorAccent else R.color.colorBlack_70
            val typeFaceText =
                if (viewModel.currentEpisode == episode.index) Typeface.BOLD else Typeface.NORMAL
            // Each model uses the episode index as its id. List rows get the sources/download
            // listener, and every other view type gets a grid cell with a plain click listener.
            if (type == EpisodeViewType.LIST) {
                EpisodeModel_()
                    .id(episode.index)
                    .episode(episode)
                    .colorEpisode(colorText)
                    .typefaceEpisode(typeFaceText)
                    .clickListener(episodeClickListener(episode, type))
            } else {
                EpisodeGridModel_()
                    .id(episode.index)
                    .episode(episode)
                    .colorEpisode(colorText)
                    .typefaceEpisode(typeFaceText)
                    .clickListener(episodeGridClickListener(episode, type))
            }
        })
        // A negative currentEpisode scrolls to the top. For example, -1 gives position 0, while 4
        // gives position 4.
        val position = if (viewModel.currentEpisode > -1) viewModel.currentEpisode else 0
        binding.epoxyEpisode.scrollToPosition(position)
    }

    private fun setViewTypeEpisode(viewType: EpisodeViewType) {
        // For any other constant the layout is left unchanged, and setViewEpisode then builds grid
        // cells for it.
        when (viewType) {
            EpisodeViewType.LIST -> {
                gridLayoutManager?.spanCount = 1
                binding.epoxyEpisode.addItemDecoration(decorator)
            }
            EpisodeViewType.GRID -> {
                gridLayoutManager?.spanCount = 5
                binding.epoxyEpisode.clearItemDecoration()
            }
            else -> { }
        }
        // This redraws from the stored movie, not from the history copy used by
        // addChangeRealmHistory.
        movie?.episodes?.let { setViewEpisode(it, viewType) }
    }

    private fun episodeGridClickListener(
        episode: Episode,
        type: EpisodeViewType
    ) = View.OnClickListener {
        val action: () -> Unit = {
            if (((viewModel.currentEpisode * -1) - 1) != episode.index) {
                viewModel.currentEpisode = episode.index
                // movie!! throws if no movie is stored under the argument id.
                setViewEpisode(movie!!.episodes, type)
            }
            if (settingModule.subtitleIsEnable && !episode.subtitle.isNullOrEmpty()) {
                // A subtitle is added only when subtitles are enabled in settings and the episode
                // has a non-empty subtitle.
                viewModel.addSubtitle(episode.subtitle)
            }
            navigatePlayActivity(requireContext(), episode.index)
        }
        // With auto-ads on, the action runs only in showAd's callback and only if context is
        // non-null. navigatePlayActivity may then show a further ad if isValidToShowAd allows one.
        if (settingModule.isAutoShowAdsWhenPress) {
            context?.let { AdsUtils.showAd(it, false) { action.invoke() } }
        } else action.invoke()
    }

    private fun episodeClickListener(
        episode: Episode,
        viewType: EpisodeViewType
    ) = object : OnEpisodeClickListener {
        override fun onSourcesClick(source: String) {
            val action: () -> Unit = {
                if (((viewModel.currentEpisode * -1) - 1) != episode.index && viewType != EpisodeViewType.GRID) {
                    viewModel.currentEpisode = episode.index
                    setViewEpisode(movie!!.episodes, viewType)
                }
                if (settingModule.subtitleIsEnable && !episode.subtitle.isNullOrEmpty()) {
                    viewModel.addSubtitle(episode.subtitle)
                }
                navigatePlayActivity(requireContext(), episode.index)
            }
            if (settingModule.isAutoShowAdsWhenPress) {
                context?.let { AdsUtils.showAd(it, false) { action.invoke() } }
            } else action.invoke()
        }

        override fun onDownloadClick(download: String) {
            val action: () -> Unit = {
                if (((viewModel.currentEpisode * -1) - 1) != episode.index && viewType != EpisodeViewType.GRID) {
                    viewModel.currentEpisode = episode.index
                    setViewEpisode(movie!!.episodes, viewType)
                }
                if (settingModule.subtitleIsEnable && !episode.subtitle.isNullOrEmpty()) {
                    viewModel.addSubtitle(episode.subtitle)
                }
                navigatePlayActivity(requireContext(), episode.index, download)
            }
            if (settingModule.isAutoShowAdsWhenPress) {
                context?.let { AdsUtils.showAd(it, false) { action.invoke() } }
            } else action.invoke()
        }
    }

    /**
     * Plays episode [position] of this title; a non-empty [url] is played in its place.
     */
    private fun navigatePlayActivity(context: Context, position: Int, url: String = "") {
        // Any exception during navigation, including a missing movie, becomes an error toast
        // instead of a crash.
        val action = {
            try { PlayFragment.navigateToPlayActivity(parentFragmentManager, movie!!.id, position, url) }
            catch (e: Exception) { context.toast(message = R.string.text_an_error_occurred) }
        }
        // Navigation runs after the ad when one is valid to show, otherwise immediately.
        if (AdsUtils.isValidToShowAd()) AdsUtils.showAd(context) { action.invoke() }
        else action.invoke()
    }
}
