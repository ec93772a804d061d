/*
 * Shows a title's episodes as a five-column grid in a bottom sheet, with the current episode drawn
 * bold in the accent colour. The caller fills idMovie, episodes, current and onClickEpisode before
 * showing the sheet, because onCreateView reads them to build the grid models.
 */
package com.android.apps.views.activities.play

import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import com.android.apps.R
import com.android.apps.databinding.BottomSheetEpisodeBinding
import com.android.apps.epoxy.models.EpisodeGridModel_
import com.android.apps.model.Episode
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/** The title's episodes; a tap hands the episode to onClickEpisode. */
class BottomSheetEpisode : BottomSheetDialogFragment() {
    interface OnClickEpisode {
        fun onClickEpisode(id: String, position: Int)
    }

    var idMovie = ""
    var episodes = listOf<Episode>()
    /**
     * With the default -1, no episode is highlighted unless one has index -1.
     */
    var current = -1
    var onClickEpisode: OnClickEpisode? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        BottomSheetEpisodeBinding.inflate(inflater, container, false).apply {
            epoxyEpisodes.layoutManager = GridLayoutManager(context, 5)
            // Each episode's index serves as its model id, as the value compared with current, and
            // as the position passed to the callback. Indexes should therefore be distinct within
            // the list.
            epoxyEpisodes.setModels(episodes.map { episode ->
                EpisodeGridModel_().id(episode.index).episode(episode)
                    .colorEpisode(if (episode.index == current) R.color.colorAccent else R.color.colorBlack_70)
                    .typefaceEpisode(if (episode.index == current) Typeface.BOLD else Typeface.NORMAL)
                    .clickListener { _ -> onClickEpisode?.onClickEpisode(idMovie, episode.index) }
            })
        }.root
}
