// Stand-in for the ad SDK's native ad type; no ad SDK runs here, so no instance is ever made.
package com.google.android.gms.ads.nativead

/**
 * Empty here, unlike the SDK's NativeAd, which declares getters such as getHeadline.
 */
abstract class NativeAd
