/*
 * Binds a Genre into a single TextView: its title becomes the text, and the given click listener
 * is attached. The listener may be null, which leaves the view without one.
 */
package com.android.apps.epoxy.models

import android.view.View
import android.widget.TextView
import com.airbnb.epoxy.EpoxyAttribute
import com.airbnb.epoxy.EpoxyAttribute.Option.DoNotHash
import com.airbnb.epoxy.EpoxyModel
import com.airbnb.epoxy.EpoxyModelClass
import com.android.apps.R
import com.android.apps.model.Genre

/**
 * DoNotHash keeps the listener out of change comparison.
 */
@EpoxyModelClass(layout = R.layout.item_genre)
abstract class GenresModel : EpoxyModel<TextView>() {
    @EpoxyAttribute lateinit var genre: Genre
    @EpoxyAttribute(DoNotHash) @JvmField var clickListener: View.OnClickListener? = null

    override fun bind(view: TextView) {
        view.text = genre.title
        view.setOnClickListener(clickListener)
    }
}
