/*
 * Wraps the Chartboost SDK for one rewarded ad at a time, keeping all state in static companion
 * fields so Java callers need no instance. initAdLib starts the SDK and stores the host's load and
 * ad listeners in shared fields, loadRewardAd builds a fresh Rewarded whose listener forwards SDK
 * events to those fields, and showRewardAd shows whichever ad was built last. Each entry point
 * posts its work to the UI thread. initAdLib must run first, because events from an ad loaded
 * earlier find null listeners and are dropped by the safe calls.
 */
package com.dorrario.mychartboost

import android.app.Activity
import android.util.Log
import com.chartboost.sdk.Chartboost
import com.chartboost.sdk.ads.Rewarded
import com.chartboost.sdk.callbacks.RewardedCallback
import com.chartboost.sdk.events.CacheError
import com.chartboost.sdk.events.CacheEvent
import com.chartboost.sdk.events.ClickError
import com.chartboost.sdk.events.ClickEvent
import com.chartboost.sdk.events.DismissEvent
import com.chartboost.sdk.events.ImpressionEvent
import com.chartboost.sdk.events.RewardEvent
import com.chartboost.sdk.events.ShowError
import com.chartboost.sdk.events.ShowEvent
import com.chartboost.sdk.privacy.model.GDPR
import com.dorrario.adcallback.AdCallBack
import com.dorrario.myhelper.HelperManager

class ChartboostManager {
    companion object {

        /**
         * Holds only the most recent ad: each loadRewardAd call replaces it, and it stays null
         * until the first load.
         */
        private var chartboostRewarded: Rewarded? = null
        private var _InInit = false

        internal var _TAG = "ChartboostManager"
        /**
         * Set by initAdLib and read by the listener at event time, so a retried initAdLib after a
         * failed start also changes where events from ads already created are sent.
         */
        internal var _OnAdLoadCallBack: AdCallBack.OnAdLoadCallBack? = null
        internal var _OnAdCallBack: AdCallBack.OnAdCallBack? = null

        @JvmStatic
        fun initAdLib(
            activity: Activity,
            appId: String,
            key: String,
            callbackInit: AdCallBack.OnAdInitCallBack,
            callbackLoad: AdCallBack.OnAdLoadCallBack,
            callbackAd: AdCallBack.OnAdCallBack
        ) {
            // Later calls are ignored once a start is under way or has succeeded; a failed start
            // clears the guard, so the app can call again.
            if (_InInit) return
            _InInit = true
            _OnAdLoadCallBack = callbackLoad
            _OnAdCallBack = callbackAd
            activity.runOnUiThread {
                // Runs before the SDK starts, because a WebView data-directory suffix has to be
                // set before any WebView is created in the process.
                HelperManager.setWebviewDir(activity)
                // Initialize the Chartboost SDK
                Chartboost.startWithAppId(activity, appId, key) { error ->
                    if (null == error) {
                        // Chartboost SDK is initialized
                        val gdpr =
                            GDPR(GDPR.GDPR_CONSENT.BEHAVIORAL) // GDPR.GDPR_CONSENT.BEHAVIORAL or GDPR.GDPR_CONSENT.NONBEHAVIORAL
                        // Consent is sent as behavioral on every successful start, and no path
                        // sends the non-behavioral value.
                        Chartboost.addDataUseConsent(activity, gdpr)
                        Log.d(_TAG, "Chartboost SDK is initialized and ready")
                        // onInit fires only on success. On error the guard is cleared for a retry.
                        callbackInit.onInit()
                    } else {
                        Log.d(_TAG, "Error starting Chartboost SDK: $error")
                        _InInit = false
                    }
                }
            }
        }

        @JvmStatic
        fun loadRewardAd(activity: Activity, adID: String) {
            activity.runOnUiThread {
                val chartboostListener = object : RewardedCallback {
                    override fun onRewardEarned(event: RewardEvent) {
                        // Reports a fixed value of 2 for each earned reward, whatever the event
                        // holds.
                        _OnAdCallBack?.onAdPaid(2f)
                    }

                    override fun onAdDismiss(event: DismissEvent) {
                        _OnAdCallBack?.onDismissed()
                    }

                    override fun onAdLoaded(event: CacheEvent, error: CacheError?) {
                        if (error != null) {
                            Log.d(_TAG, "ad is not loaded$error")
                            _OnAdLoadCallBack?.onError(error.toString())
                        } else {
                            Log.d(_TAG, "ad is loaded")
                            // On success the message handed on is the tag, "ChartboostManager",
                            // not text from the SDK.
                            _OnAdLoadCallBack?.onSuccess(_TAG)
                        }
                    }

                    override fun onAdClicked(event: ClickEvent, error: ClickError?) {
                        _OnAdCallBack?.onAdClick()
                    }

                    override fun onAdRequestedToShow(event: ShowEvent) {

                    }

                    override fun onAdShown(event: ShowEvent, error: ShowError?) {
                        // A failed show is reported as a dismissal, as AdmobManager does.
                        if (error != null) _OnAdCallBack?.onDismissed()
                    }

                    override fun onImpressionRecorded(event: ImpressionEvent) {

                    }

                }

                chartboostRewarded = Rewarded(adID, chartboostListener, null)
                Log.d(_TAG, "Loading ad...")
                chartboostRewarded?.cache()

            }
        }

        @JvmStatic
        fun showRewardAd(activity: Activity) {
            activity.runOnUiThread {
                // Does nothing when no load has run yet, because the field is still null.
                chartboostRewarded?.show()
            }
        }

    }
}
