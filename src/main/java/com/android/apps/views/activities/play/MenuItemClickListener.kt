/*
 * Handles the player toolbar. Only the list_episode item is consumed: it builds a new episode
 * sheet from the view model's store reads for the fragment's title and shows it, tagged with its
 * class name. Any other item returns false so other handlers can take it.
 */
package com.android.apps.views.activities.play

import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import com.android.apps.R

/** Episodes: opens the sheet of the title's episodes. */
class MenuItemClickListener(private val fragment: PlayFragment) : Toolbar.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem): Boolean {
        if (item.itemId != R.id.list_episode) return false
        BottomSheetEpisode().apply {
            idMovie = fragment.idMovie
            episodes = fragment.viewModel.getEpisodes(idMovie)
            // If the title has no history, this is 0, so the sheet highlights the episode with
            // index 0.
            current = fragment.viewModel.getCurrentEpisode(idMovie)
            onClickEpisode = EpisodeClickListener(this, fragment)
        }.show(fragment.childFragmentManager, BottomSheetEpisode::class.java.name)
        return true
    }
}
