/*
 * Tests AdmobManager, whose state lives in static fields: the init guard, the loaded rewarded ad,
 * and the flags for available, loading and showing. The @Before method resets every one of these,
 * so no test sees an ad or an init left over from another test. The tests cover one-time init with
 * stored consent and child-directed tags, the advertising ID delivered from another thread, the
 * rewarded and app-open flows including retry timing, the ad inspector, the Android ID read from
 * the Gservices provider, preference clearing and the consent form.
 */
package com.gz.myadmob

import android.content.Context
import android.net.ConnectivityManager
import android.preference.PreferenceManager
import com.dorrario.adcallback.Recorder
import com.dorrario.adcallback.installPlayServices
import com.dorrario.adcallback.newActivity
import com.dorrario.adcallback.resetInit
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gsf.GservicesProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AdmobManagerTest {
    private val activity = newActivity()
    private val recorder = Recorder()

    @Before
    fun clearProcessState() {
        resetInit(AdmobManager::class.java)
        AdmobManager._rewardedAd = null
        AdmobManager._RewardedAvailible = false
        AdmobManager._IsRewardAdLoading = false
        AdmobManager._IsRewardAdShowing = false
    }

    /**
     * The 1 passed here is what the test later finds stored under gad_has_consent_for_cookies.
     */
    private fun init(childDirected: Boolean = true) =
        AdmobManager.initAdLib(activity, false, childDirected, 1, recorder)

    @Test
    fun initAdLibStoresConsentTagsTheRequestsAndInitializesOnce() {
        init(childDirected = true)
        // The second init is ignored: only one "init" is recorded, and the tags keep their
        // child-directed TRUE values.
        init(childDirected = false)
        assertEquals(listOf("init"), recorder.events)
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(activity).getInt("gad_has_consent_for_cookies", -1))
        val configuration = MobileAds.getRequestConfiguration()
        assertEquals(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE, configuration.tagForChildDirectedTreatment)
        // Child-directed init also sets the under-age-of-consent tag.
        assertEquals(RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE, configuration.tagForUnderAgeOfConsent)

        // Once the guard is cleared, init runs again, and false switches both tags to FALSE.
        resetInit(AdmobManager::class.java)
        init(childDirected = false)
        assertEquals(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE, MobileAds.getRequestConfiguration().tagForChildDirectedTreatment)
        assertEquals(RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_FALSE, MobileAds.getRequestConfiguration().tagForUnderAgeOfConsent)
    }

    @Test
    fun getADiDDeliversTheAdvertisingIdAndTheDebugFlag() {
        installPlayServices(activity)
        AdmobManager.getADiD(activity, recorder)
        val deadline = System.currentTimeMillis() + 10_000
        // getADiD answers from another thread, so the test polls for up to ten seconds; the
        // Recorder's CopyOnWriteArrayList lets it read while the other thread appends.
        while (recorder.events.isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(10)
        // Expects one event holding a 36-character lowercase UUID with the debug flag false; the
        // failure message shows the event as recorded.
        assertTrue(recorder.events.single(), recorder.events.single().matches(Regex("adid:[0-9a-f-]{36}:false")))
    }

    @Test
    fun rewardedAdLoadsShowsOncePaysAndIsNoLongerReady() {
        init()
        AdmobManager.loadRewardAd(activity, "rewarded-unit", recorder, recorder)
        assertTrue(AdmobManager.isReady())
        // A second load while an ad is ready adds no second success event.
        AdmobManager.loadRewardAd(activity, "rewarded-unit", recorder, recorder)
        AdmobManager.showRewardAd(activity)
        AdmobManager.showRewardAd(activity)
        // One show pays 7.0 and dismisses; the second show finds no ad and records nothing, after
        // which isReady is false.
        assertEquals(listOf("init", "success:AdmobManager", "paid:7.0", "dismissed"), recorder.events)
        assertFalse(AdmobManager.isReady())
    }

    @Test
    fun rewardedAdWithABlankUnitFailsToLoad() {
        init()
        AdmobManager.loadRewardAd(activity, "", recorder, recorder)
        // A blank unit is rejected at load time, and no ad becomes ready.
        assertEquals(listOf("init", "error:Invalid ad unit ID: it is blank."), recorder.events)
        assertFalse(AdmobManager.isReady())
    }

    @Test
    fun appOpenAdIsShownAndEndsInDismissed() {
        init()
        // The 2 and 1000 arguments show up in the failure test below: a failing load is logged
        // three times, and the dismissal arrives at 2000 ms, which fits two retries 1000 ms apart.
        AdmobManager.loadAppOpenAd(activity, "app-open-unit", recorder, 2, 1000)
        assertEquals(listOf("init", "dismissed"), recorder.events)
    }

    @Test
    fun failingAppOpenAdIsRetriedThenDismissed() {
        init()
        recorder.events.clear()
        AdmobManager.loadAppOpenAd(activity, "", recorder, 2, 1000)
        // At 1999 ms every retry has failed, but nothing has been reported yet.
        ShadowLooper.idleMainLooper(1999, TimeUnit.MILLISECONDS)
        assertEquals(emptyList<String>(), recorder.events)
        // The final millisecond brings the clock to 2000 ms, when the dismissal is delivered.
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS)
        assertEquals(listOf("dismissed"), recorder.events)
        assertTrue(ShadowLog.getLogsForTag("AdmobManager").count { it.msg.startsWith("error loading app open ad") } == 3)
    }

    @Test
    fun openInspectorOpensTheAdInspector() {
        init()
        AdmobManager.openInspector(activity)
        assertTrue(ShadowLog.getLogsForTag("MobileAds").any { it.msg == "Ad inspector opened." })
    }

    @Test
    fun getAndroidIdReadsTheGservicesProviderOnlyWhenThereIsOne() {
        // With no Gservices provider registered, no callback is made at all, not even an error.
        AdmobManager.getAndroidId(activity, recorder)
        assertEquals(emptyList<String>(), recorder.events)
        // Registers the provider under the authority that getAndroidId queries.
        Robolectric.setupContentProvider(GservicesProvider::class.java, "com.google.android.gsf.gservices")
        AdmobManager.getAndroidId(activity, recorder)
        AdmobManager.getAndroidId(activity, recorder)
        // The ID is numeric and stays the same on a second read.
        assertTrue(recorder.events[0].matches(Regex("id:\\d+")))
        assertEquals(recorder.events[0], recorder.events[1])
    }

    @Test
    fun clearDefaultPreferencesEmptiesTheThreeFiles() {
        val files = listOf(
            activity.getSharedPreferences("WebViewChromiumPrefs", Context.MODE_PRIVATE),
            activity.getSharedPreferences("com.google.android.gms.ads.AdActivity", Context.MODE_PRIVATE),
            PreferenceManager.getDefaultSharedPreferences(activity)
        )
        // Each file gets a key first, so an empty file afterwards proves that it was cleared.
        files.forEach { it.edit().putInt("kept", 1).commit() }
        AdmobManager.clearDefaultPreferences(activity)
        files.forEach { assertTrue(it.all.isEmpty()) }
    }

    @Test
    fun consentFormReportsTrueWhenClosedAndFalseWhenTheUpdateFails() {
        // On the default network the consent form closes and reports true; with no active network
        // the update fails and reports false.
        AdmobManager.initConsentForm(activity, "test-device-hash", recorder)
        val connectivity = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(connectivity).setActiveNetworkInfo(null)
        AdmobManager.initConsentForm(activity, "test-device-hash", recorder)
        assertEquals(listOf("result:true", "result:false"), recorder.events)
    }

    @Test
    fun testLogsItsLine() {
        // test() only writes a fixed line to the log under the "AdmobManager" tag.
        AdmobManager.test()
        assertTrue(ShadowLog.getLogsForTag("AdmobManager").any { it.msg == "Tested 8." })
    }
}
