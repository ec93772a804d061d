// Stand-in for the ad library's AdMob provider: it names an ad unit, which is never filled here.
package com.awesome.ads.admob

import com.awesome.ads.core.AdProvider

class AdMobProvider(override val id: String) : AdProvider
