/* Stand-in for the InMobi SDK's interstitial, which also serves rewarded placements. */
package com.inmobi.ads

import android.content.Context
import com.inmobi.ads.listeners.InterstitialAdEventListener
import com.inmobi.sdk.InMobiSdk

class InMobiInterstitial(context: Context, val placementId: Long, private val listener: InterstitialAdEventListener) {
    private var ready = false

    fun load() {
        val status = when {
            !InMobiSdk.initialized -> InMobiAdRequestStatus("The SDK is not initialized.")
            placementId <= 0 -> InMobiAdRequestStatus("Invalid placement ID $placementId.")
            else -> null
        }
        ready = status == null
        if (status == null) listener.onAdLoadSucceeded(this, AdMetaInfo()) else listener.onAdLoadFailed(this, status)
    }

    fun show() {
        if (!ready) {
            listener.onAdDisplayFailed(this)
            return
        }
        ready = false
        listener.onAdDisplayed(this, AdMetaInfo())
        listener.onAdImpression(this)
        // Rewards come as null here, while the real SDK passes the ad's reward map.
        listener.onRewardsUnlocked(this, null)
        listener.onAdDismissed(this)
    }
}

class AdMetaInfo internal constructor()

class InMobiAdRequestStatus internal constructor(val message: String)
