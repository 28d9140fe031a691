/*
 * Stand-in for the Start.io SDK (com.startapp.sdk), whose ads come from Start.io's servers. Only
 * the members this library calls are present. Init needs a non-blank app ID; an ad loads once the
 * SDK is initialized, and a loaded ad shows once.
 */
package com.startapp.sdk.adsbase

import android.content.Context
import android.util.Log
import com.startapp.sdk.adsbase.adlisteners.AdDisplayListener
import com.startapp.sdk.adsbase.adlisteners.AdEventListener

object StartAppSDK {
    internal var initialized = false
    internal var testAdsEnabled = false

    @JvmStatic
    fun init(context: Context, appId: String, returnAdsEnabled: Boolean) {
        initialized = appId.isNotBlank()
        if (!initialized) Log.e("StartAppSDK", "Init failed: the app ID is blank.")
    }

    @JvmStatic
    fun setUserConsent(context: Context, consentType: String, timestamp: Long, enabled: Boolean) {
        // No ad requests leave this stand-in, so there is nothing for consent to change.
    }

    @JvmStatic
    fun setTestAdsEnabled(enabled: Boolean) {
        testAdsEnabled = enabled
    }
}

open class Ad internal constructor()

class StartAppAd(context: Context) : Ad() {
    private var loaded = false

    // Every mode loads the same way here: no ad leaves this stand-in.
    fun loadAd(mode: AdMode, listener: AdEventListener) {
        loaded = StartAppSDK.initialized
        if (loaded) listener.onReceiveAd(this) else listener.onFailedToReceiveAd(this)
    }

    fun showAd(listener: AdDisplayListener): Boolean {
        if (!loaded) {
            listener.adNotDisplayed(this)
            return false
        }
        loaded = false
        listener.adDisplayed(this)
        listener.adHidden(this)
        return true
    }

    enum class AdMode { REWARDED_VIDEO }

    companion object {
        internal var splashDisabled = false

        @JvmStatic
        fun disableSplash() {
            splashDisabled = true
        }
    }
}
