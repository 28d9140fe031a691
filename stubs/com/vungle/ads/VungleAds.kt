/*
 * Stand-in for the Vungle SDK (com.vungle.ads), whose ads come from Vungle's servers. Only the
 * members this library calls are present. Init needs a non-blank app ID; a rewarded ad loads once
 * the SDK is initialized and its placement ID is not blank, and plays once.
 */
package com.vungle.ads

import android.content.Context
import java.util.UUID

object VungleAds {
    internal var initialized = false

    @JvmStatic
    fun init(context: Context, appId: String, callback: InitializationListener) {
        initialized = appId.isNotBlank()
        if (initialized) callback.onSuccess() else callback.onError(VungleError("Init failed: the app ID is blank."))
    }
}

interface InitializationListener {
    fun onSuccess()
    fun onError(vungleError: VungleError)
}

object VunglePrivacySettings {
    @JvmStatic
    fun setGDPRStatus(optIn: Boolean, consentMessageVersion: String?) {
        // No ad requests leave this stand-in, so there is nothing for consent to change.
    }
}

class VungleError internal constructor(message: String) : Exception(message)

class AdConfig

abstract class BaseAd internal constructor(val placementId: String) {
    var creativeId: String? = null
        internal set
}

class RewardedAd(context: Context, placementId: String, adConfig: AdConfig) : BaseAd(placementId) {
    var adListener: RewardedAdListener? = null
    private var loaded = false

    fun load() {
        val error = when {
            !VungleAds.initialized -> VungleError("The SDK is not initialized.")
            placementId.isBlank() -> VungleError("The placement ID is blank.")
            else -> null
        }
        loaded = error == null
        if (error != null) {
            adListener?.onAdFailedToLoad(this, error)
            return
        }
        creativeId = UUID.randomUUID().toString()
        adListener?.onAdLoaded(this)
    }

    fun canPlayAd() = loaded

    fun play() {
        if (!loaded) {
            adListener?.onAdFailedToPlay(this, VungleError("No loaded ad to play."))
            return
        }
        loaded = false
        adListener?.onAdStart(this)
        adListener?.onAdImpression(this)
        adListener?.onAdRewarded(this)
        adListener?.onAdEnd(this)
    }
}

interface RewardedAdListener {
    fun onAdLoaded(baseAd: BaseAd)
    fun onAdFailedToLoad(baseAd: BaseAd, adError: VungleError)
    fun onAdStart(baseAd: BaseAd)
    fun onAdImpression(baseAd: BaseAd)
    fun onAdClicked(baseAd: BaseAd)
    fun onAdLeftApplication(baseAd: BaseAd)
    fun onAdRewarded(baseAd: BaseAd)
    fun onAdFailedToPlay(baseAd: BaseAd, adError: VungleError)
    fun onAdEnd(baseAd: BaseAd)
}
