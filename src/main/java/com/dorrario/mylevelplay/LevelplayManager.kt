/*
 * Wraps the ironSource LevelPlay SDK for rewarded video behind static entry points. initAdLib runs
 * once: it registers a manual-load rewarded listener that passes events straight to the caller's
 * callbacks, starts the Ad Quality SDK, then initializes IronSource and reports success.
 * loadRewardAd requests a video. showRewardAd shows it only when one is available and the
 * "DefaultRewardedVideo" placement is not capped. Every call is posted to the activity's UI
 * thread, and the pause and resume methods pass activity lifecycle events on to the SDK.
 */
package com.dorrario.mylevelplay

import android.app.Activity
import android.util.Log
import com.dorrario.adcallback.AdCallBack
import com.dorrario.myhelper.HelperManager
import com.ironsource.adqualitysdk.sdk.ISAdQualityConfig
import com.ironsource.adqualitysdk.sdk.ISAdQualityInitError
import com.ironsource.adqualitysdk.sdk.ISAdQualityInitListener
import com.ironsource.adqualitysdk.sdk.IronSourceAdQuality
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.mediationsdk.integration.IntegrationHelper
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.model.Placement
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoManualListener

class LevelplayManager {
    companion object {

        @JvmField
        var _TAG: String = "LevelplayManager"
        /**
         * Set on the first initAdLib call and cleared nowhere in this class, so only that call's
         * arguments and callbacks are ever used.
         */
        private var _InInit: Boolean = false

        /**
         * The result comes back through adCallBack after the UI-thread task runs, not as a return
         * value. It checks the same placement name that showRewardAd checks.
         */
        @JvmStatic
        fun getIsRewardedVideoCapped(activity: Activity, adCallBack: AdCallBack.OnBooleanCallback) {
            activity.runOnUiThread {

                val isCapped =
                    IronSource.isRewardedVideoPlacementCapped("DefaultRewardedVideo")
                adCallBack.onResult(isCapped)
            }
        }

        @JvmStatic
        fun initAdLib(
            activity: Activity,
            appId: String,
            callbackInit: AdCallBack.OnAdInitCallBack,
            callbackLoad: AdCallBack.OnAdLoadCallBack,
            callbackAd: AdCallBack.OnAdCallBack,
            isTest: Boolean
        ) {
            if (_InInit) {
                return
            }

            _InInit = true

            activity.runOnUiThread {
                HelperManager.setWebviewDir(activity)

                // In test mode the test-suite metadata is set before init, and the test suite is
                // launched once init completes.
                if (isTest) {
                    IronSource.setMetaData("is_test_suite", "enable");
                }

                // Set consent to true
                IronSource.setConsent(true)

                // Set the LevelPlayRewardedVideoManualListener
                IronSource.setLevelPlayRewardedVideoManualListener(object :
                    LevelPlayRewardedVideoManualListener {
                    override fun onAdReady(adInfo: AdInfo) {
                        // Passes the name of the network that served the ad, where InmobiManager
                        // passes its tag.
                        callbackLoad.onSuccess(adInfo.adNetwork)
                    }

                    override fun onAdLoadFailed(error: IronSourceError) {
                        callbackLoad.onError(error.errorMessage)
                    }

                    override fun onAdClosed(adInfo: AdInfo) {
                        callbackAd.onDismissed()
                    }

                    override fun onAdRewarded(
                        placement: Placement,
                        adInfo: AdInfo
                    ) {
                        // Always reports a fixed 2f; the placement's reward name and amount are
                        // not read.
                        callbackAd.onAdPaid(2f)
                    }

                    override fun onAdOpened(adInfo: AdInfo) {
                        // video opened
                    }

                    // A failed show is reported as a dismissal, as AdmobManager does.
                    override fun onAdShowFailed(
                        error: IronSourceError,
                        adInfo: AdInfo
                    ) {
                        // showRewardedVideo() failed
                        callbackAd.onDismissed()
                    }

                    override fun onAdClicked(placement: Placement, adInfo: AdInfo) {
                        callbackAd.onAdClick();
                    }
                })

                val adQualityConfig = ISAdQualityConfig.Builder()
                    .setAdQualityInitListener(object : ISAdQualityInitListener {
                        /**
                         * Called when the ironSource Ad Quality SDK initialization is successful
                         */
                        override fun adQualitySdkInitSuccess() {
                            Log.d(_TAG, "adQualitySdkInitSuccess")
                        }

                        /**
                         * Called when the ironSource Ad Quality SDK initialization fails
                         */
                        override fun adQualitySdkInitFailed(
                            error: ISAdQualityInitError,
                            message: String
                        ) {
                            Log.d(_TAG, "adQualitySdkInitFailed $error message: $message")
                        }
                    })
                    .build()

                // Ad Quality uses the same appId and starts before mediation init. Its outcome is
                // only logged and does not affect callbackInit.
                IronSourceAdQuality.getInstance().initialize(
                    activity,
                    appId,
                    adQualityConfig
                )

                // The lambda is the init-complete listener. callbackInit.onInit is called only
                // from here, after IntegrationHelper.validateIntegration has run.
                IronSource.init(activity, appId) {
                    Log.d(_TAG, "IronSource SDK is initialized with appkey: $appId")
                    IntegrationHelper.validateIntegration(activity)
                    callbackInit.onInit()

                    if (isTest) {
                        IronSource.launchTestSuite(activity);
                    }
                }
            }
        }

        @JvmStatic
        fun loadRewardAd(
            activity: Activity,
            adID: String
        ) {

            activity.runOnUiThread {
                // Each call asks for a new rewarded video. The result comes back through onAdReady
                // or onAdLoadFailed in the listener that initAdLib registered.
                IronSource.loadRewardedVideo()
                Log.d(_TAG, "Reward Ad is Loading.")
            }
        }

        @JvmStatic
        fun showRewardAd(activity: Activity) {
            activity.runOnUiThread {
                // When no video is ready or the placement is capped, the method returns without
                // calling any callback, so the caller gets neither onDismissed nor an error.
                if (!IronSource.isRewardedVideoAvailable()) {
                    return@runOnUiThread
                }

                if(IronSource.isRewardedVideoPlacementCapped("DefaultRewardedVideo")){
                    return@runOnUiThread
                }

                IronSource.showRewardedVideo()
            }
        }

        @JvmStatic
        fun onApplicationPause(activity: Activity) {
            activity.runOnUiThread {
                // Like the other calls, this is posted to the UI thread instead of running inside
                // the caller's lifecycle method.
                IronSource.onPause(activity)
            }
        }


        @JvmStatic
        fun onApplicationResume(activity: Activity) {
            activity.runOnUiThread {
                IronSource.onResume(activity)
            }
        }
    }
}
