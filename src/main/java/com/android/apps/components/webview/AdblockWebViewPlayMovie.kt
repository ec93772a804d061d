/*
 * Extends the player with a client that returns an empty plain-text response for a request whose
 * host is listed. It returns null otherwise, so the WebView loads the request normally.
 */
package com.android.apps.components.webview

import android.content.Context
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView

/** The player that answers requests to the ad hosts listed in assets/adblock.txt with nothing. */
class AdblockWebViewPlayMovie(context: Context) : WebViewPlayMovie(context) {
    init {
        webViewClient = object : Client() {
            override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest) =
                if (isAd(request.url)) WebResourceResponse("text/plain", "utf-8", "".byteInputStream()) else null
        }
    }

    /** Whether the host of [url], or a domain above it, is listed. */
    private fun isAd(url: Uri): Boolean {
        // The list is read once per process, one host per line, and cached in the companion so
        // every player shares it.
        val listed = hosts ?: context.assets.open("adblock.txt").reader().readLines().toSet().also { hosts = it }
        // For a.b.example the hosts checked are a.b.example, b.example and example; the walk stops
        // when no dot remains.
        return generateSequence(url.host) { it.substringAfter('.', "").ifEmpty { null } }.any { it in listed }
    }

    companion object {
        private var hosts: Set<String>? = null
    }
}
