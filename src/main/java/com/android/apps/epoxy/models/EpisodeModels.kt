/*
 * Two Epoxy models bind an Episode either as a list row or as a grid cell, sharing a helper that
 * sets text color and typeface. Listener attributes are marked DoNotHash, which keeps them out of
 * Epoxy's change comparison, so a new listener instance alone does not count as a change.
 */
package com.android.apps.epoxy.models

import android.graphics.Typeface
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.airbnb.epoxy.EpoxyAttribute
import com.airbnb.epoxy.EpoxyAttribute.Option.DoNotHash
import com.airbnb.epoxy.EpoxyModel
import com.airbnb.epoxy.EpoxyModelClass
import com.android.apps.R
import com.android.apps.databinding.ItemEpisodeBinding
import com.android.apps.model.Episode
import com.android.apps.views.fragments.detail.movie.OnEpisodeClickListener

/**
 * colorRes is a color resource id resolved against the view's context. The style applies to the
 * default family, since no Typeface is passed.
 */
private fun TextView.style(colorRes: Int, typeface: Int) {
    setTextColor(ContextCompat.getColor(context, colorRes))
    setTypeface(null, typeface)
}

/** A row: the title, a button for its source and one for its download, each shown when set. */
@EpoxyModelClass(layout = R.layout.item_episode)
abstract class EpisodeModel : EpoxyModel<View>() {
    @EpoxyAttribute lateinit var episode: Episode
    @EpoxyAttribute @JvmField var colorEpisode = R.color.colorBlack_70
    @EpoxyAttribute @JvmField var typefaceEpisode = Typeface.NORMAL
    @EpoxyAttribute(DoNotHash) @JvmField var clickListener: OnEpisodeClickListener? = null

    override fun bind(view: View) = with(ItemEpisodeBinding.bind(view)) {
        title.text = episode.title
        title.style(colorEpisode, typefaceEpisode)
        source.text = episode.source
        // A null source and an empty source both hide the button.
        source.visibility = if (episode.source.isNullOrEmpty()) View.GONE else View.VISIBLE
        // orEmpty keeps the callback's argument non-null; a hidden button receives no clicks.
        source.setOnClickListener { clickListener?.onSourcesClick(episode.source.orEmpty()) }
        download.visibility = if (episode.download.isNullOrEmpty()) View.GONE else View.VISIBLE
        download.setOnClickListener { clickListener?.onDownloadClick(episode.download.orEmpty()) }
    }
}

/** A cell with the episode's number. */
@EpoxyModelClass(layout = R.layout.item_episode_grid)
abstract class EpisodeGridModel : EpoxyModel<TextView>() {
    @EpoxyAttribute lateinit var episode: Episode
    @EpoxyAttribute @JvmField var colorEpisode = R.color.colorBlack_70
    @EpoxyAttribute @JvmField var typefaceEpisode = Typeface.NORMAL
    @EpoxyAttribute(DoNotHash) @JvmField var clickListener: View.OnClickListener? = null

    override fun bind(view: TextView) {
        // Shows a 1-based number, so index 0 appears as 1.
        view.text = "${episode.index + 1}"
        view.style(colorEpisode, typefaceEpisode)
        // A null listener leaves the cell without one.
        view.setOnClickListener(clickListener)
    }
}
