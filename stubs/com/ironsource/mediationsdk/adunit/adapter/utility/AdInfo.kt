/* Stand-in for ironSource's ad info. */
package com.ironsource.mediationsdk.adunit.adapter.utility

class AdInfo internal constructor(val adNetwork: String)
