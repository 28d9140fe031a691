/*
 * Stand-in for the Chartboost SDK (com.chartboost.sdk), whose ads come from Chartboost's servers.
 * Only the members this library calls are present. Starting needs a non-blank app ID and signature;
 * a rewarded ad caches once the SDK has started and its location is not blank, and shows once.
 */
package com.chartboost.sdk

import android.content.Context
import com.chartboost.sdk.callbacks.StartCallback
import com.chartboost.sdk.events.StartError
import com.chartboost.sdk.privacy.model.DataUseConsent

object Chartboost {
    internal var started = false
    internal val dataUseConsents = mutableMapOf<String, DataUseConsent>()

    @JvmStatic
    fun startWithAppId(context: Context, appId: String, appSignature: String, onStarted: StartCallback) {
        started = appId.isNotBlank() && appSignature.isNotBlank()
        onStarted.onStartCompleted(if (started) null else StartError("Invalid credentials: the app ID or signature is blank."))
    }

    @JvmStatic
    fun addDataUseConsent(context: Context, dataUseConsent: DataUseConsent) {
        dataUseConsents[dataUseConsent.privacyStandard] = dataUseConsent
    }
}
