/*
 * Wraps the Google Mobile Ads SDK, the User Messaging Platform consent flow and several device-ID
 * lookups behind static entry points, and reports results through AdCallBack listener interfaces.
 * Most entry points post their work to the UI thread with runOnUiThread. Rewarded ads keep their
 * state in shared companion fields (the ad, an availability flag, a loading flag and a showing
 * flag). loadRewardAd, showRewardAd and the content callbacks from setCallBacks set these fields
 * together, so only one rewarded ad is loading, ready or showing at a time. The expected order of
 * calls is initAdLib, then loadRewardAd, then showRewardAd. initConsentForm leads on to
 * loadConsentForm only after the consent info update succeeds.
 */
package com.gz.myadmob

import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.preference.PreferenceManager
import android.util.Log

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdInspectorError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.gms.appset.AppSet
import com.google.android.ump.ConsentDebugSettings
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import com.dorrario.adcallback.AdCallBack

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Every member lives in the companion object, so callers use the class statically and no instance
 * state exists.
 */
class AdmobManager {
    companion object {

        /**
         * Only initAdLib sets this, and only to true. Any later initAdLib call returns at once, so
         * only the first call's arguments and callback take effect.
         */
        private var _InInit = false

        private var _ChildDirected = false

        private var _SameAppKey = false

        /**
         * Set by initConsentForm and read by every consent outcome. A later initConsentForm call
         * replaces it, so results still pending from an earlier form go to the newer callback.
         */
        private var _ConsentCallback: AdCallBack.OnBooleanCallback? = null

        var _TAG = "AdmobManager"

        @JvmStatic
        fun isReady(): Boolean {

            // True only between a successful rewarded load and the moment the ad starts showing,
            // records an impression, is dismissed or fails to show.
            return _RewardedAvailible
        }

        @JvmStatic
        fun test() {
            Log.d(_TAG, "Tested 8.")
        }

        @JvmStatic
        fun setConsentForCookies(activity: Activity, value: Int) {
            val prefs = PreferenceManager.getDefaultSharedPreferences(activity)
            // apply() writes asynchronously. The key sits in the default preferences, so
            // clearDefaultPreferences removes it again.
            prefs.edit().putInt("gad_has_consent_for_cookies", value).apply()
            Log.d(_TAG, "setConsentForCookies " + value + " successful")
        }

        @JvmStatic
        fun setSameAppKey(activity: Activity, sameAppKey: Boolean){
            _SameAppKey = sameAppKey;
        }

        @JvmStatic
        fun initAdLib(activity: Activity, sameAppKey: Boolean, childDirected: Boolean, consentForCookies: Int, callback: AdCallBack.OnAdInitCallBack) {

            // Re-entry guard. A second call, even one made before the first initialization has
            // finished, is dropped and its callback is never called.
            if(_InInit) return

            _InInit = true
            Log.d(_TAG, "-------------- initAdLib --------------  ")

            // The child-directed flag and the request configuration are set before
            // MobileAds.initialize, so they are in place when the SDK starts.
            activity.runOnUiThread {
                _ChildDirected = childDirected
                setConsentForCookies(activity, consentForCookies)
                setRequestConfig(_ChildDirected)

                // The status argument is not inspected, so onInit is reported once initialization
                // completes, whatever the adapter states are.
                MobileAds.initialize(activity) { status: InitializationStatus ->
                    setSameAppKey(activity, sameAppKey);

                    Log.d(_TAG, "Ad initialized.");
                    callback.onInit()
                }
            }
        }


        @JvmStatic
        fun getADiD(activity: Activity, callback: AdCallBack.OnAdIDCallBack){
            // The coroutine runs on the default dispatcher and fetchAdvertisingId moves the lookup
            // to IO, so onADid is called from a worker thread, not the UI thread.
            GlobalScope.launch {
                val adid = fetchAdvertisingId(activity)

                Log.d(_TAG, "Advertising ID:" + adid)

                // Stays false when the fake-ID check throws, so the callback still gets a value.
                var fake: Boolean = false
                try {
                    fake =
                        AdvertisingIdClient.getIsAdIdFakeForDebugLogging(activity) ?: false
                    Log.d(_TAG, "IsAdIdFakeForDebugLogging = $fake")
                }catch (e: Exception){
                    Log.d(_TAG, "Error getting isAdIdFakeForDebugLogging: ")
                }

                // A null ID reaches the callback as an empty string.
                callback.onADid(adid ?: "", fake)

            }
        }

        @JvmStatic
        private fun setRequestConfig(childDirected: Boolean) {

            // Starts from the current configuration, so settings not touched here are kept. Both
            // tags follow the one flag: true gives child-directed TRUE and under-age TRUE, and
            // false gives FALSE for both.
            val reqConfig =
                MobileAds.getRequestConfiguration().toBuilder()
                    .setTagForChildDirectedTreatment(if (childDirected) RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE else RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE)
                    .setTagForUnderAgeOfConsent(if (childDirected) RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE else RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_FALSE).build()
            MobileAds.setRequestConfiguration(reqConfig)
            Log.d(_TAG, "Request Configuration set. childDirected = $childDirected")
        }


        /**
         * The loaded rewarded ad. It is set in onAdLoaded and cleared on a new load, on dismissal
         * and on a failed show.
         */
        var _rewardedAd: RewardedAd? = null;

        var _RewardedAvailible: Boolean = false

        /**
         * True from the start of RewardedAd.load until onAdLoaded or onAdFailedToLoad runs, and it
         * blocks overlapping loads.
         */
        var _IsRewardAdLoading: Boolean = false

        /**
         * Set by showRewardAd and cleared only by the dismiss and failed-to-show callbacks.
         */
        var _IsRewardAdShowing: Boolean = false

        /**
         * Receives the earned-reward notice in showRewardAd. It holds the callbackAd of the most
         * recent loadRewardAd call.
         */
        private var _OnAdCallBack : AdCallBack.OnAdCallBack? = null

        @JvmStatic
        fun loadRewardAd(
            activity: Activity,
            adID: String,
            callback: AdCallBack.OnAdLoadCallBack,
            callbackAd: AdCallBack.OnAdCallBack
        ) {
            activity.runOnUiThread {

                // Assigned before the guards below, so even a call that returns early redirects
                // the reward of the ad that is already loaded or showing.
                _OnAdCallBack = callbackAd
                // For example, two quick loadRewardAd calls: the second finds _IsRewardAdLoading
                // true and returns, and its OnAdLoadCallBack is never called.
                if (_RewardedAvailible) {
                    return@runOnUiThread
                }

                if (_IsRewardAdLoading) {
                    return@runOnUiThread
                }

                if (_IsRewardAdShowing) {
                    return@runOnUiThread
                }

                // The loading flag is raised before the asynchronous load starts, so any call
                // arriving before the result is turned away.
                _IsRewardAdLoading = true;
                _RewardedAvailible = false;
                _rewardedAd = null

                val adRequest: AdRequest = AdRequest.Builder().build()

                RewardedAd.load(activity, adID, adRequest, object : RewardedAdLoadCallback() {


                    override fun onAdLoaded(ad: RewardedAd) {
                        Log.d(_TAG, "RewardAd was loaded.")

                        _rewardedAd = ad;
                        // Immersive mode is applied to the ad before it is ever shown.
                        _rewardedAd?.setImmersiveMode(true);

                        _RewardedAvailible = true;
                        _IsRewardAdLoading = false;

                        // Content callbacks are bound to callbackAd for this ad. The reward in
                        // showRewardAd goes to _OnAdCallBack, which a later loadRewardAd call can
                        // replace.
                        setCallBacks(
                            ad,
                            callbackAd,
                        )


                        // The success callback receives the log tag string as its argument.
                        callback.onSuccess(_TAG)
                    }

                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        Log.d(
                            _TAG,
                            "error loading Reward ad " + adError.message + " cause: " + adError.cause
                        )



                        // Clearing all three fields lets the next loadRewardAd call start a fresh
                        // load.
                        _RewardedAvailible = false;
                        _rewardedAd = null;
                        _IsRewardAdLoading = false;
                        callback.onError(adError.message)
                    }
                })

                // Logged as soon as the load is started, before any result arrives.
                Log.d(_TAG, "Reward Ad is Loading.")


            }
        }

