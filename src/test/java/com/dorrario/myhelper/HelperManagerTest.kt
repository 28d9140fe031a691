/*
 * Checks HelperManager's device and install queries, which answer through a Recorder callback,
 * along with its WebView and hex helpers. Robolectric shadows supply the installer and signing
 * data, the connectivity state, the process name, cookies and a Google Play services package, so
 * each test sets that state first and then reads what was recorded. When one test runs several
 * cases, it either clears the recorder between them or compares the whole event list in call
 * order.
 */
package com.dorrario.myhelper

import android.app.Activity
import android.content.Context
import android.content.pm.Signature
import android.content.pm.SigningInfo
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.provider.Settings
import android.webkit.CookieManager
import android.webkit.WebView
import android.webkit.WebViewFactory
import com.dorrario.adcallback.Recorder
import com.dorrario.adcallback.installPlayServices
import com.dorrario.adcallback.newActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowApplication
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowSigningInfo
import org.robolectric.util.ReflectionHelpers
import java.security.MessageDigest

@RunWith(RobolectricTestRunner::class)
class HelperManagerTest {
    private val activity: Activity = newActivity()
    private val recorder = Recorder()

    /**
     * Runs the Play Store check and returns every event recorded so far, which is why callers
     * clear the recorder between cases.
     */
    private fun installedFromPlayStore(): List<String> {
        HelperManager.isAppInstalledFromPlayStore(activity, recorder)
        return recorder.events
    }

    /**
     * Sets both the initiating and the installing package to the same name.
     */
    private fun setInstaller(installer: String) =
        shadowOf(activity.packageManager).setInstallSourceInfo(activity.packageName, installer, installer)

    @Test
    fun installedFromPlayStoreOnlyWithThePlayStoreAsInstaller() {
        setInstaller("com.android.vending")
        // getInstallerPackageName reads back the installer that the install source info holds.
        assertEquals("com.android.vending", HelperManager.getInstallerPackageName(activity, activity.packageName))
        assertEquals(listOf("result:true"), installedFromPlayStore())
    }

    @Test
    fun notFromPlayStoreWithAnotherInstallerNoneOrOnTestLab() {
        // With no installer set at all, the answer is false.
        assertEquals(listOf("result:false"), installedFromPlayStore())
        recorder.events.clear()
        setInstaller("com.example.otherstore")
        assertEquals(listOf("result:false"), installedFromPlayStore())
        recorder.events.clear()
        setInstaller("com.android.vending")
        // A "firebase.test.lab" system setting of "true" makes the answer false even when the
        // installer is the Play Store.
        Settings.System.putString(activity.contentResolver, "firebase.test.lab", "true")
        assertEquals(listOf("result:false"), installedFromPlayStore())
    }

    /**
     * Reads WebViewFactory's private static data directory suffix by reflection, because it is the
     * only place the suffix can be observed.
     */
    private fun webViewSuffix(): String? =
        ReflectionHelpers.callStaticMethod(WebViewFactory::class.java, "getDataDirectorySuffix")

    @Test
    fun onlyASecondaryProcessGetsItsOwnWebViewDirectory() {
        // Captured first, so the main-process case can be shown to leave the suffix unchanged.
        val before = webViewSuffix()
        // A process named exactly after the package is the main process.
        ShadowApplication.setProcessName(activity.packageName)
        HelperManager.setWebviewDir(activity)
        assertEquals(before, webViewSuffix())

        ShadowApplication.setProcessName(activity.packageName + ":ads")
        HelperManager.setWebviewDir(activity)
        // A secondary ":ads" process gets its full process name as the WebView data directory
        // suffix.
        assertEquals(activity.packageName + ":ads", webViewSuffix())
    }

    @Test
    fun hexToBase64DecodesColonSeparatedHexAndRejectsMalformedHex() {
        // Bytes 0x0A 0xFF are 00001010 11111111; in 6-bit groups 000010 101111 1111(00) they give
        // "C", "v" and "8", padded with "=".
        assertEquals("Cv8=", HelperManager.hexToBase64("0A:FF"))
        // Spaces work as separators too, and lowercase hex digits decode the same as uppercase.
        assertEquals("Cv8=", HelperManager.hexToBase64("0a ff"))
        // A non-hex digit yields an empty string rather than an exception.
        assertEquals("", HelperManager.hexToBase64("0A:ZZ"))
    }

