package com.dorrario.adcallback

import android.app.Activity
import android.content.pm.PackageInfo
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CopyOnWriteArrayList

/** The host's part in the tests: records every callback a job makes, in order. */
class Recorder : AdCallBack.OnAdLoadCallBack, AdCallBack.OnAdInitCallBack, AdCallBack.OnAdCallBack,
    AdCallBack.OnAdIDCallBack, AdCallBack.OnAndroidIdCallback, AdCallBack.OnBooleanCallback {
    val events = CopyOnWriteArrayList<String>()

    override fun onError(msg: String) { events += "error:$msg" }
    override fun onSuccess(msg: String) { events += "success:$msg" }
    override fun onInit() { events += "init" }
    override fun onDismissed() { events += "dismissed" }
    override fun onAdPaid(value: Float) { events += "paid:$value" }
    override fun onAdClick() { events += "click" }
    override fun onADid(id: String, isAdIdFakeForDebugLogging: Boolean) { events += "adid:$id:$isAdIdFakeForDebugLogging" }
    override fun onAndroidIdAvailable(androidId: String) { events += "id:$androidId" }
    override fun onResult(result: Boolean) { events += "result:$result" }
}

fun newActivity(): Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

/** Puts Google Play services on the test device, as a phone with Google's apps has it. */
fun installPlayServices(activity: Activity) =
    shadowOf(activity.packageManager).installPackage(PackageInfo().apply { packageName = "com.google.android.gms" })

/** The managers keep their init guard for the process; clearing it lets each test start afresh. */
fun resetInit(manager: Class<*>) =
    manager.getDeclaredField("_InInit").apply { isAccessible = true }.setBoolean(null, false)
