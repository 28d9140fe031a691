/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), whose ads come from Google's
 * servers and cannot be had here. Only the members this library calls are present. An ad loads
 * once MobileAds is initialized and its ad unit is not blank, and a loaded ad shows once, through
 * the SDK's own callbacks in the SDK's order.
 */
package com.google.android.gms.ads

import android.content.Context
import android.util.Log
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener

object MobileAds {
    internal var initialized = false
    private var requestConfiguration = RequestConfiguration.Builder().build()

    @JvmStatic
    fun initialize(context: Context, listener: OnInitializationCompleteListener) {
        // Initialization completes within this call here, while the real SDK reports completion
        // later through the listener.
        initialized = true
        listener.onInitializationComplete(InitializationStatus())
    }

    @JvmStatic
    fun getRequestConfiguration(): RequestConfiguration = requestConfiguration

    @JvmStatic
    fun setRequestConfiguration(configuration: RequestConfiguration) {
        requestConfiguration = configuration
    }

    @JvmStatic
    fun openAdInspector(context: Context, listener: OnAdInspectorClosedListener) {
        if (!initialized) {
            listener.onAdInspectorClosed(AdInspectorError(0, "MobileAds is not initialized.", AdError.DOMAIN))
            return
        }
        // No inspector screen exists here: it opens and closes at once, without error.
        Log.d("MobileAds", "Ad inspector opened.")
        listener.onAdInspectorClosed(null)
    }
}

fun interface OnAdInspectorClosedListener {
    fun onAdInspectorClosed(error: AdInspectorError?)
}

fun interface OnUserEarnedRewardListener {
    fun onUserEarnedReward()
}

/**
 * Holds only these two tags, while the real configuration also carries test device IDs and a
 * maximum ad content rating.
 */
class RequestConfiguration private constructor(
    val tagForChildDirectedTreatment: Int,
    val tagForUnderAgeOfConsent: Int
) {
    fun toBuilder(): Builder = Builder()
        .setTagForChildDirectedTreatment(tagForChildDirectedTreatment)
        .setTagForUnderAgeOfConsent(tagForUnderAgeOfConsent)

    class Builder {
        private var childDirected = TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED
        private var underAge = TAG_FOR_UNDER_AGE_OF_CONSENT_UNSPECIFIED

        fun setTagForChildDirectedTreatment(tag: Int) = apply { childDirected = tag }
        fun setTagForUnderAgeOfConsent(tag: Int) = apply { underAge = tag }
        fun build() = RequestConfiguration(childDirected, underAge)
    }

    companion object {
        const val TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED = -1
        const val TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE = 0
        const val TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE = 1
        const val TAG_FOR_UNDER_AGE_OF_CONSENT_UNSPECIFIED = -1
        const val TAG_FOR_UNDER_AGE_OF_CONSENT_FALSE = 0
        const val TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE = 1
    }
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

open class AdError(val code: Int, val message: String, val domain: String, val cause: AdError? = null) {
    override fun toString() = "AdError(code=$code, message=$message, domain=$domain)"

    companion object {
        const val DOMAIN = "com.google.android.gms.ads"
    }
}

class LoadAdError(code: Int, message: String, domain: String) : AdError(code, message, domain)

class AdInspectorError(code: Int, message: String, domain: String) : AdError(code, message, domain)

abstract class AdLoadCallback<AdT> {
    open fun onAdLoaded(ad: AdT) {}
    open fun onAdFailedToLoad(adError: LoadAdError) {}
}

open class FullScreenContentCallback {
    /**
     * Nothing here ever calls onAdClicked, while the real SDK does when the ad is clicked.
     */
    open fun onAdClicked() {}
    open fun onAdDismissedFullScreenContent() {}
    open fun onAdFailedToShowFullScreenContent(adError: AdError) {}
    open fun onAdImpression() {}
    open fun onAdShowedFullScreenContent() {}
}

/** What the full-screen formats share here: the load rules and the show sequence. */
abstract class FullScreenAd {
    var fullScreenContentCallback: FullScreenContentCallback? = null
    private var shown = false

    protected fun present(reward: (() -> Unit)?) {
        val callback = fullScreenContentCallback
        if (shown) {
            callback?.onAdFailedToShowFullScreenContent(AdError(1, "The ad has already been shown.", AdError.DOMAIN))
            return
        }
        shown = true
        callback?.onAdShowedFullScreenContent()
        callback?.onAdImpression()
        reward?.invoke()
        callback?.onAdDismissedFullScreenContent()
    }

    companion object {
        internal fun <AdT> load(adUnitId: String, callback: AdLoadCallback<AdT>, create: () -> AdT) {
            when {
                // A load fails here before initialize, while the real SDK starts itself on the
                // first ad request instead.
                !MobileAds.initialized ->
                    callback.onAdFailedToLoad(LoadAdError(0, "MobileAds is not initialized.", AdError.DOMAIN))
                adUnitId.isBlank() ->
                    callback.onAdFailedToLoad(LoadAdError(1, "Invalid ad unit ID: it is blank.", AdError.DOMAIN))
                else -> callback.onAdLoaded(create())
            }
        }
    }
}