    @Test
    fun configureWebviewEnablesWhatAdsNeed() {
        val webView = WebView(activity)
        HelperManager.configureWebview(webView)
        assertTrue(webView.settings.javaScriptEnabled)
        assertTrue(webView.settings.domStorageEnabled)
        // Media playback is allowed to start without a user gesture.
        assertFalse(webView.settings.mediaPlaybackRequiresUserGesture)
        // Robolectric's CookieManager keeps no third-party setting, so that call can't be checked.
    }

    /**
     * Installs package info signed with the one given certificate and returns its SHA-256 as
     * uppercase colon-separated hex, the same form hexToBase64 accepts.
     */
    private fun signWith(certificate: ByteArray): String {
        val info = activity.packageManager.getPackageInfo(activity.packageName, 0)
        info.signingInfo = Shadow.newInstanceOf(SigningInfo::class.java).also {
            Shadow.extract<ShadowSigningInfo>(it).setSignatures(arrayOf(Signature(certificate)))
        }
        shadowOf(activity.packageManager).installPackage(info)
        return MessageDigest.getInstance("SHA-256").digest(certificate).joinToString(":") { "%02X".format(it) }
    }

    @Test
    fun signatureIsValidWhenACertificateHashMatchesEitherValue() {
        val expected = signWith(byteArrayOf(1, 2, 3, 4))
        // "00:11" matches nothing, but the second value is the real hash, so the result is true: a
        // match with either value is enough.
        HelperManager.isSignatureValid(activity, "00:11", expected, recorder)
        HelperManager.isSignatureValid(activity, "00:11", "22:33", recorder)
        assertEquals(listOf("result:true", "result:false"), recorder.events)
    }

    @Test
    fun vpnIsConnectedOnlyOnAVpnTransport() {
        val connectivity = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = connectivity.activeNetwork
        // Each case gives the active network a single transport and then runs the VPN query.
        fun check(transport: Int) {
            val capabilities = ShadowNetworkCapabilities.newInstance()
            shadowOf(capabilities).addTransportType(transport)
            shadowOf(connectivity).setNetworkCapabilities(network, capabilities)
            HelperManager.isVpnConnected(activity, recorder)
        }
        check(NetworkCapabilities.TRANSPORT_VPN)
        check(NetworkCapabilities.TRANSPORT_WIFI)
        // With no active network, the query still answers, and it answers false.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        HelperManager.isVpnConnected(activity, recorder)
        assertEquals(listOf("result:true", "result:false", "result:false"), recorder.events)
    }

    @Test
    fun clearAllWebViewCookiesRemovesTheCookies() {
        val cookies = CookieManager.getInstance()
        cookies.setCookie("https://ads.example.com", "session=1")
        HelperManager.clearAllWebViewCookies(activity)
        // Pending main-looper work runs before the checks, so any cookie removal queued there has
        // finished.
        ShadowLooper.idleMainLooper()
        assertFalse(cookies.hasCookies())
        assertNull(cookies.getCookie("https://ads.example.com"))
    }

    @Test
    fun appSetIdIsDeliveredWithPlayServicesAndZeroWithout() {
        // Without the Play services package, the app set ID comes back as the all-zero UUID.
        HelperManager.getAppSetId(activity, recorder)
        installPlayServices(activity)
        HelperManager.getAppSetId(activity, recorder)
        HelperManager.getAppSetId(activity, recorder)
        // Destructures the first three events in call order: the call without Play services and
        // then the two calls with it.
        val (missing, first, second) = recorder.events
        assertEquals("id:00000000-0000-0000-0000-000000000000", missing)
        assertNotEquals(missing, first)
        // With Play services, the ID is not the zero UUID and stays the same across calls.
        assertEquals(first, second)
    }
}
