/*
 * Stand-in for Google Play services' advertising ID client. Like the real one it needs the Google
 * Play services package on the device; the ID is made at random once and kept.
 */
package com.google.android.gms.ads.identifier

import android.content.Context
import com.google.android.gms.appset.requirePlayServices
import java.util.UUID

class AdvertisingIdClient {
    class Info internal constructor(val id: String?)

    companion object {
        private val id by lazy { UUID.randomUUID().toString() }

        @JvmStatic
        fun getAdvertisingIdInfo(context: Context): Info {
            requirePlayServices(context)
            return Info(id)
        }

        // The ID handed out here is always the real one, never a fake for debug logging.
        @JvmStatic
        fun getIsAdIdFakeForDebugLogging(context: Context): Boolean {
            requirePlayServices(context)
            return false
        }
    }
}
