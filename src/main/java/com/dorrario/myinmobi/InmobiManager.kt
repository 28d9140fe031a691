/*
 * Wraps the InMobi SDK in static entry points for one interstitial ad that the app treats as
 * rewarded. initAdLib starts the SDK and stores the load and ad callbacks in companion fields.
 * loadRewardAd builds a new ad object whose listener passes SDK events to those stored callbacks,
 * and showRewardAd shows whichever ad loadRewardAd last created. All SDK work is posted to the
 * activity's UI thread, so each call returns before that work runs. The callbacks are read only
 * when events fire, so initAdLib must run before loadRewardAd or the events are dropped.
 */
package com.dorrario.myinmobi

import android.app.Activity
import android.util.Log
import com.dorrario.adcallback.AdCallBack
import com.dorrario.myhelper.HelperManager
import com.inmobi.ads.AdMetaInfo
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiInterstitial
import com.inmobi.ads.listeners.InterstitialAdEventListener
import com.inmobi.sdk.InMobiSdk
import com.inmobi.sdk.SdkInitializationListener
import org.json.JSONException
import org.json.JSONObject

class InmobiManager {

    companion object {

        @JvmField
        var _TAG: String = "InmobiManager"
        /**
         * Lives in the companion object, so one flag is shared by every caller.
         */
        private var _InInit: Boolean = false
        /**
         * Holds the most recently created interstitial. It is null until the first loadRewardAd
         * call and is replaced on each later call.
         */
        private var interstitialAd: InMobiInterstitial? = null
        /**
         * Set by initAdLib and read by the listener in loadRewardAd at event time. A later
         * initAdLib call that returns early keeps the first callbacks.
         */
        private var _OnAdLoadCallBack: AdCallBack.OnAdLoadCallBack? = null;
        private var _OnAdCallBack: AdCallBack.OnAdCallBack? = null;

        @JvmStatic
        fun initAdLib(
            activity: Activity,
            appId: String,
            callbackInit: AdCallBack.OnAdInitCallBack,
            callbackLoad: AdCallBack.OnAdLoadCallBack,
            callbackAd: AdCallBack.OnAdCallBack
        ) {
            // The flag is set before the SDK reports back, so later calls return here; a failed
            // init clears it, so the app can call again.
            if (_InInit) {
                return
            }

            _InInit = true
            _OnAdLoadCallBack = callbackLoad;
            _OnAdCallBack = callbackAd;

            activity.runOnUiThread {
                // If a put throws, the exception is only printed, and init goes on with whatever
                // keys were already added.
                val consentObject = JSONObject()
                try {
                    consentObject.put("gdpr", "1")
                    consentObject.put(InMobiSdk.IM_GDPR_CONSENT_AVAILABLE, true)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                HelperManager.setWebviewDir(activity)

                Log.d(_TAG, "InMobi Init")
                InMobiSdk.init(activity, appId, consentObject, object : SdkInitializationListener {
                    override fun onInitializationComplete(error: Error?) {
                        // On failure callbackInit is never called, so the caller learns of the
                        // failure only from the log.
                        if (null != error) {
                            Log.e(_TAG, "InMobi Init failed -" + error.message)
                            _InInit = false
                        } else {
                            Log.d(_TAG, "InMobi Init Successful")
                            callbackInit.onInit()
                        }
                    }

                })
            }
        }

        @JvmStatic
        fun loadRewardAd(
            activity: Activity,
            adID: String
        ) {

            activity.runOnUiThread {

                // toLong throws NumberFormatException on the UI thread unless adID is a decimal
                // number. The previous ad object is dropped without being shown or cleared.
                interstitialAd = InMobiInterstitial(activity, adID.toLong(),
                    object : InterstitialAdEventListener() {
                        override fun onAdLoadSucceeded(
                            inMobiInterstitial: InMobiInterstitial,
                            adMetaInfo: AdMetaInfo
                        ) {
                            // Ad can now be shown!
                            Log.d(_TAG, "Ad can now be shown!")
                            if (null != _OnAdLoadCallBack) {
                                _OnAdLoadCallBack!!.onSuccess(_TAG)
                            }
                        }

                        override fun onAdClicked(
                            inMobiInterstitial: InMobiInterstitial,
                            map: Map<Any, Any>?
                        ) {
                            if (null != _OnAdCallBack) {
                                _OnAdCallBack!!.onAdClick()
                            }
                        }

                        override fun onRewardsUnlocked(
                            inMobiInterstitial: InMobiInterstitial,
                            map: Map<Any, Any>?
                        ) {
                            if (null != _OnAdCallBack) {
                                // Always reports a fixed 2f; the reward map from the SDK is not
                                // read.
                                _OnAdCallBack!!.onAdPaid(2f)
                            }
                        }

                        override fun onAdDismissed(inMobiInterstitial: InMobiInterstitial) {
                            Log.d(_TAG, "Ad dismissed.")

                            if (null != _OnAdCallBack) {
                                _OnAdCallBack!!.onDismissed()
                            }
                        }

                        override fun onAdLoadFailed(
                            inMobiInterstitial: InMobiInterstitial,
                            inMobiAdRequestStatus: InMobiAdRequestStatus
                        ) {
                            // Ad has failed to load
                            Log.d(_TAG, "Ad load fail.")
                            if (null != _OnAdLoadCallBack) {
                                // The status message is joined straight after the period, with no
                                // space between them.
                                _OnAdLoadCallBack!!.onError("Ad load fail.".plus(inMobiAdRequestStatus.message))
                            }
                        }
                    })
                interstitialAd?.load()
            }
        }

        @JvmStatic
        fun showRewardAd(activity: Activity) {
            activity.runOnUiThread {
                // If loadRewardAd has not run, interstitialAd is null and nothing happens. Nothing
                // checks that the load has finished before show is called.
                interstitialAd?.show()
            }
        }
    }
}
