/*
 * Wraps the Vungle SDK for rewarded ads behind static init, load and show calls. Init posts to the
 * UI thread, where it sets privacy, starts VungleAds.init and stores the callbacks in companion
 * fields. Each load builds a new RewardedAd, attaches a listener that forwards SDK events to those
 * stored callbacks, and starts loading. Show plays the most recent ad only when the SDK reports it
 * playable. The guard flag, the current ad and the callbacks are shared companion state across all
 * three calls.
 */
package com.dorrario.myvungle

import android.app.Activity
import android.util.Log
import com.dorrario.adcallback.AdCallBack.OnAdCallBack
import com.dorrario.adcallback.AdCallBack.OnAdInitCallBack
import com.dorrario.adcallback.AdCallBack.OnAdLoadCallBack
import com.dorrario.myhelper.HelperManager
import com.vungle.ads.AdConfig
import com.vungle.ads.BaseAd
import com.vungle.ads.InitializationListener
import com.vungle.ads.RewardedAd
import com.vungle.ads.RewardedAdListener
import com.vungle.ads.VungleAds
import com.vungle.ads.VungleError
import com.vungle.ads.VunglePrivacySettings

class VungleManager {
    companion object {
        /**
         * Replaced on every load, so show only ever plays the most recently loaded ad.
         */
        private var rewardedAd: RewardedAd? = null
        internal var _TAG = "VungleManager"
        internal var _OnAdLoadCallBack: OnAdLoadCallBack? = null
        internal var _OnAdCallBack: OnAdCallBack? = null

        private var _InInit = false

        @JvmStatic
        fun initAdLib(
            activity: Activity,
            appId: String,
            callbackInit: OnAdInitCallBack,
            callbackLoad: OnAdLoadCallBack,
            callbackAd: OnAdCallBack
        ) {

            // The flag is set before init completes; a failed init clears it, so the app can
            // call again.
            if (_InInit) return

            _InInit = true

            activity.runOnUiThread {
                HelperManager.setWebviewDir(activity)
                // GDPR consent is set before VungleAds.init, together with the given version
                // string.
                VunglePrivacySettings.setGDPRStatus(true, "v1.2.3");
                VungleAds.init(
                    activity, appId,
                    object : InitializationListener {
                        override fun onSuccess() {
                            // onInit only fires on success. On error the guard is cleared for a
                            // retry.
                            callbackInit.onInit()
                        }

                        override fun onError(vungleError: VungleError) {
                            Log.d(_TAG, "onError(): " + vungleError.localizedMessage)
                            // Once the flag is cleared, the next initAdLib call passes the guard
                            // and runs the whole posted block again, including storing its
                            // callbacks.
                            _InInit = false
                        }
                    })
                // The callbacks are stored in the same UI-thread block, after init is started; the
                // listener reads them with ?., so events that fire while they are null reach
                // nobody.
                _OnAdLoadCallBack = callbackLoad
                _OnAdCallBack = callbackAd
            }
        }

        @JvmStatic
        fun loadRewardAd(activity: Activity, adID: String) {
            activity.runOnUiThread {
                // Each call drops the reference to the previous ad and uses a default AdConfig;
                // the listener is attached before load() so that load events are not missed.
                rewardedAd = RewardedAd(
                    activity, adID, AdConfig())
                rewardedAd!!.adListener = object : RewardedAdListener {
                    override fun onAdEnd(baseAd: BaseAd) {
                        // The normal end of playback is reported as a dismissal.
                        _OnAdCallBack?.onDismissed()
                    }

                    override fun onAdStart(baseAd: BaseAd) {}
                    override fun onAdImpression(baseAd: BaseAd) {}
                    override fun onAdClicked(baseAd: BaseAd) {
                        _OnAdCallBack?.onAdClick()
                    }

                    override fun onAdLeftApplication(baseAd: BaseAd) {}
                    override fun onAdRewarded(baseAd: BaseAd) {
                        // Payment is reported on the reward event with the fixed value 2F, not
                        // when the ad is displayed.
                        _OnAdCallBack?.onAdPaid(2F)
                    }

                    override fun onAdFailedToLoad(baseAd: BaseAd, adError: VungleError) {
                        Log.d(_TAG, "onAdFailedToLoad: " + adError.message)
                        // A null SDK message becomes "Unknown error", so onError always receives
                        // text.
                        _OnAdLoadCallBack?.onError(adError.message ?: "Unknown error")
                    }

                    // A play failure is reported as a dismissal, as AdmobManager does.
                    override fun onAdFailedToPlay(baseAd: BaseAd, adError: VungleError) {
                        _OnAdCallBack?.onDismissed()
                    }
                    override fun onAdLoaded(baseAd: BaseAd) {
                        Log.d(
                            _TAG,
                            "Creative id:" + baseAd.creativeId
                        )
                        // The tag is the success argument, so the caller receives "VungleManager".
                        _OnAdLoadCallBack?.onSuccess(_TAG)
                    }
                }
                    // load ad
                    rewardedAd!!.load()
                    Log.d(_TAG, "Reward Ad is Loading.")
            }
        }


        @JvmStatic
        fun showRewardAd(activity: Activity) {
            activity.runOnUiThread {
                // If there is no ad, or the ad is not yet playable, nothing is played and no
                // callback fires.
                if (rewardedAd != null && rewardedAd!!.canPlayAd()) {
                    rewardedAd?.play()
                }
            }
        }


    }
}
