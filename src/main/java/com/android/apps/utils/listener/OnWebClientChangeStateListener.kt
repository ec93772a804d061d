/*
 * Page-load callbacks that WebViewPlayMovie's client calls.
 */
package com.android.apps.utils.listener

interface OnWebClientChangeStateListener {
    fun onLoadResource()
    fun onPageError()
    fun onPageFinished()
}
