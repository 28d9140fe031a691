/* Stand-in for ironSource's integration check: there are no adapters here to verify. */
package com.ironsource.mediationsdk.integration

import android.app.Activity
import android.util.Log

object IntegrationHelper {
    @JvmStatic
    fun validateIntegration(activity: Activity) {
        Log.i("IntegrationHelper", "Verifying integration: no mediation adapters are linked.")
    }
}
