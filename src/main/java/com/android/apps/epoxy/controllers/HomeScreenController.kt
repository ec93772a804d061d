/*
 * Turns a list of movie blocks into the home screen's Epoxy models, and rebuilds whenever the
 * blocks, the native ad view or the ad-removal flag change. For each block in order it may first
 * add an internal ad or a native ad slot, then a header, then the block's movies. The movies go
 * either into one horizontal carousel or into separate grid cells. Every click is forwarded to
 * itemClick, so that listener must be set before the user can tap a header or a movie.
 */
package com.android.apps.epoxy.controllers

import android.content.Context
import android.view.View
import com.airbnb.epoxy.CarouselModel_
import com.airbnb.epoxy.EpoxyController
import com.android.apps.components.settings.SettingModule
import com.android.apps.epoxy.models.HeaderBlockMovieModel_
import com.android.apps.epoxy.models.InternalAdModel_
import com.android.apps.epoxy.models.MovieGridModel_
import com.android.apps.epoxy.models.MovieNoneIMGModel_
import com.android.apps.epoxy.models.NativeAdHomeScreenModel_
import com.android.apps.model.BlockMovie
import com.android.apps.model.BlockMovie.BlockMovieType
import com.android.apps.model.BlockMovie.BlockMovieType.POPULARS
import com.android.apps.model.BlockMovie.BlockMovieType.RECENT_RELEASE
import com.android.apps.model.Movie
import com.android.apps.repository.config.ConfigRepository
import com.google.android.gms.ads.nativead.NativeAd

class HomeScreenController : EpoxyController{

    private val context  : Context

    /**
     * Passed as-is into the native ad model on each build, so it may still be null when the slot
     * first appears.
     */
    private var nativeAd : View? = null
    /**
     * Nothing in this class sets this back to false, so once the ad is removed it stays out of
     * every later build.
     */
    private var isRemoveNativeAd = false
    private var location = ""
    private val blockMovies : MutableList<BlockMovie> = arrayListOf()
    /**
     * Resolved on the first build that reaches block 0, not at construction.
     */
    private val configRepository : ConfigRepository by lazy { ConfigRepository.getInstance() }
    interface OnClickAnimeGrid {
        fun onClick(anime: Movie, type: BlockMovieType)
        fun onSeeMoreClick(title: String, url: String)
    }

    /**
     * Read only inside click lambdas, so building works without it, but a click before
     * setOnClickAnimeGrid throws UninitializedPropertyAccessException.
     */
    lateinit var itemClick: OnClickAnimeGrid

    constructor(context: Context){
        this.context = context
    }

    fun setOnClickAnimeGrid(itemClick: OnClickAnimeGrid) {
        this.itemClick = itemClick
    }

    fun addContentNativeAd(nativeAd: View?){
        this.nativeAd = nativeAd
        requestModelBuild()
    }

    fun addLocation(data: String){
        this.location = data
    }

    fun removeNativeAd(){
        isRemoveNativeAd = true
        requestModelBuild()
    }

    /**
     * Copies the elements into the controller's own list, so later changes to the caller's list do
     * not affect the next build.
     */
    fun updateBlockMovies(data: List<BlockMovie>){
        blockMovies.clear()
        blockMovies.addAll(data)
        requestModelBuild()
    }

    override fun buildModels() {
        blockMovies.forEachIndexed { pos, blockMovie ->

            if (pos == 0){
                // The internal ad appears above the first header only when the repository returns
                // a non-null ad.
                configRepository.getInternalAdV2(context)?.let { internalAdV2 ->
                    add(
                        InternalAdModel_()
                            .id("internal ad v2")
                            .ad(internalAdV2)
                            .spanSizeOverride(InternalAdSpanSize)
                    )
                }
            }

            // With source "9anime" the native ad goes before block index 1, otherwise before index
            // 2, so a list too short to reach that index shows no native ad.
            if (pos == (if  (SettingModule.getInstance().source == "9anime") 1 else 2)
                && !isRemoveNativeAd){
                add(
                    NativeAdHomeScreenModel_()
                        .id("native ad")
                        .nativeAd(nativeAd)
                        .spanSizeOverride(NativeAdSpanSize)
                )
            }

            // The header id is the block index, so a header keeps its id across rebuilds only
            // while block order is unchanged.
            add(
                HeaderBlockMovieModel_()
                    .id(pos)
                    .title(blockMovie.title)
                    .seeMore(blockMovie.seeMore)
                    .spanSizeOverride(HeaderBlockSpanSize)
                    .seeMoreClick { _ -> itemClick.onSeeMoreClick(blockMovie.title, blockMovie.url) }
            )

            // The title test ignores case, so "Trending" or "TRENDING" also becomes a carousel.
            if ( blockMovie.type == RECENT_RELEASE || blockMovie.type == POPULARS
                || blockMovie.title.equals("trending",true)){
                val grids = blockMovie.movies.map { anime ->
                    MovieGridModel_()
                        .id(anime.id)
                        .movie(anime)
                        .type(blockMovie.type)
                        .clickListener { _ -> itemClick.onClick(anime, blockMovie.type) }
                }
                // 3.2 views on screen shows three cards plus part of a fourth, hinting that the
                // row scrolls.
                add(
                    CarouselModel_().apply {
                        id(blockMovie.title)
                        models(grids)
                        numViewsToShowOnScreen(3.2f)
                    }
                )
                // Ends this block here so its movies are not added again as grid cells below.
                return@forEachIndexed
            }

            // ONGOING_POPULAR movies take three spans each as full rows, while all other types
            // take one span per cell.
            blockMovie.movies.forEach { anime ->
                if (blockMovie.type == BlockMovieType.ONGOING_POPULAR){
                    add(
                        MovieNoneIMGModel_()
                            .id(anime.id)
                            .anime(anime)
                            .spanSizeOverride(MovieNoneImgSpanSize)
                            .clickListener { _ -> itemClick.onClick(anime, blockMovie.type) }
                    )

                }else{
                    add(
                        MovieGridModel_()
                            .id(anime.id)
                            .movie(anime)
                            .type(blockMovie.type)
                            .spanSizeOverride(MovieGridSpanSize)
                            .clickListener { _ -> itemClick.onClick(anime, blockMovie.type) }
                    )
                }
            }
        }
    }

    /**
     * Only triggers a rebuild; the ad argument is not stored, so the slot still shows the View
     * given to the other overload.
     */
    fun addContentNativeAd(nativeAd: NativeAd){
        requestModelBuild()
    }

}
