/*
 * Calls every public entry point once, the way a game host would, and prints each callback as
 * "<source>: <text>" instead of asserting anything. The Play services package and the Gservices
 * provider are installed first, so the ID queries have something to answer with. The run goes
 * through the helper queries, then AdMob init, consent, IDs and ads, waits for the background
 * advertising ID, goes through init, load and show for the other five networks, and ends with a
 * PDF print and an idle of the main looper.
 */
package example

import android.app.Activity
import android.content.pm.PackageInfo
import android.os.Bundle
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.print.PageRange
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintDocumentInfo
import android.print.VuplexPdfPrinter
import android.webkit.WebView
import com.dorrario.adcallback.AdCallBack
import com.dorrario.mychartboost.ChartboostManager
import com.dorrario.myhelper.HelperManager
import com.dorrario.myinmobi.InmobiManager
import com.dorrario.mylevelplay.LevelplayManager
import com.dorrario.mystart.StartManager
import com.dorrario.myvungle.VungleManager
import com.google.android.gsf.GservicesProvider
import com.gz.myadmob.AdmobManager
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.io.FileOutputStream
import java.nio.file.Files

/**
 * Does the host's part, as a game would through JNI: its own Activity and callbacks, on a device
 * with Google's services. Each callback prints one line. Run: mvn -B test -Dtest=HostExample
 */
@RunWith(RobolectricTestRunner::class)
class HostExample {
    /** One game callback object for every AdCallBack interface, printing what comes back. */
    class Callbacks(private val from: String) : AdCallBack.OnAdLoadCallBack, AdCallBack.OnAdInitCallBack,
        AdCallBack.OnAdCallBack, AdCallBack.OnAdIDCallBack, AdCallBack.OnAndroidIdCallback, AdCallBack.OnBooleanCallback {
        /**
         * Prefixes every line with its source, so output from the shared callback objects can be
         * told apart.
         */
        private fun say(what: String) = println("$from: $what")
        /**
         * Every onError is printed as a load error, even when it comes from init or show.
         */
        override fun onError(msg: String) = say("load error \"$msg\"")
        override fun onSuccess(msg: String) = say("loaded ($msg)")
        override fun onInit() = say("initialized")
        override fun onDismissed() = say("dismissed")
        override fun onAdPaid(value: Float) = say("paid $value")
        override fun onAdClick() = say("clicked")
        override fun onADid(id: String, isAdIdFakeForDebugLogging: Boolean) = say("advertising ID $id, fake for debug: $isAdIdFakeForDebugLogging")
        override fun onAndroidIdAvailable(androidId: String) = say("ID $androidId")
        override fun onResult(result: Boolean) = say("$result")
    }

