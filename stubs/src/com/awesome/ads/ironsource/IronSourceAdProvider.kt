// Stand-in for the ad library's ironSource provider: it names a placement, which is never filled here.
package com.awesome.ads.ironsource

import com.awesome.ads.core.AdProvider

class IronSourceAdProvider(override val id: String) : AdProvider
