package com.dorrario.adcallback

/**
 * Listener interfaces used by ChartboostManager and HelperManager. OnAndroidIdCallback also
 * delivers HelperManager's App Set ID, despite its name.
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
        fun onADid(iD: String, isAdIdFakeForDebugLogging: Boolean)
    }

    interface OnAndroidIdCallback {
        fun onAndroidIdAvailable(androidId: String)
    }


    interface OnBooleanCallback {
        fun onResult(result: Boolean)
    }
}
