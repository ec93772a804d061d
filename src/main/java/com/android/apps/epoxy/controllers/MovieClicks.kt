package com.android.apps.epoxy.controllers

import android.view.View
import com.android.apps.model.BlockMovie
import com.android.apps.model.Movie

/** Selects or unselects the title at [position]; selection ends with the last one unselected. */
private fun MoviesController.toggle(position: Int, isSelected: Boolean) {
    if (isSelected) moviesSelected.remove(position) else moviesSelected.add(position)
    isLongClickSelect = moviesSelected.isNotEmpty()
    requestModelBuild()
}

/** Opens the title, or while selecting, toggles it. */
class MovieClickListener(
    private val movie: Movie, private val isSelected: Boolean, private val position: Int, private val controller: MoviesController
) : View.OnClickListener {
    override fun onClick(v: View) {
        if (controller.isLongClickSelect) controller.toggle(position, isSelected)
        else controller.itemMovieClick?.onItemClick(movie, BlockMovie.BlockMovieType.NORMAL)
    }
}

/** Starts selecting with this title. */
class MovieLongClickListener(
    private val movie: Movie, private val isSelected: Boolean, private val position: Int, private val controller: MoviesController
) : View.OnLongClickListener {
    override fun onLongClick(v: View): Boolean {
        controller.toggle(position, isSelected)
        return true
    }
}
