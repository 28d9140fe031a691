/* Stand-in for the Google Mobile Ads SDK's rewarded ad: the reward comes between impression and dismissal. */
package com.google.android.gms.ads.rewarded

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdLoadCallback
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenAd
import com.google.android.gms.ads.OnUserEarnedRewardListener

class RewardedAd private constructor() : FullScreenAd() {
    private var immersiveMode = false

    /**
     * Stored but never read here, while the real ad uses immersive mode when it is enabled.
     */
    fun setImmersiveMode(immersiveModeEnabled: Boolean) {
        immersiveMode = immersiveModeEnabled
    }

    fun show(activity: Activity, listener: OnUserEarnedRewardListener) = present { listener.onUserEarnedReward() }

    companion object {
        @JvmStatic
        fun load(context: Context, adUnitId: String, adRequest: AdRequest, loadCallback: RewardedAdLoadCallback) =
            load(adUnitId, loadCallback) { RewardedAd() }
    }
}

abstract class RewardedAdLoadCallback : AdLoadCallback<RewardedAd>()
