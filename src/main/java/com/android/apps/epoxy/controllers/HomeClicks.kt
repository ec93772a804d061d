package com.android.apps.epoxy.controllers

import android.view.View
import com.android.apps.model.BlockMovie
import com.android.apps.model.Movie

/** Opens the block's "see more" listing. */
class SeeMoreClick(
    private val blockMovie: BlockMovie, private val position: Int, private val block: BlockMovie, private val controller: HomeScreenController
) : View.OnClickListener {
    override fun onClick(v: View) = controller.itemClick.onSeeMoreClick(block.title, block.url)
}

/** Opens [anime] with its block's type. */
open class TrendingGridClick(
    private val anime: Movie, private val blockMovie: BlockMovie, private val position: Int, private val block: BlockMovie,
    private val controller: HomeScreenController
) : View.OnClickListener {
    override fun onClick(v: View) = controller.itemClick.onClick(anime, block.type)
}

class OngoingClick(anime: Movie, blockMovie: BlockMovie, position: Int, block: BlockMovie, controller: HomeScreenController) :
    TrendingGridClick(anime, blockMovie, position, block, controller)

class MovieGridClick(anime: Movie, blockMovie: BlockMovie, position: Int, block: BlockMovie, controller: HomeScreenController) :
    TrendingGridClick(anime, blockMovie, position, block, controller)
