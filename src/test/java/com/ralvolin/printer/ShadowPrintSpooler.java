/*
 * Stands in for PrintManager so that tests can see what was printed. RecentFilesTest uses
 * spooled.size() to learn that a job has finished. print() only queues the work on the main
 * looper, so spooled and jobNames change only after that looper runs. Both lists are static, so
 * they are shared by every instance and every test until reset() clears them.
 */
package com.ralvolin.printer;

import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintJob;
import android.print.PrintManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's print spooler, played by the tests: Robolectric's PrintManager never calls the adapter,
 * so this shadow drives it as the spooler does (on the main looper): onStart, onLayout, onWrite into a
 * file, onFinish. What reached the spooler's file is kept in {@link #spooled}.
 */
@Implements(PrintManager.class)
public class ShadowPrintSpooler {

    public static final List<byte[]> spooled = new ArrayList<>();
    public static final List<String> jobNames = new ArrayList<>();

    public static void reset() {
        spooled.clear();
        jobNames.clear();
    }

    @Implementation
    protected PrintJob print(String printJobName, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
        // Posting rather than calling directly means the caller's code after print() runs before
        // the adapter sees onStart.
        new Handler(Looper.getMainLooper()).post(() -> spool(printJobName, documentAdapter, attributes));
        // Callers get null instead of a PrintJob.
        return null;
    }

    private static void spool(String name, PrintDocumentAdapter adapter, PrintAttributes attributes) {
        try {
            File out = File.createTempFile("spooler", ".pdf");
            adapter.onStart();
            // The old attributes are null, as on a first layout. The layout callback does nothing,
            // so onWrite follows whatever layout reports.
            adapter.onLayout(null, attributes, new CancellationSignal(), new PrintDocumentAdapter.LayoutResultCallback() {
                @Override
                public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
                }
            }, new Bundle());
            ParcelFileDescriptor fd = ParcelFileDescriptor.open(out, ParcelFileDescriptor.MODE_READ_WRITE
                    | ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE);
            adapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, fd, new CancellationSignal(),
                    new PrintDocumentAdapter.WriteResultCallback() {
                        @Override
                        public void onWriteFinished(PageRange[] pages) {
                        }
                    });
            // The bytes are read right after onWrite returns, so only what the adapter wrote
            // before returning is recorded.
            fd.close();
            jobNames.add(name);
            spooled.add(Files.readAllBytes(out.toPath()));
            adapter.onFinish();
        } catch (Exception e) {
            // Checked exceptions are wrapped because this runs inside the posted Runnable, which
            // cannot throw them.
            throw new RuntimeException(e);
        }
    }
}
