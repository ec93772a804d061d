/*
 * Epoxy models for titles. They cover a grid cell with a poster and name, tinted with the accent
 * color when selected, and a text-only row. They also include an empty load-more footer. Click and
 * long-click listeners are left out of change comparison.
 */
package com.android.apps.epoxy.models

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.airbnb.epoxy.EpoxyAttribute
import com.airbnb.epoxy.EpoxyAttribute.Option.DoNotHash
import com.airbnb.epoxy.EpoxyModel
import com.airbnb.epoxy.EpoxyModelClass
import com.android.apps.R
import com.android.apps.databinding.ItemMovieGridBinding
import com.android.apps.model.BlockMovie.BlockMovieType
import com.android.apps.model.Movie
import com.bumptech.glide.Glide

@EpoxyModelClass(layout = R.layout.item_movie_grid)
abstract class MovieGridModel : EpoxyModel<View>() {
    @EpoxyAttribute lateinit var movie: Movie
    @EpoxyAttribute @JvmField var type = BlockMovieType.NORMAL
    @EpoxyAttribute @JvmField var movieSelected = false
    @EpoxyAttribute(DoNotHash) @JvmField var clickListener: View.OnClickListener? = null
    @EpoxyAttribute(DoNotHash) @JvmField var longClickListener: View.OnLongClickListener? = null

    override fun bind(view: View) = with(ItemMovieGridBinding.bind(view)) {
        // The placeholder shows while the image loads.
        Glide.with(view).load(movie.image).placeholder(R.drawable.content_placeholder).into(image)
        name.text = movie.name
        // Color 0 is fully transparent. The color is set on every bind, so a recycled cell that
        // was once selected loses its highlight.
        root.setBackgroundColor(if (movieSelected) ContextCompat.getColor(view.context, R.color.colorAccent) else 0)
        // A null listener leaves the root without a click handler.
        root.setOnClickListener(clickListener)
        root.setOnLongClickListener(longClickListener)
    }
}

@EpoxyModelClass(layout = R.layout.item_movie_none_img)
abstract class MovieNoneIMGModel : EpoxyModel<TextView>() {
    @EpoxyAttribute lateinit var anime: Movie
    @EpoxyAttribute(DoNotHash) @JvmField var clickListener: View.OnClickListener? = null

    override fun bind(view: TextView) {
        view.text = anime.name
        view.setOnClickListener(clickListener)
    }
}

/**
 * It has no attributes and no bind, so the layout shows as it is.
 */
@EpoxyModelClass(layout = R.layout.item_load_more)
abstract class LoadMoreModel : EpoxyModel<View>()
