package android.print;

import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * Prints a PrintDocumentAdapter (a WebView's print output) into a PDF file without the system
 * print dialog. It lives in android.print because the layout and write result callbacks of
 * PrintDocumentAdapter could only be created from this package.
 */
public class PdfPrint {

    private static final String TAG = PdfPrint.class.getSimpleName();

    private final PrintAttributes printAttributes;

    public PdfPrint(PrintAttributes printAttributes) {
        this.printAttributes = printAttributes;
    }

    /**
     * Lays the document out with the attributes given to the constructor and writes all pages to
     * path/fileName. The callback receives the written file; on a failure it is not called.
     */
    public void print(final CallbackPrint callback, final PrintDocumentAdapter printAdapter, final File path, final String fileName) {
        if (printAdapter == null) {
            Log.e(TAG, "No print adapter, nothing printed");
            return;
        }

        printAdapter.onStart();
        printAdapter.onLayout(null, printAttributes, new CancellationSignal(), new PrintDocumentAdapter.LayoutResultCallback() {
            @Override
            public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
                final File file = new File(path, fileName);
                final ParcelFileDescriptor output = getOutputFile(path, file);
                if (output == null) {
                    printAdapter.onFinish();
                    return;
                }

                printAdapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, output, new CancellationSignal(), new PrintDocumentAdapter.WriteResultCallback() {
                    @Override
                    public void onWriteFinished(PageRange[] pages) {
                        close(output);
                        printAdapter.onFinish();
                        if (callback != null) {
                            callback.success(file);
                        }
                    }

                    @Override
                    public void onWriteFailed(CharSequence error) {
                        close(output);
                        printAdapter.onFinish();
                        Log.e(TAG, "PDF write failed: " + error);
                    }

                    @Override
                    public void onWriteCancelled() {
                        close(output);
                        printAdapter.onFinish();
                    }
                });
            }

            @Override
            public void onLayoutFailed(CharSequence error) {
                printAdapter.onFinish();
                Log.e(TAG, "PDF layout failed: " + error);
            }

            @Override
            public void onLayoutCancelled() {
                printAdapter.onFinish();
            }
        }, null);
    }

    /**
     * Creates the directory when needed and opens the file for writing, truncated.
     */
    private ParcelFileDescriptor getOutputFile(File path, File file) {
        if (!path.exists() && !path.mkdirs()) {
            Log.e(TAG, "Cannot create directory " + path);
            return null;
        }
        try {
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_WRITE
                    | ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE);
        } catch (IOException e) {
            Log.e(TAG, "Cannot open " + file, e);
            return null;
        }
    }

    private static void close(ParcelFileDescriptor output) {
        try {
            output.close();
        } catch (IOException e) {
            Log.e(TAG, "Cannot close the PDF file", e);
        }
    }

    /**
     * Called with the written PDF file.
     */
    public interface CallbackPrint {
        void success(File file);
    }
}
