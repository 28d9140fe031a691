/*
 * Checks that VuplexPdfPrinter.print takes a caller's PrintDocumentAdapter through layout and then
 * write, and reports each print to a PrintCallback exactly once. The Adapter stub either writes a
 * short PDF header into the descriptor it is given or fails at the step it is told to. Every
 * outcome is appended to results as a string, so a test can compare both what was reported and in
 * which order.
 */
package android.print

import android.os.Bundle
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.io.FileOutputStream

@RunWith(RobolectricTestRunner::class)
class VuplexPdfPrinterTest {
    @get:Rule
    val folder = TemporaryFolder()

    private val results = mutableListOf<String>()
    /**
     * Records "complete", or "error:" followed by the message, which lets one list hold the
     * outcomes of several prints in call order.
     */
    private val callback = object : VuplexPdfPrinter.PrintCallback {
        override fun onComplete() { results += "complete" }
        override fun onError(errorMessage: String) { results += "error:$errorMessage" }
    }

    /** The caller's adapter: writes a tiny document, or fails where it is told to. */
    private class Adapter(val failLayout: Boolean = false, val failWrite: Boolean = false) : PrintDocumentAdapter() {
        override fun onLayout(old: PrintAttributes?, new: PrintAttributes, cancel: CancellationSignal?, callback: LayoutResultCallback, extras: Bundle?) {
            if (failLayout) callback.onLayoutFailed("no paper")
            else callback.onLayoutFinished(PrintDocumentInfo.Builder("page.pdf").build(), true)
        }

        override fun onWrite(pages: Array<PageRange>, destination: ParcelFileDescriptor, cancel: CancellationSignal?, callback: WriteResultCallback) {
            // The write failure returns before the page check, so "disk full" is reported without
            // anything being written to the descriptor.
            if (failWrite) return callback.onWriteFailed("disk full")
            // LayoutCallback asks for every page as the single range ALL_PAGES; any other request
            // fails the test from inside the adapter.
            assertEquals(PageRange.ALL_PAGES, pages.single())
            FileOutputStream(destination.fileDescriptor).use { it.write("%PDF-1.4 page".toByteArray()) }
            callback.onWriteFinished(pages)
        }
    }

    /**
     * The only print attribute set is the A4 media size.
     */
    private val printer = VuplexPdfPrinter(PrintAttributes.Builder().setMediaSize(PrintAttributes.MediaSize.ISO_A4).build())

    @Test
    fun printWritesTheAdapterOutputIntoTheFile() {
        val directory = File(folder.root, "prints")
        // The "prints" folder does not exist yet, but the test expects page.pdf to appear in it,
        // so opening the output file has to create the directory.
        printer.print(Adapter(), directory, "page.pdf", callback)
        assertEquals(listOf("complete"), results)
        assertEquals("%PDF-1.4 page", File(directory, "page.pdf").readText())
    }

    @Test
    fun aFailedLayoutOrWriteOrAnUnopenableFileIsAnError() {
        printer.print(Adapter(failLayout = true), folder.root, "a.pdf", callback)
        printer.print(Adapter(failWrite = true), folder.root, "b.pdf", callback)
        // A plain file passed as the output directory cannot hold c.pdf, so the third print must
        // end in an error; only the "error:" prefix is checked because the message includes the
        // temporary path.
        printer.print(Adapter(), folder.newFile("not-a-directory"), "c.pdf", callback)
        assertEquals(listOf("error:no paper", "error:disk full"), results.take(2))
        assertTrue(results[2].startsWith("error:"))
        // Exactly three entries shows that no print reported twice, for example both an error and
        // a completion.
        assertEquals(3, results.size)
    }
}
