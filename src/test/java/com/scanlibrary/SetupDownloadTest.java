/*
 * Robolectric tests of the first-run download of the scanner's native libraries. Launching
 * StartActivity shows a dialog whose OK button downloads a zip from the address in the
 * SetupFileServer.URL_PROPERTY system property, unpacks it into the storage directory and deletes
 * the zip; the tests cover that path, the offline and unreachable-server failures, and
 * ScanActivity when the libraries are missing or will not load. The storage directory, the zip and
 * the property are shared by all tests, so cleanUp must run after each one. settle() must follow
 * each OK click that starts a download, before the results are checked.
 */
package com.scanlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.docs.idcamscanner.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.core.common.base.internal.storage.BitmapUriSaver;
import app.setupserver.SetupFileServer;

@RunWith(RobolectricTestRunner.class)
public class SetupDownloadTest {

    /**
     * The directory the downloaded libraries are unpacked into, taken from the app's own
     * BitmapUriSaver so the test checks the same place the app writes.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final File storage = new File(BitmapUriSaver.getStorageDir(app));
    /**
     * The downloaded zip sits beside the storage directory, named by its path with ".zip" added,
     * not inside it.
     */
    private final File zip = new File(storage.getPath() + ".zip");
    private SetupFileServer server;

    @After
    public void cleanUp() {
        // Only the success tests start a server, so the offline, failure and bad-library tests
        // leave it null.
        if (server != null) {
            server.stop();
        }
        // Clearing the property stops a server URL or an unreachable URL set by one test from
        // reaching the next.
        System.clearProperty(SetupFileServer.URL_PROPERTY);
        // listFiles returns null when the directory was never created, so an empty array stands in
        // and the loop does nothing.
        File[] files = storage.listFiles();
        for (File file : files == null ? new File[0] : files) {
            file.delete();
        }
        storage.delete();
        zip.delete();
    }

    /**
     * Builds and resumes StartActivity from the launcher intent, then idles the main looper so a
     * dialog posted during start-up is shown. It returns the latest dialog of the process, which
     * is still an earlier dialog when this launch shows none; tests compare the two with
     * assertSame and assertNotSame.
     */
    static Dialog launchStart() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Robolectric.buildActivity(StartActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Waits for the AsyncTasks queued so far (the download) and runs their results on the main looper. */
    static void settle() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs its tasks one at a time in the order they were queued, so this
        // countDown runs only after every earlier task, the download among them, has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        // The 120-second limit fails the test instead of hanging it when the download never ends.
        assertTrue(done.await(120, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void startDialogDownloadsAndUnzipsTheSetupFile() throws Exception {
        // Port 0 lets the system pick a free port, and startForApp writes the server's URL into
        // the property the app reads.
        server = SetupFileServer.startForApp(0);
        Dialog dialog = launchStart();
        assertTrue(dialog.isShowing());
        assertEquals("Download Setup File", text(dialog, R.id.tv_title));

        Button ok = dialog.findViewById(R.id.btn_ok);
        // These checks run before settle(), while the download is still queued, so they see the
        // in-progress state: button relabelled and disabled, progress bar visible.
        ok.performClick();
        assertEquals("Downloading...", ok.getText().toString());
        assertFalse(ok.isEnabled());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.progress).getVisibility());
        settle();

        assertEquals("100%", text(dialog, R.id.tv_progress));
        assertFalse(dialog.isShowing());
        // A size above 1,000,000 bytes shows the full OpenCV library was written out, not an empty
        // or partial file.
        assertTrue(new File(storage, "libopencv_java3.so").length() > 1_000_000);
        assertTrue(new File(storage, "libScanner.so").isFile());
        // The zip must be deleted once its entries are unpacked.
        assertFalse(zip.exists());
        assertSame(dialog, launchStart()); // the next launch asks nothing
    }

    @Test
    public void offlineOkAsksForInternetAndStaysUsable() {
        // A null active network makes the app see no connection, so OK must not start a download
        // at all.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Dialog dialog = launchStart();
        Button ok = dialog.findViewById(R.id.btn_ok);
        ok.performClick();

        assertEquals("Please check your Internet!", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertTrue(ok.isEnabled());
        assertEquals(View.GONE, dialog.findViewById(R.id.progress).getVisibility());
        assertFalse(zip.exists());
    }

    @Test
    public void failedDownloadReportsClosesAndLeavesNothing() throws Exception {
        // Nothing listens on port 1 of the loopback address, so the connection is refused and the
        // download fails fast.
        System.setProperty(SetupFileServer.URL_PROPERTY, "http://127.0.0.1:1/setup.zip"); // nothing listens
        Dialog dialog = launchStart();
        dialog.findViewById(R.id.btn_ok).performClick();
        settle();

        assertEquals("Download failed, please try again!", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        assertFalse(zip.exists());
        assertFalse(new File(storage, "libopencv_java3.so").exists());
        // No library reached storage, so a fresh launch shows a new dialog.
        assertNotSame(dialog, launchStart()); // asked again on the next launch
    }

    @Test
    public void scanScreenDownloadsThenLoadsLibrariesAndOpensPicker() throws Exception {
        server = SetupFileServer.startForApp(0);
        // as StartActivity's "import from gallery" opens it
        Intent intent = new Intent(app, ScanActivity.class).putExtra("selectContent", 5);
        ActivityController<ScanActivity> controller = Robolectric.buildActivity(ScanActivity.class, intent).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // No picker may be started while the libraries are still missing.
        assertNull(shadowOf(controller.get()).getNextStartedActivityForResult());

        dialog.findViewById(R.id.btn_ok).performClick();
        settle();
        shadowOf(Looper.getMainLooper()).idle(); // the recreated screen

        ScanActivity scan = controller.get();
        assertFalse(dialog.isShowing());
        // Both library flags are set only after the downloaded files have loaded.
        assertTrue(scan.openCvLoaded && scan.scannerLoaded);
        Intent chooser = shadowOf(scan).getNextStartedActivityForResult().intent;
        // The started activity is a chooser; the picker request is the ACTION_GET_CONTENT intent
        // wrapped in its EXTRA_INTENT.
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        assertEquals(3, new Mat(3, 2, CvType.CV_8UC1).rows()); // OpenCV works in this process
    }

    @Test
    public void scanScreenAsksAgainWhenALibraryDoesNotLoad() throws Exception {
        assertTrue(storage.mkdirs());
        // Text bytes under both library names make the files present but unloadable, so the screen
        // must fall back to the download dialog.
        Files.write(new File(storage, "libopencv_java3.so").toPath(), "not a library".getBytes());
        Files.write(new File(storage, "libScanner.so").toPath(), "not a library".getBytes());
        ActivityController<ScanActivity> controller = Robolectric.buildActivity(ScanActivity.class,
                new Intent(app, ScanActivity.class).putExtra("selectContent", 5)).setup();

        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(controller.get().openCvLoaded);
        assertNull(shadowOf(controller.get()).getNextStartedActivityForResult());
    }
}
