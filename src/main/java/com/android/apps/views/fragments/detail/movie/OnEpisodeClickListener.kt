/*
 * Callback for an episode's two actions: a chosen source or a download.
 */
package com.android.apps.views.fragments.detail.movie

interface OnEpisodeClickListener {
    fun onSourcesClick(source: String)
    fun onDownloadClick(download: String)
}
