/*
 * Receives the layout result of a VuplexPdfPrinter print. When layout finishes it has the adapter
 * write all pages into the printer's output file and reports the outcome to the caller's
 * PrintCallback; a failed layout or write, or an output file that cannot be opened, is an error.
 */
package android.print;

import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class LayoutCallback extends PrintDocumentAdapter.LayoutResultCallback {

    private static final String TAG = "LayoutCallback";

    private final VuplexPdfPrinter _printer;
    private final PrintDocumentAdapter _adapter;
    private final File _outputDirectory;
    private final String _outputFileName;
    private final VuplexPdfPrinter.PrintCallback _callback;

    public LayoutCallback(VuplexPdfPrinter printer, PrintDocumentAdapter adapter, File outputDirectory, String outputFileName, VuplexPdfPrinter.PrintCallback callback) {
        _printer = printer;
        _adapter = adapter;
        _outputDirectory = outputDirectory;
        _outputFileName = outputFileName;
        _callback = callback;
    }

    @Override
    public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
        final ParcelFileDescriptor descriptor = _printer.openFile(_outputDirectory, _outputFileName);
        if (descriptor == null) {
            _callback.onError("Could not open " + _outputFileName + " in " + _outputDirectory);
            return;
        }
        _adapter.onWrite(new PageRange[] { PageRange.ALL_PAGES }, descriptor, null, new PrintDocumentAdapter.WriteResultCallback() {
            @Override
            public void onWriteFinished(PageRange[] pages) {
                close(descriptor);
                _callback.onComplete();
            }

            @Override
            public void onWriteFailed(CharSequence error) {
                close(descriptor);
                _callback.onError(String.valueOf(error));
            }
        });
    }

    @Override
    public void onLayoutFailed(CharSequence error) {
        _callback.onError(String.valueOf(error));
    }

    private static void close(ParcelFileDescriptor descriptor) {
        try {
            descriptor.close();
        } catch (IOException e) {
            Log.e(TAG, "Failed to close ParcelFileDescriptor", e);
        }
    }
}
