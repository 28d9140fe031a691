package com.dorrario.adcallback

/**
 * Listener interfaces through which the managers call the host back. OnAndroidIdCallback also
 * delivers the App Set ID, despite its name.
 */
class AdCallBack {
    interface OnAdLoadCallBack {
        fun onError(msg: String)
        fun onSuccess(msg: String)
    }

    interface OnAdInitCallBack {
        fun onInit()
    }

    interface OnAdCallBack {
        fun onDismissed()
        fun onAdPaid(value: Float)
        fun onAdClick()
    }

    interface OnAdIDCallBack {
        fun onADid(id: String, isAdIdFakeForDebugLogging: Boolean)
    }

    interface OnAndroidIdCallback {
        fun onAndroidIdAvailable(androidId: String)
    }


    interface OnBooleanCallback {
        fun onResult(result: Boolean)
    }
}
