/*
 * Handles an episode picked in the episode bottom sheet by replacing the play screen with one for
 * that id and position and then closing the sheet. When an activity exists and an ad may be shown,
 * the swap waits for the ad callback. A failed swap shows an error toast instead.
 */
package com.android.apps.views.activities.play

import com.android.apps.R
import com.android.apps.components.awesome_ad.AdsUtils
import com.android.apps.extensions.toast

class EpisodeClickListener(
    private val bottomSheet: BottomSheetEpisode,
    private val fragment: PlayFragment
) : BottomSheetEpisode.OnClickEpisode {

    override fun onClickEpisode(id: String, position: Int) {
        val action = {
            try {
                PlayFragment.replacePlayActivity(fragment.parentFragmentManager, id,position)
                bottomSheet.dismissAllowingStateLoss()
            } catch (err: Exception) {
                fragment.context?.toast(message = R.string.text_an_error_occurred)
            }
        }
        fragment.activity?.let {
            if (AdsUtils.isValidToShowAd()) {
                AdsUtils.showAd(it) { action() }
            } else {
                action()
            }
        } ?: action()

    }
}
