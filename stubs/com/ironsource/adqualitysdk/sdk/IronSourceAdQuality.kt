/* Stand-in for ironSource's Ad Quality SDK: initializing needs a non-blank app key. */
package com.ironsource.adqualitysdk.sdk

import android.content.Context

object IronSourceAdQuality {
    @JvmStatic
    fun getInstance() = this

    /**
     * The listener hears back within this call here, and a blank app key is the only failure.
     */
    fun initialize(context: Context, appKey: String, config: ISAdQualityConfig) {
        if (appKey.isNotBlank()) {
            config.initListener?.adQualitySdkInitSuccess()
        } else {
            config.initListener?.adQualitySdkInitFailed(ISAdQualityInitError.ILLEGAL_APP_KEY, "The app key is blank.")
        }
    }
}

class ISAdQualityConfig private constructor(internal val initListener: ISAdQualityInitListener?) {
    class Builder {
        private var initListener: ISAdQualityInitListener? = null

        fun setAdQualityInitListener(listener: ISAdQualityInitListener) = apply { initListener = listener }
        fun build() = ISAdQualityConfig(initListener)
    }
}

interface ISAdQualityInitListener {
    fun adQualitySdkInitSuccess()
    fun adQualitySdkInitFailed(error: ISAdQualityInitError, message: String)
}

enum class ISAdQualityInitError {
    ILLEGAL_APP_KEY
}
