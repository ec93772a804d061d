/*
 * Binds the settings screen to the SettingModule singleton. initialViewComponent copies each
 * stored value into its widget, then eventListener writes every change straight back. Because
 * BaseFragment runs them in that order, setting the initial states fires no listener, since none
 * is attached yet. If the spinner later reports its initial selection, it only writes back the
 * same index.
 */
package com.android.apps.views.fragments.settings

import android.view.View
import android.widget.AdapterView
import com.android.apps.components.settings.SettingModule
import com.android.apps.databinding.FragmentSettingBinding
import com.android.apps.model.Episode.EpisodeViewType
import com.android.apps.views.fragments.BaseFragment

class SettingFragment : BaseFragment<FragmentSettingBinding>() {
    private val settingModule = SettingModule.getInstance()

    override fun initialViewComponent() = with(binding) {
        switchGrid.isChecked = settingModule.viewTypeEpisode == EpisodeViewType.GRID
        switchSubtitle.isChecked = settingModule.subtitleIsEnable
        switchAutoAds.isChecked = settingModule.isAutoShowAdsWhenPress
        // qualityIndex has to be within the spinner's item range.
        spinnerQuality.setSelection(settingModule.qualityIndex)
    }

    override fun eventListener() = with(binding) {
        toolbarSetting.setNavigationOnClickListener { parentFragmentManager.popBackStack() }
        // Checked maps to GRID and unchecked to LIST.
        switchGrid.setOnCheckedChangeListener { _, on -> settingModule.viewTypeEpisode = if (on) EpisodeViewType.GRID else EpisodeViewType.LIST }
        switchSubtitle.setOnCheckedChangeListener { _, on -> settingModule.subtitleIsEnable = on }
        switchAutoAds.setOnCheckedChangeListener { _, on -> settingModule.isAutoShowAdsWhenPress = on }
        spinnerQuality.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                settingModule.qualityIndex = position
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }
}