    @Test
    fun run() {
        val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        shadowOf(activity.packageManager).installPackage(PackageInfo().apply { packageName = "com.google.android.gms" })
        // Registers the provider that getAndroidId reads from, under the authority it queries.
        Robolectric.setupContentProvider(GservicesProvider::class.java, "com.google.android.gsf.gservices")

        HelperManager.isAppInstalledFromPlayStore(activity, Callbacks("HelperManager.isAppInstalledFromPlayStore"))
        // The two hex hashes are compared with the package's certificate hashes; true is printed
        // only if either one matches.
        HelperManager.isSignatureValid(activity, "00:11", "22:33", Callbacks("HelperManager.isSignatureValid"))
        HelperManager.isVpnConnected(activity, Callbacks("HelperManager.isVpnConnected"))
        println("HelperManager.hexToBase64(\"0A:FF\"): " + HelperManager.hexToBase64("0A:FF"))
        HelperManager.configureWebview(WebView(activity))
        // With Play services installed, this prints a non-zero app set ID.
        HelperManager.getAppSetId(activity, Callbacks("HelperManager.getAppSetId"))

        val admob = Callbacks("AdmobManager")
        // false as the third argument tags requests as not child-directed, as AdmobManagerTest
        // shows.
        AdmobManager.initAdLib(activity, false, false, 1, admob)
        AdmobManager.initConsentForm(activity, "test-device-hash", Callbacks("AdmobManager consent form"))
        AdmobManager.getADiD(activity, admob)
        AdmobManager.getAppSetId(activity, Callbacks("AdmobManager.getAppSetId"))
        AdmobManager.getAndroidId(activity, Callbacks("AdmobManager.getAndroidId"))
        // One callback object receives both the load result and the ad events of the show that
        // follows.
        AdmobManager.loadRewardAd(activity, "rewarded-unit", admob, admob)
        AdmobManager.showRewardAd(activity)
        // 2 and 1000 give two retries 1000 ms apart if the app-open load fails.
        AdmobManager.loadAppOpenAd(activity, "app-open-unit", Callbacks("AdmobManager app open ad"), 2, 1000)
        Thread.sleep(500) // getADiD answers from a background thread

        // Each network gets one callback object, passed for its init, load and ad callbacks.
        val chartboost = Callbacks("ChartboostManager")
        ChartboostManager.initAdLib(activity, "app-id", "app-signature", chartboost, chartboost, chartboost)
        ChartboostManager.loadRewardAd(activity, "Default")
        ChartboostManager.showRewardAd(activity)
        val inmobi = Callbacks("InmobiManager")
        InmobiManager.initAdLib(activity, "account-id", inmobi, inmobi, inmobi)
        InmobiManager.loadRewardAd(activity, "1234567890123")
        InmobiManager.showRewardAd(activity)
        val levelplay = Callbacks("LevelplayManager")
        // false means the IronSource test suite is not launched.
        LevelplayManager.initAdLib(activity, "app-key", levelplay, levelplay, levelplay, false)
        // The tests pass "unused" as the LevelPlay and Start load argument, so an empty string is
        // passed here.
        LevelplayManager.loadRewardAd(activity, "")
        LevelplayManager.showRewardAd(activity)
        val start = Callbacks("StartManager")
        StartManager.initAdLib(activity, "app-id", start, start, start)
        StartManager.loadRewardAd(activity, "")
        StartManager.showRewardAd(activity)
        val vungle = Callbacks("VungleManager")
        VungleManager.initAdLib(activity, "app-id", vungle, vungle, vungle)
        VungleManager.loadRewardAd(activity, "placement")
        VungleManager.showRewardAd(activity)

        // A fresh temporary directory receives the printed page.pdf.
        val folder = Files.createTempDirectory("prints").toFile()
        VuplexPdfPrinter(PrintAttributes.Builder().setMediaSize(PrintAttributes.MediaSize.ISO_A4).build())
            .print(OnePageAdapter(), folder, "page.pdf", object : VuplexPdfPrinter.PrintCallback {
                // On completion, prints the size the adapter's write produced.
                override fun onComplete() = println("VuplexPdfPrinter: wrote " + File(folder, "page.pdf").length() + " bytes to page.pdf")
                override fun onError(errorMessage: String) = println("VuplexPdfPrinter: error $errorMessage")
            })
        // Runs any work still queued on the main looper, so callbacks posted there print before
        // the test returns.
        ShadowLooper.idleMainLooper()
    }

    /** The game's adapter: lays out one page and writes a tiny document. */
    private class OnePageAdapter : PrintDocumentAdapter() {
        /**
         * Reports a one-page document, so the layout always succeeds.
         */
        override fun onLayout(old: PrintAttributes?, new: PrintAttributes, cancel: CancellationSignal?, callback: LayoutResultCallback, extras: Bundle?) =
            callback.onLayoutFinished(PrintDocumentInfo.Builder("page.pdf").setPageCount(1).build(), true)

        override fun onWrite(pages: Array<PageRange>, destination: ParcelFileDescriptor, cancel: CancellationSignal?, callback: WriteResultCallback) {
            // Writes a minimal PDF header and end-of-file marker, then reports that the requested
            // pages were written.
            FileOutputStream(destination.fileDescriptor).use { it.write("%PDF-1.4\n%%EOF\n".toByteArray()) }
            callback.onWriteFinished(pages)
        }
    }
}
