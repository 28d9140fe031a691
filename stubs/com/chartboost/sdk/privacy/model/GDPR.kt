/* Stand-in for the Chartboost SDK's privacy consent model. */
package com.chartboost.sdk.privacy.model

open class DataUseConsent(val privacyStandard: String, val consent: String)

class GDPR(consent: GDPR_CONSENT) : DataUseConsent(GDPR_STANDARD, consent.value) {
    enum class GDPR_CONSENT(val value: String) {
        NON_BEHAVIORAL("0"),
        BEHAVIORAL("1")
    }

    companion object {
        const val GDPR_STANDARD = "gdpr"
    }
}
