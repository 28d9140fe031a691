/* Stand-in for the Chartboost SDK's rewarded ad. */
package com.chartboost.sdk.ads

import com.chartboost.sdk.Chartboost
import com.chartboost.sdk.callbacks.RewardedCallback
import com.chartboost.sdk.events.CacheError
import com.chartboost.sdk.events.CacheEvent
import com.chartboost.sdk.events.DismissEvent
import com.chartboost.sdk.events.ImpressionEvent
import com.chartboost.sdk.events.RewardEvent
import com.chartboost.sdk.events.ShowError
import com.chartboost.sdk.events.ShowEvent

/**
 * Callbacks fire within cache() and show() here, and a show goes straight to reward and dismissal;
 * the real SDK reports these later.
 */
class Rewarded(val location: String, private val callback: RewardedCallback, mediation: Any?) {
    private var cached = false

    fun cache() {
        val error = when {
            !Chartboost.started -> CacheError("The SDK has not been started.")
            location.isBlank() -> CacheError("The location is blank.")
            else -> null
        }
        cached = error == null
        callback.onAdLoaded(CacheEvent(), error)
    }

    fun show() {
        callback.onAdRequestedToShow(ShowEvent())
        if (!cached) {
            callback.onAdShown(ShowEvent(), ShowError("No cached ad to show."))
            return
        }
        cached = false
        callback.onAdShown(ShowEvent(), null)
        callback.onImpressionRecorded(ImpressionEvent())
        callback.onRewardEarned(RewardEvent())
        callback.onAdDismiss(DismissEvent())
    }
}
