/*
 * Stand-in for the InMobi SDK (com.inmobi), whose ads come from InMobi's servers. Only the members
 * this library calls are present. Init needs a non-blank account ID; an interstitial loads once the
 * SDK is initialized and its placement ID is positive, and shows once.
 */
package com.inmobi.sdk

import android.content.Context
import org.json.JSONObject

object InMobiSdk {
    const val IM_GDPR_CONSENT_AVAILABLE = "gdpr_consent_available"

    internal var initialized = false

    @JvmStatic
    fun init(context: Context, accountId: String, consentObject: JSONObject?, listener: SdkInitializationListener) {
        initialized = accountId.isNotBlank()
        listener.onInitializationComplete(if (initialized) null else Error("The account ID is blank."))
    }
}

interface SdkInitializationListener {
    fun onInitializationComplete(error: Error?)
}
