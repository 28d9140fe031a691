/*
 * Runs five ad network managers (Chartboost, InMobi, LevelPlay, Start and Vungle) against the SDK
 * classes on the test classpath, with one Recorder collecting every callback as a string. Each
 * test first clears the manager's static init guard with resetInit, because the managers keep that
 * guard for the whole process. The usual sequence is init, load and then two shows: the first show
 * pays and dismisses, and the second adds either nothing or one more dismissal, depending on the
 * network. The failure tests pass a blank or invalid credential, retry or load, and compare the
 * exact error text.
 */
package com.dorrario

import com.chartboost.sdk.Chartboost
import com.chartboost.sdk.privacy.model.GDPR
import com.dorrario.adcallback.Recorder
import com.dorrario.adcallback.newActivity
import com.dorrario.adcallback.resetInit
import com.dorrario.mychartboost.ChartboostManager
import com.dorrario.myinmobi.InmobiManager
import com.dorrario.mylevelplay.LevelplayManager
import com.dorrario.mystart.StartManager
import com.dorrario.myvungle.VungleManager
import com.ironsource.mediationsdk.IronSource
import com.startapp.sdk.adsbase.StartAppAd
import com.startapp.sdk.adsbase.StartAppSDK
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class AdNetworkManagersTest {
    private val activity = newActivity()
    private val r = Recorder()
    /**
     * The events one shown rewarded ad produces: a paid event with value 2.0, followed by a
     * dismissal.
     */
    private val shown = listOf("paid:2.0", "dismissed")

    @Test
    fun chartboostStartsWithConsentLoadsAndShows() {
        resetInit(ChartboostManager::class.java)
        ChartboostManager.initAdLib(activity, "app-id", "app-signature", r, r, r)
        // Init also records GDPR standard consent, stored as "1" in Chartboost's data-use
        // consents.
        assertEquals("1", Chartboost.dataUseConsents[GDPR.GDPR_STANDARD]?.consent)
        ChartboostManager.loadRewardAd(activity, "Default")
        ChartboostManager.showRewardAd(activity)
        ChartboostManager.showRewardAd(activity)
        // The trailing "dismissed" comes from the second show, which has no loaded ad left; for
        // Chartboost that still ends in a dismissal callback.
        assertEquals(listOf("init", "success:ChartboostManager") + shown + "dismissed", r.events)
    }

    @Test
    fun chartboostRetriesAFailedStartAndFailsToLoadABlankLocation() {
        resetInit(ChartboostManager::class.java)
        // A blank signature makes this first start fail; across it and the retry below the test
        // expects exactly one "init".
        ChartboostManager.initAdLib(activity, "app-id", "", r, r, r)
        ChartboostManager.initAdLib(activity, "app-id", "app-signature", r, r, r)
        ChartboostManager.loadRewardAd(activity, "")
        // There is no success event, because the blank location makes the cache request fail with
        // the SDK's CacheError text.
        assertEquals(listOf("init", "error:CacheError: The location is blank."), r.events)
    }

    @Test
    fun inmobiInitializesLoadsItsNumericPlacementAndShows() {
        resetInit(InmobiManager::class.java)
        InmobiManager.initAdLib(activity, "account-id", r, r, r)
        // InMobi placements are numeric strings; the failure test below shows that "0" is rejected
        // as an invalid placement.
        InmobiManager.loadRewardAd(activity, "1234567890123")
        InmobiManager.showRewardAd(activity)
        InmobiManager.showRewardAd(activity)
        // Unlike Chartboost, the second InMobi show adds nothing to the events.
        assertEquals(listOf("init", "success:InmobiManager") + shown, r.events)
    }

    @Test
    fun inmobiRetriesAFailedInitAndFailsToLoadAnInvalidPlacement() {
        resetInit(InmobiManager::class.java)
        // An account id made of a single space counts as a failed init, and the next call retries.
        InmobiManager.initAdLib(activity, " ", r, r, r)
        InmobiManager.initAdLib(activity, "account-id", r, r, r)
        InmobiManager.loadRewardAd(activity, "0")
        assertEquals(listOf("init", "error:Ad load fail.Invalid placement ID 0."), r.events)
    }

    @Test
    fun levelplayInitializesWithTestSuiteLoadsShowsAndFollowsTheLifecycle() {
        resetInit(LevelplayManager::class.java)
        // The final true launches the IronSource test suite, which shows up only as a log line
        // under the "IronSource" tag.
        LevelplayManager.initAdLib(activity, "app-key", r, r, r, true)
        assertTrue(ShadowLog.getLogsForTag("IronSource").any { it.msg == "Test suite launched." })
        // The cap check answers through onResult; it answers false here because no placement has
        // been marked capped yet.
        LevelplayManager.getIsRewardedVideoCapped(activity, r)
        LevelplayManager.loadRewardAd(activity, "unused")
        LevelplayManager.showRewardAd(activity)
        LevelplayManager.showRewardAd(activity)
        // LevelPlay's success message carries "IronSource", not the manager's class name as the
        // other managers do.
        assertEquals(listOf("init", "result:false", "success:IronSource") + shown, r.events)

        // Pause and resume are passed on to IronSource, whose resumed flag the test reads.
        LevelplayManager.onApplicationPause(activity)
        assertFalse(IronSource.resumed)
        LevelplayManager.onApplicationResume(activity)
        assertTrue(IronSource.resumed)
    }

    @Test
    fun levelplayShowsNothingOnACappedPlacementAndFailsToLoadWithoutInit() {
        resetInit(LevelplayManager::class.java)
        LevelplayManager.initAdLib(activity, "app-key", r, r, r, false)
        LevelplayManager.loadRewardAd(activity, "unused")
        // Caps the default rewarded placement; the finally block clears the set again because it
        // is static state shared by every test.
        IronSource.cappedPlacements += "DefaultRewardedVideo"
        try {
            LevelplayManager.getIsRewardedVideoCapped(activity, r)
            LevelplayManager.showRewardAd(activity)
        } finally {
            IronSource.cappedPlacements.clear()
        }
        // With the placement capped, the show records nothing and the cap check answers true.
        assertEquals(listOf("init", "success:IronSource", "result:true"), r.events)

        r.events.clear()
        resetInit(LevelplayManager::class.java)
        // After a failed init with a blank key, no "init" event is recorded at all, and the load
        // fails because the SDK is not initialized.
        LevelplayManager.initAdLib(activity, " ", r, r, r, false)
        LevelplayManager.loadRewardAd(activity, "unused")
        assertEquals(listOf("error:Rewarded video load failed: the SDK is not initialized."), r.events)
    }

    @Test
    fun startInitializesLoadsShowsAndSetsTestingAndSplash() {
        resetInit(StartManager::class.java)
        StartManager.initAdLib(activity, "app-id", r, r, r)
        StartManager.loadRewardAd(activity, "unused")
        StartManager.showRewardAd(activity)
        StartManager.showRewardAd(activity)
        assertEquals(listOf("init", "success:StartManager") + shown + "dismissed", r.events)

        // setesting switches the Start SDK's test ads on and off.
        StartManager.setesting(true)
        assertTrue(StartAppSDK.testAdsEnabled)
        StartManager.setesting(false)
        assertFalse(StartAppSDK.testAdsEnabled)
        // Reset first, so the assertion that follows proves disableSplash set the flag.
        StartAppAd.splashDisabled = false
        StartManager.disableSplash()
        assertTrue(StartAppAd.splashDisabled)
    }

    @Test
    fun startLoadFailsAfterAnInitWithABlankAppId() {
        resetInit(StartManager::class.java)
        // Start records "init" even for a blank app id; the failure only shows at load, with an
        // empty error message.
        StartManager.initAdLib(activity, "", r, r, r)
        StartManager.loadRewardAd(activity, "unused")
        assertEquals(listOf("init", "error:"), r.events)
    }

    @Test
    fun vungleInitializesLoadsAndPaysOnReward() {
        resetInit(VungleManager::class.java)
        VungleManager.initAdLib(activity, "app-id", r, r, r)
        VungleManager.loadRewardAd(activity, "placement")
        VungleManager.showRewardAd(activity)
        VungleManager.showRewardAd(activity)
        // As with InMobi, the second Vungle show adds no event.
        assertEquals(listOf("init", "success:VungleManager") + shown, r.events)
    }

    @Test
    fun vungleRetriesAFailedInitAndFailsToLoadABlankPlacement() {
        resetInit(VungleManager::class.java)
        // A blank app id fails the first init; the call after it retries with a real id.
        VungleManager.initAdLib(activity, "", r, r, r)
        VungleManager.initAdLib(activity, "app-id", r, r, r)
        VungleManager.loadRewardAd(activity, "")
        // The single "init" and the blank-placement error show that the retry was accepted but the
        // empty placement was not.
        assertEquals(listOf("init", "error:The placement ID is blank."), r.events)
    }
}
