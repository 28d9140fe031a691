/* Stand-in for com.google.android.gms.ads.initialization of the Google Mobile Ads SDK. */
package com.google.android.gms.ads.initialization

class InitializationStatus internal constructor()

fun interface OnInitializationCompleteListener {
    fun onInitializationComplete(status: InitializationStatus)
}
