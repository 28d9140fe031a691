/* Stand-in for the InMobi SDK's interstitial listener. */
package com.inmobi.ads.listeners

import com.inmobi.ads.AdMetaInfo
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiInterstitial

abstract class InterstitialAdEventListener {
    open fun onAdLoadSucceeded(inMobiInterstitial: InMobiInterstitial, adMetaInfo: AdMetaInfo) {}
    open fun onAdLoadFailed(inMobiInterstitial: InMobiInterstitial, status: InMobiAdRequestStatus) {}
    open fun onAdDisplayed(inMobiInterstitial: InMobiInterstitial, adMetaInfo: AdMetaInfo) {}
    open fun onAdDisplayFailed(inMobiInterstitial: InMobiInterstitial) {}
    open fun onAdImpression(inMobiInterstitial: InMobiInterstitial) {}
    /**
     * Never called here, while the real SDK calls it when the user clicks the ad.
     */
    open fun onAdClicked(inMobiInterstitial: InMobiInterstitial, params: Map<Any, Any>?) {}
    open fun onRewardsUnlocked(inMobiInterstitial: InMobiInterstitial, rewards: Map<Any, Any>?) {}
    open fun onAdDismissed(inMobiInterstitial: InMobiInterstitial) {}
}