        @JvmStatic
        private fun setCallBacks(rewardAd: RewardedAd, onAdCallBack: AdCallBack.OnAdCallBack){
            // The content callbacks capture onAdCallBack for the lifetime of this ad. They also
            // reset the shared rewarded-ad flags, which is what lets a new load begin after the ad
            // closes.
            rewardAd.fullScreenContentCallback=
                object : FullScreenContentCallback() {
                    override fun onAdClicked() {
                        Log.d(_TAG, "Ad was clicked.")
                        onAdCallBack.onAdClick()

                    }

                    override fun onAdDismissedFullScreenContent() {
                        Log.d(_TAG, "Ad dismissed fullscreen content.")
                        onAdCallBack.onDismissed()



                        // After dismissal every guard in loadRewardAd is clear again, so the next
                        // load can proceed.
                        _rewardedAd = null;
                        _RewardedAvailible = false

                        _IsRewardAdShowing = false
                    }

                    override fun onAdImpression() {
                        Log.d(_TAG, "Ad recorded an impression.")

                        // The impression and showed callbacks clear availability again, in
                        // addition to showRewardAd, so isReady reports false while the ad is on
                        // screen.
                        _RewardedAvailible = false
                    }

                    override fun onAdShowedFullScreenContent() {
                        Log.d(_TAG, "Ad showed fullscreen content.")


                        _RewardedAvailible = false
                    }

                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                        Log.e(_TAG, "Ad failed to show fullscreen content.")


                        // A failed show is reported as a dismissal and resets the state exactly as
                        // a close would.
                        onAdCallBack.onDismissed();
                        _RewardedAvailible = false
                        _IsRewardAdShowing = false
                        _rewardedAd = null
                    }
                }
        }

        @JvmStatic
        fun openInspector(activity: Activity) {
            // The inspector result is ignored, so the caller gets no signal when it closes or
            // fails.
            MobileAds.openAdInspector(activity) { inspectionError: AdInspectorError? ->

                // Error will be non-null if ad inspector closed due to an error.
            }
        }

        @JvmStatic
        fun getAppSetId(activity: Activity, callback: AdCallBack.OnAndroidIdCallback) {
            // Log the start of the process
            Log.d(_TAG, "getAppSetId: Starting to fetch the AppSet ID.")

            // The client and task are created on the UI thread. The listeners fire later, when the
            // task completes.
            activity.runOnUiThread {

                Log.d(_TAG, "getAppSetId: Starting to fetch the AppSet ID. 2")

                try {
                    // Initialize the AppSet client
                    val client = AppSet.getClient(activity)
                    // Asynchronous task. Success gives the AppSet ID string and failure goes to
                    // the listener below.
                    val task = client.appSetIdInfo

                    // Add success and failure listeners
                    task.addOnSuccessListener { info ->
                        val appSetId = info.id
                        Log.d(_TAG, "getAppSetId: Successfully fetched AppSet ID.")
                        callback.onAndroidIdAvailable(appSetId)
                    }.addOnFailureListener { e ->
                        Log.e(_TAG, "getAppSetId: Error fetching AppSet ID.", e)
                        // Sends the same fixed fallback string as the catch branch, so a failure
                        // still gives the callback a value instead of leaving it silent.
                        callback.onAndroidIdAvailable("00000000-0000-0000-0000-000000000000")
                    }
                } catch (e: Exception) {
                    // Catch and log any exceptions during execution
                    Log.e(_TAG, "getAppSetId: Exception occurred while fetching AppSet ID.", e)
                    // Covers exceptions thrown synchronously while obtaining the client or the
                    // task.
                    callback.onAndroidIdAvailable("00000000-0000-0000-0000-000000000000")

                }
            }
        }


        @JvmStatic
        fun showRewardAd(activity: Activity) {

            activity.runOnUiThread {
                Log.d(_TAG, "On UI thread, trying to show ad.")
                // With no ready ad, or with one already showing, the call returns silently and the
                // caller gets no callback.
                if(!_RewardedAvailible) return@runOnUiThread

                if (_IsRewardAdShowing) return@runOnUiThread

                // Both flags flip before show() is called, so a second showRewardAd issued during
                // the show is turned away.
                _IsRewardAdShowing = true
                _RewardedAvailible = false;

                _rewardedAd?.let { ad ->
                    ad.show(activity, OnUserEarnedRewardListener() {

                        Log.d(_TAG, "User earned the reward.");

                        // The reward goes to whichever callback the latest loadRewardAd set. The
                        // amount is the fixed value 7f and is not read from the ad's reward item.
                        _OnAdCallBack?.onAdPaid(7f)

                    })
                }
            }

        }

        // Reads the advertising ID off the main thread
        suspend fun fetchAdvertisingId(context: Context): String? {
            // Any exception from the lookup becomes null. getADiD then turns that null into an
            // empty string.
            return withContext(Dispatchers.IO) {
                try {
                    AdvertisingIdClient.getAdvertisingIdInfo(context).id
                } catch (e: Exception) {
                    null
                }
            }
        }

        @JvmStatic
        fun getAndroidId(activity: Activity, callback: AdCallBack.OnAndroidIdCallback) {

            activity.runOnUiThread {
                // Runs on the UI thread, and getGSFID posts to the UI thread again before it
                // queries.
                getGSFID(activity, activity.contentResolver, callback)
            }
        }

        fun getGSFID(activity: Activity, contentResolver: ContentResolver, callback: AdCallBack.OnAndroidIdCallback) {

            // A projection of null returns every column, and "android_id" is passed as the
            // selection argument, with the value read from the "value" column.
            activity.runOnUiThread() {

                // Google Services Framework ID from the gservices provider
                val cursor = contentResolver.query(
                    Uri.parse("content://com.google.android.gsf.gservices"),
                    null,
                    null,
                    arrayOf("android_id"),
                    null
                )
                // The callback is called only when the provider returns a row. With no cursor or
                // no rows, it is never called. The cursor is closed in every case.
                cursor?.use {
                    if (cursor.moveToFirst()) {
                        val gsfId: String = cursor.getString(cursor.getColumnIndex("value"))
                        callback.onAndroidIdAvailable(gsfId)
                    }
                }
            }
        }


        @JvmStatic
        fun clearDefaultPreferences(activity: Activity) {

            // Clears three preference files. The default one holds the cookie-consent value
            // written by setConsentForCookies, so that value is lost as well.
            activity.runOnUiThread {

                // Clear WebView preferences
                val webViewPrefs =
                    activity.getSharedPreferences("WebViewChromiumPrefs", Context.MODE_PRIVATE)
                webViewPrefs.edit().clear().apply()

                // Clear AdActivity preferences
                val adActivityPrefs =
                    activity.getSharedPreferences(
                        "com.google.android.gms.ads.AdActivity",
                        Context.MODE_PRIVATE
                    )
                adActivityPrefs.edit().clear().apply()

                // Clear default shared preferences
                val defaultPrefs = PreferenceManager.getDefaultSharedPreferences(activity)
                defaultPrefs.edit().clear().apply()
            }
        }
        /**
         * Assigned only inside initConsentForm and read only there.
         */
        private lateinit var consentInformation: ConsentInformation

        @JvmStatic
        fun initConsentForm(activity: Activity, testDeviceHashedID: String, callback: AdCallBack.OnBooleanCallback) {

            // Stored before the UI-thread post, so every outcome path below reports to this
            // callback unless a later call replaces it.
            _ConsentCallback = callback;

            activity.runOnUiThread{

                Log.d(_TAG, "initConsentForm")
                try {

                    // The debug geography makes the SDK treat the test device with the given
                    // hashed ID as located in the EEA.
                    val debugSettings = ConsentDebugSettings.Builder(activity)
                        .setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA)
                        .addTestDeviceHashedId(testDeviceHashedID)
                        .build()

                    val params = ConsentRequestParameters.Builder()

                        .setTagForUnderAgeOfConsent(false)
                        .setConsentDebugSettings(debugSettings)
                        .build()

                    consentInformation = UserMessagingPlatform.getConsentInformation(activity)

                    try {
                        // Resetting wipes any stored consent, so every call asks for consent
                        // again. A failed reset is only logged, and the flow goes on.
                        consentInformation.reset()
                        Log.d(_TAG, "consentInformation reset");
                    } catch (e: Exception) {
                        Log.w(_TAG, "consent reset fail " + e.message);
                    }

                    // On success the form is always loaded, without first checking whether a form
                    // is available or required.
                    consentInformation.requestConsentInfoUpdate(activity, params, {
                        loadConsentForm(activity)

                    }, { e ->
                        Log.w(_TAG, "consent init fail " + e + " " + e.message);
                        _ConsentCallback?.onResult(false);

                    })
                } catch (e: Exception) {
                    // This outer catch only logs, and the consent callback is not called on this
                    // path.
                    Log.w(_TAG, "consent init fail " + e);
                }
            }

        }

        @JvmStatic
        private fun loadConsentForm(activity: Activity){

            activity.runOnUiThread {

                // The form is shown as soon as it loads. The dismiss listener reports the outcome,
                // and a load error reports false.
                UserMessagingPlatform.loadConsentForm(
                    activity,
                    { consentForm ->
                    consentForm.show(
                        activity
                    ) { e ->

                        Log.d(_TAG, "User consented.")


                        // Called whenever the form closes; it reports false when the form failed.
                        _ConsentCallback?.onResult(e == null)

                    };
                }, { e ->
                    Log.w(_TAG, "consent form load fail " + e);

                    _ConsentCallback?.onResult(false);
                }
                );
            }
        }

        @JvmStatic
        fun loadAppOpenAd(activity: Activity, adUnitId: String, callBack: AdCallBack.OnAdCallBack, retryCount: Int, retryInterval: Long) {
            // The app open ad is shown as soon as it loads and no reference to it is kept, so each
            // call loads and shows a new ad.
            activity.runOnUiThread {
                val adRequest: AdRequest = AdRequest.Builder().build()

                AppOpenAd.load(activity, adUnitId, adRequest, object : AppOpenAd.AppOpenAdLoadCallback() {

                    override fun onAdLoaded(ad: AppOpenAd) {
                        Log.d(_TAG, "App open ad was loaded.")

                        ad.fullScreenContentCallback =
                            object : FullScreenContentCallback() {
                                override fun onAdClicked() {
                                    callBack.onAdClick()
                                }

                                override fun onAdDismissedFullScreenContent() {
                                    Log.d(_TAG, "App open ad dismissed fullscreen content.")
                                    callBack.onDismissed()
                                }

                                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                                    Log.e(_TAG, "App open ad failed to show fullscreen content.")
                                    // Reported as a dismissal, so the game goes on as after a close.
                                    callBack.onDismissed()
                                }
                            }
                        ad.show(activity)
                    }

                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        Log.d(_TAG, "error loading app open ad " + adError.message)

                        // Tries again after retryInterval while retries are left; when none is
                        // left, the game is let go on as if the ad had been closed.
                        if (retryCount > 0) {
                            // For example, retryCount 2 with retryInterval 3000 allows three loads
                            // in total, each 3000 ms apart on the main looper, before onDismissed
                            // is reported.
                            Handler(Looper.getMainLooper()).postDelayed({
                                loadAppOpenAd(activity, adUnitId, callBack, retryCount - 1, retryInterval)
                            }, retryInterval)
                        } else {
                            callBack.onDismissed()
                        }
                    }
                })
            }
        }
    }



}
