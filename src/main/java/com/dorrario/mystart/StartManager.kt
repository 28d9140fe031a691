/*
 * Wraps the StartApp SDK behind static entry points for a rewarded video flow: initialise, then
 * load, then show. initAdLib stores the load and display callbacks in companion fields and creates
 * the single StartAppAd that both later calls use. Until that posted block has run, the null-safe
 * calls in load and show skip the SDK. Every SDK call is posted through runOnUiThread, and SDK
 * events are forwarded to the callbacks stored by the one init call that got past the guard.
 */
package com.dorrario.mystart

import android.app.Activity
import android.util.Log
import com.dorrario.adcallback.AdCallBack.OnAdCallBack
import com.dorrario.adcallback.AdCallBack.OnAdInitCallBack
import com.dorrario.adcallback.AdCallBack.OnAdLoadCallBack
import com.dorrario.myhelper.HelperManager
import com.startapp.sdk.adsbase.Ad
import com.startapp.sdk.adsbase.StartAppAd
import com.startapp.sdk.adsbase.StartAppSDK
import com.startapp.sdk.adsbase.adlisteners.AdDisplayListener
import com.startapp.sdk.adsbase.adlisteners.AdEventListener

class StartManager {
    companion object {
        /**
         * Created in initAdLib and shared by load and show; it stays null until init's posted
         * block has run.
         */
        private var startAppAd: StartAppAd? = null
        internal var _TAG = "StartManager"
        internal var _OnAdLoadCallBack: OnAdLoadCallBack? = null
        internal var _OnAdCallBack: OnAdCallBack? = null
        /**
         * Nothing in this class clears this flag, so after the first call every later initAdLib
         * returns at once and the first callbacks stay in place.
         */
        private var _InInit = false

        @JvmStatic
        fun initAdLib(
            activity: Activity,
            appId: String,
            callbackInit: OnAdInitCallBack,
            callbackLoad: OnAdLoadCallBack,
            callbackAd: OnAdCallBack
        ) {
            if (_InInit) return

            // Set before posting to the UI thread, so a second call that arrives before the posted
            // block runs is rejected too.
            _InInit = true
            _OnAdLoadCallBack = callbackLoad
            _OnAdCallBack = callbackAd

            // Splash, consent and webview setup run before StartAppSDK.init, and onInit is called
            // as soon as init returns rather than on an SDK event.
            activity.runOnUiThread {
                StartAppAd.disableSplash()
                StartAppSDK.setUserConsent(activity, "pas", System.currentTimeMillis(), true)
                HelperManager.setWebviewDir(activity)
                StartAppSDK.init(activity, appId, false)
                startAppAd = StartAppAd(activity)
                Log.d(_TAG, "initAdLib: ")
                callbackInit.onInit()
            }
        }

        @JvmStatic
        fun loadRewardAd(activity: Activity, adID: String) {
            activity.runOnUiThread {
                // adID is not passed to the SDK; the REWARDED_VIDEO mode alone selects the ad, and
                // the result goes to the stored load callback.
                startAppAd?.loadAd(StartAppAd.AdMode.REWARDED_VIDEO, object : AdEventListener {
                    override fun onReceiveAd(ad: Ad) {
                        Log.d(_TAG, "onReceiveAd")
                        _OnAdLoadCallBack?.onSuccess(_TAG)
                    }

                    override fun onFailedToReceiveAd(ad: Ad?) {
                        Log.d(_TAG, "onFailedToReceiveAd")
                        // Failures reach the caller with an empty message.
                        _OnAdLoadCallBack?.onError("")
                    }
                })

                Log.d(_TAG, "loadRewardAd: ")
            }
        }

        @JvmStatic
        fun showRewardAd(activity: Activity) {
            activity.runOnUiThread {
                // Shows whatever the shared StartAppAd holds, and each display event maps to one
                // OnAdCallBack method.
                startAppAd?.showAd(object : AdDisplayListener {
                    override fun adHidden(ad: Ad) {
                        Log.d(_TAG, "onDismissed")
                        _OnAdCallBack?.onDismissed()
                    }

                    override fun adDisplayed(ad: Ad) {
                        // The fixed value 2F is reported on display, because this listener has no
                        // separate reward event.
                        _OnAdCallBack?.onAdPaid(2F)
                    }

                    override fun adClicked(ad: Ad) {
                        _OnAdCallBack?.onAdClick()
                    }

                    // An ad that is not displayed is reported as a dismissal, as AdmobManager does.
                    override fun adNotDisplayed(ad: Ad) {
                        _OnAdCallBack?.onDismissed()
                    }
                })
            }
        }

        @JvmStatic
        fun setesting(b: Boolean) {
            StartAppSDK.setTestAdsEnabled(b)
        }

        @JvmStatic
        fun disableSplash() {
            StartAppAd.disableSplash()
        }
    }
}
