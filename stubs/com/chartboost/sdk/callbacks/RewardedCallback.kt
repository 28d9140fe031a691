/* Stand-in for the Chartboost SDK's callback interfaces. */
package com.chartboost.sdk.callbacks

import com.chartboost.sdk.events.*

fun interface StartCallback {
    fun onStartCompleted(startError: StartError?)
}

interface RewardedCallback {
    fun onRewardEarned(event: RewardEvent)
    fun onAdDismiss(event: DismissEvent)
    fun onAdLoaded(event: CacheEvent, error: CacheError?)
    /**
     * Never called here; the real SDK calls it on clicks.
     */
    fun onAdClicked(event: ClickEvent, error: ClickError?)
    fun onAdRequestedToShow(event: ShowEvent)
    fun onAdShown(event: ShowEvent, error: ShowError?)
    fun onImpressionRecorded(event: ImpressionEvent)
}
