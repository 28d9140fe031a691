/*
 * Stand-in for Google's User Messaging Platform (com.google.android.ump), whose consent forms come
 * from Google's servers. The consent info update needs an active network, as the real request
 * does; a form can be loaded once an update has succeeded, and it closes as soon as it is shown.
 */
package com.google.android.ump

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager

object UserMessagingPlatform {
    private val consentInformation = ConsentInformation()

    @JvmStatic
    fun getConsentInformation(context: Context) = consentInformation

    @JvmStatic
    fun loadConsentForm(
        context: Context,
        successListener: OnConsentFormLoadSuccessListener,
        failureListener: OnConsentFormLoadFailureListener
    ) {
        if (consentInformation.updated) {
            successListener.onConsentFormLoadSuccess(ConsentForm())
        } else {
            failureListener.onConsentFormLoadFailure(FormError(FormError.ErrorCode.INVALID_OPERATION, "No consent information: request an update first."))
        }
    }

    fun interface OnConsentFormLoadSuccessListener {
        fun onConsentFormLoadSuccess(consentForm: ConsentForm)
    }

    fun interface OnConsentFormLoadFailureListener {
        fun onConsentFormLoadFailure(formError: FormError)
    }
}

class ConsentInformation internal constructor() {
    internal var updated = false

    fun reset() {
        updated = false
    }

    /**
     * The listeners hear back within this call here, while the real update is an asynchronous
     * network request.
     */
    fun requestConsentInfoUpdate(
        activity: Activity,
        params: ConsentRequestParameters,
        successListener: OnConsentInfoUpdateSuccessListener,
        failureListener: OnConsentInfoUpdateFailureListener
    ) {
        val connectivity = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        if (connectivity.activeNetwork == null) {
            failureListener.onConsentInfoUpdateFailure(FormError(FormError.ErrorCode.INTERNET_ERROR, "No network connection."))
            return
        }
        updated = true
        successListener.onConsentInfoUpdateSuccess()
    }

    fun interface OnConsentInfoUpdateSuccessListener {
        fun onConsentInfoUpdateSuccess()
    }

    fun interface OnConsentInfoUpdateFailureListener {
        fun onConsentInfoUpdateFailure(formError: FormError)
    }
}

class ConsentForm internal constructor() {
    fun show(activity: Activity, listener: OnConsentFormDismissedListener) {
        listener.onConsentFormDismissed(null)
    }

    fun interface OnConsentFormDismissedListener {
        fun onConsentFormDismissed(formError: FormError?)
    }
}

class FormError internal constructor(val errorCode: Int, val message: String) {
    override fun toString() = "FormError($errorCode: $message)"

    /**
     * Only two of the real codes are here; the real class also defines INTERNAL_ERROR and
     * TIME_OUT.
     */
    object ErrorCode {
        const val INTERNET_ERROR = 2
        const val INVALID_OPERATION = 3
    }
}

// The request's settings change nothing here: every update that reaches the network succeeds.
class ConsentDebugSettings private constructor() {
    class Builder(context: Context) {
        fun setDebugGeography(geography: Int) = this
        fun addTestDeviceHashedId(hashedId: String) = this
        fun build() = ConsentDebugSettings()
    }

    object DebugGeography {
        const val DEBUG_GEOGRAPHY_EEA = 1
    }
}

class ConsentRequestParameters private constructor() {
    class Builder {
        fun setTagForUnderAgeOfConsent(underAgeOfConsent: Boolean) = this
        fun setConsentDebugSettings(settings: ConsentDebugSettings) = this
        fun build() = ConsentRequestParameters()
    }
}
