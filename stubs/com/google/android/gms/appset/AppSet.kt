/*
 * Stand-in for Google Play services' App Set ID API (com.google.android.gms.appset). Like the real
 * one it needs the Google Play services package on the device, and its task fails without it; the
 * ID is made at random once and kept.
 */
package com.google.android.gms.appset

import android.content.Context
import android.content.pm.PackageManager
import com.google.android.gms.tasks.Task
import java.util.UUID

object AppSet {
    internal val id by lazy { UUID.randomUUID().toString() }

    @JvmStatic
    fun getClient(context: Context) = AppSetIdClient(context)
}

class AppSetIdClient internal constructor(private val context: Context) {
    val appSetIdInfo: Task<AppSetIdInfo>
        get() = try {
            requirePlayServices(context)
            Task.forResult(AppSetIdInfo(AppSet.id))
        } catch (e: Exception) {
            Task.forException(e)
        }
}

class AppSetIdInfo internal constructor(val id: String)

internal fun requirePlayServices(context: Context) {
    try {
        context.packageManager.getPackageInfo("com.google.android.gms", 0)
    } catch (e: PackageManager.NameNotFoundException) {
        throw IllegalStateException("Google Play services is not installed.", e)
    }
}
