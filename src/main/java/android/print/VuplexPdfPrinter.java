/*
 * Drives a PrintDocumentAdapter to render its output into a file. print starts layout with the
 * stored PrintAttributes and hands a LayoutCallback the adapter, output location and caller
 * callback, while openFile supplies a read-write descriptor for the output file. Being declared in
 * android.print gives this code access to that package's package-private members.
 */
package android.print;

import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.File;

public class VuplexPdfPrinter {

    private static final String TAG = "VuplexPdfPrinter";

    public interface PrintCallback {
        void onComplete();
        void onError(String errorMessage);
    }

    private final PrintAttributes _attributes;

    public VuplexPdfPrinter(PrintAttributes attributes) {
        _attributes = attributes;
    }

    public void print(PrintDocumentAdapter documentAdapter, File outputDirectory, String outputFileName, PrintCallback callback) {
        // Passes null for the old attributes, the cancellation signal and the extras.
        documentAdapter.onLayout(null, _attributes, null, new LayoutCallback(this, documentAdapter, outputDirectory, outputFileName, callback), null);
    }

    // Creates the directory and file if needed and opens the file for reading and writing.
    final ParcelFileDescriptor openFile(File directory, String filePath) {
        if (!directory.exists()) {
            directory.mkdirs();
        }
        File file = new File(directory, filePath);
        try {
            // createNewFile leaves an existing file in place. Any failure here or in open is
            // logged and returns null, so callers must check for null.
            file.createNewFile();
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_WRITE);
        } catch (Exception e) {
            Log.e(TAG, "Failed to open ParcelFileDescriptor", e);
            return null;
        }
    }
}
