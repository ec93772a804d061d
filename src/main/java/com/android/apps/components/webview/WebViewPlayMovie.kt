/*
 * A WebView with JavaScript and DOM storage turned on. Its client forwards page events to an
 * optional listener: each resource load, the page finish, and errors on the main frame only. The
 * listener is a protected field so that subclass clients, being inner classes, can reach it.
 */
package com.android.apps.components.webview

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.android.apps.utils.listener.OnWebClientChangeStateListener

/** The player: reports its page's progress to the listener. */
@SuppressLint("SetJavaScriptEnabled")
open class WebViewPlayMovie(context: Context) : WebView(context) {
    protected var listener: OnWebClientChangeStateListener? = null

    init {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        // Subclasses replace this client in their own init block, which runs after this one.
        webViewClient = Client()
    }

    fun setOnWebViewChangeStateListener(listener: OnWebClientChangeStateListener) {
        this.listener = listener
    }

    open inner class Client : WebViewClient() {
        override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
            // Makes the view visible as soon as any page starts loading.
            view.visibility = VISIBLE
        }

        override fun onLoadResource(view: WebView, url: String?) {
            listener?.onLoadResource()
        }

        override fun onPageFinished(view: WebView, url: String?) {
            listener?.onPageFinished()
        }

        override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
            // Failures of subresources such as images are ignored; only the page itself counts as
            // an error.
            if (request.isForMainFrame) listener?.onPageError()
        }
    }
}
