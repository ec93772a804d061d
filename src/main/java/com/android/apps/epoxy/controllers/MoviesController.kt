/*
 * Shows movies as grid cells with an optional load-more footer and a long-click multi-select mode.
 * Movies are deduplicated by id at build time. The selection holds indexes into that deduplicated
 * list, and getAnimeSelected maps them back through the same deduplication. While anything is
 * selected, plain clicks toggle selection instead of reaching itemMovieClick.
 */
package com.android.apps.epoxy.controllers

import com.airbnb.epoxy.EpoxyController
import com.android.apps.epoxy.models.LoadMoreModel_
import com.android.apps.epoxy.models.MovieGridModel_
import com.android.apps.model.BlockMovie
import com.android.apps.model.Movie
import com.android.apps.utils.listener.ItemMovieClickListener

class MoviesController(private val isLongClick : Boolean) : EpoxyController() {

    private val movies : ArrayList<Movie> = arrayListOf()
    lateinit var loadMoreModel : LoadMoreModel_
    var itemMovieClick : ItemMovieClickListener? = null
    /**
     * Read only during a build, so a change shows after the next requestModelBuild.
     */
    var hasMoreToLoad = false
    var isLongClickSelect = false
    /**
     * Holds positions in the deduplicated list, not movie ids.
     */
    var moviesSelected : MutableList<Int> = arrayListOf()

    fun setOnItemMovieClick(listener: ItemMovieClickListener){
        this.itemMovieClick = listener
    }

    fun updateMovies(data: List<Movie>){
        movies.clear()
        movies.addAll(data)
        requestModelBuild()
    }

    fun addMovies(data: List<Movie>){
        movies.addAll(data)
        requestModelBuild()
    }

    override fun buildModels() {

        // Keeps the first movie for each id, so overlapping pages added by addMovies do not
        // produce duplicate model ids.
        movies.distinctBy {
            it.id
        }.forEachIndexed { pos, movie ->

            val isSelected = moviesSelected.contains(pos)

            add(
                MovieGridModel_()
                    .id(movie.id)
                    .movie(movie)
                    .movieSelected(isSelected)
                    .clickListener { _ ->
                        if (isLongClickSelect) toggleSelected(pos, isSelected)
                        else itemMovieClick?.onItemClick(movie, BlockMovie.BlockMovieType.NORMAL)
                    }
                    .apply {
                        // The listener returns true to consume the long click, so no plain click
                        // follows it.
                        if (this@MoviesController.isLongClick){
                            longClickListener { _ -> this@MoviesController.toggleSelected(pos, isSelected); true }
                        }
                    }
            )
        }

        if (hasMoreToLoad){
            add(
                LoadMoreModel_()
                    .id("loadMore")
                    .spanSizeOverride(LoadMoreSpanSize)
            )
        }
    }

    /** Selects or unselects the title at [position]; selection ends with the last one unselected. */
    private fun toggleSelected(position: Int, isSelected: Boolean) {
        // Because the list holds Ints, remove(position) removes that value rather than the element
        // at that index.
        if (isSelected) moviesSelected.remove(position) else moviesSelected.add(position)
        isLongClickSelect = moviesSelected.isNotEmpty()
        requestModelBuild()
    }

    /**
     * Does not rebuild, so selection highlights stay on screen until the next requestModelBuild.
     */
    fun clearAnimeSelected(){
        isLongClickSelect = false
        moviesSelected.clear()
    }

    fun getAnimeSelected() : List<Movie>{
       // For ids [5, 5, 7] and selection [1], the shown list is [5, 7], so the result is the movie
       // with id 7.
       return movies.distinctBy { it.id }.let { shown -> moviesSelected.map { shown[it] } }
    }

    fun isMoviesEmpty() : Boolean{
        return movies.isEmpty()
    }
}
