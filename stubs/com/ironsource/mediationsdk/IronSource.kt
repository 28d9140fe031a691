/*
 * Stand-in for ironSource's LevelPlay mediation SDK (com.ironsource.mediationsdk), whose ads come
 * from ironSource's servers. Only the members this library calls are present. Init needs a
 * non-blank app key; a rewarded video loads once the SDK is initialized and shows once, unless its
 * placement is capped. No placement is capped unless a test caps it.
 */
package com.ironsource.mediationsdk

import android.app.Activity
import android.content.Context
import android.util.Log
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.model.Placement
import com.ironsource.mediationsdk.sdk.InitializationListener
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoManualListener

object IronSource {
    private const val TAG = "IronSource"
    private const val DEFAULT_PLACEMENT = "DefaultRewardedVideo"

    private val metaData = mutableMapOf<String, String>()
    private var rewardedVideoListener: LevelPlayRewardedVideoManualListener? = null
    private var rewardedVideoReady = false
    internal var initialized = false
    internal var resumed = true
    internal val cappedPlacements = mutableSetOf<String>()

    @JvmStatic
    fun setMetaData(key: String, value: String) {
        metaData[key] = value
    }

    @JvmStatic
    fun setConsent(consent: Boolean) {
        // No ad requests leave this stand-in, so there is nothing for consent to change.
    }

    @JvmStatic
    fun setLevelPlayRewardedVideoManualListener(listener: LevelPlayRewardedVideoManualListener) {
        rewardedVideoListener = listener
    }

    @JvmStatic
    fun init(activity: Activity, appKey: String, listener: InitializationListener) {
        initialized = appKey.isNotBlank()
        if (initialized) listener.onInitializationComplete() else Log.e(TAG, "Init failed: the app key is blank.")
    }

    @JvmStatic
    fun launchTestSuite(context: Context) {
        if (metaData["is_test_suite"] == "enable") {
            Log.d(TAG, "Test suite launched.")
        } else {
            Log.e(TAG, "Test suite not launched: the is_test_suite meta data is not enabled.")
        }
    }

    @JvmStatic
    fun loadRewardedVideo() {
        val listener = rewardedVideoListener ?: return
        if (!initialized) {
            listener.onAdLoadFailed(IronSourceError("Rewarded video load failed: the SDK is not initialized."))
            return
        }
        rewardedVideoReady = true
        listener.onAdReady(AdInfo(TAG))
    }

    @JvmStatic
    fun isRewardedVideoAvailable() = rewardedVideoReady

    @JvmStatic
    fun isRewardedVideoPlacementCapped(placementName: String) = placementName in cappedPlacements

    @JvmStatic
    fun showRewardedVideo() {
        val listener = rewardedVideoListener ?: return
        val adInfo = AdInfo(TAG)
        if (!rewardedVideoReady || isRewardedVideoPlacementCapped(DEFAULT_PLACEMENT)) {
            listener.onAdShowFailed(IronSourceError("No rewarded video to show."), adInfo)
            return
        }
        rewardedVideoReady = false
        listener.onAdOpened(adInfo)
        listener.onAdRewarded(Placement(DEFAULT_PLACEMENT), adInfo)
        listener.onAdClosed(adInfo)
    }

    @JvmStatic
    fun onPause(activity: Activity) {
        resumed = false
    }

    @JvmStatic
    fun onResume(activity: Activity) {
        resumed = true
    }
}
