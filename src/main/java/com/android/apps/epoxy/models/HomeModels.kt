/*
 * Epoxy models for the home screen: a block header with an optional see-more link, an internal ad
 * image that opens its URL, and a holder for a native ad view passed in as an attribute.
 */
package com.android.apps.epoxy.models

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import com.airbnb.epoxy.EpoxyAttribute
import com.airbnb.epoxy.EpoxyAttribute.Option.DoNotHash
import com.airbnb.epoxy.EpoxyModel
import com.airbnb.epoxy.EpoxyModelClass
import com.android.apps.R
import com.android.apps.databinding.ItemHeaderBlockBinding
import com.android.apps.repository.config.Config
import com.bumptech.glide.Glide

@EpoxyModelClass(layout = R.layout.item_header_block)
abstract class HeaderBlockMovieModel : EpoxyModel<View>() {
    @EpoxyAttribute lateinit var title: String
    @EpoxyAttribute @JvmField var seeMore = false
    @EpoxyAttribute(DoNotHash) @JvmField var seeMoreClick: View.OnClickListener? = null

    override fun bind(view: View) = with(ItemHeaderBlockBinding.bind(view)) {
        // The qualified names select the model's attributes rather than the binding's views of the
        // same names.
        title.text = this@HeaderBlockMovieModel.title
        seeMore.visibility = if (this@HeaderBlockMovieModel.seeMore) View.VISIBLE else View.GONE
        seeMore.setOnClickListener(seeMoreClick)
    }
}

@EpoxyModelClass(layout = R.layout.item_internal_ad)
abstract class InternalAdModel : EpoxyModel<View>() {
    @EpoxyAttribute lateinit var ad: Config.InternalAd

    override fun bind(view: View) {
        // The layout root is cast to ImageView, so item_internal_ad must have an ImageView as its
        // root.
        Glide.with(view).load(ad.image).into(view as android.widget.ImageView)
        // ACTION_VIEW lets the system choose which app handles the URL.
        view.setOnClickListener { it.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(ad.url))) }
    }
}

@EpoxyModelClass(layout = R.layout.item_native_ad)
abstract class NativeAdHomeScreenModel : EpoxyModel<ViewGroup>() {
    @EpoxyAttribute(DoNotHash) @JvmField var nativeAd: View? = null

    override fun bind(view: ViewGroup) {
        // Clears whatever a reused holder showed before.
        view.removeAllViews()
        nativeAd?.let { ad ->
            (ad.parent as? ViewGroup)?.removeView(ad)
            view.addView(ad)
        }
    }
}
