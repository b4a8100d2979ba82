/*
 * Robolectric tests drive ScanActivity from a gallery pick or camera capture through the crop and
 * result screens, down to the saved outputs. Static helpers build test images, hand them over as
 * FileProvider Uris, deliver picker results and pump the main looper. The class runs with
 * RealMediaStoreBitmap, so screens that pass images as Uris decode the real pixels. Static app
 * state is reset before each test by prepare and after it by tearDown. Steps that run on
 * background threads are awaited by sleeping in real time and then idling the main looper until
 * the expected change appears.
 */
package app.imagepick;

import static com.scanlibrary.StartActivityTest.deleteTree;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.FileProvider;

import com.docs.idcamscanner.R;
import com.docs.idcamscanner.TestHost;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.ImageRenderInfo;
import com.itextpdf.text.pdf.parser.Matrix;
import com.itextpdf.text.pdf.parser.PdfReaderContentParser;
import com.itextpdf.text.pdf.parser.RenderListener;
import com.itextpdf.text.pdf.parser.TextRenderInfo;
import com.scanlibrary.DoneShareActivity;
import com.scanlibrary.IDCardActivity;
import com.scanlibrary.MultiScanDocumetsActivity;
import com.scanlibrary.PrintIDPhotoActivity;
import com.scanlibrary.ScanActivity;
import com.scanlibrary.cropper.CropOverlayView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.core.common.base.internal.storage.BitmapUriSaver;
import app.progress.UiHelper;
import app.setupserver.SetupFileServer;

/** Pick or capture -> crop screen -> result screen (the other screens' tests use these helpers). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealMediaStoreBitmap.class)
public class ScanPipelineTest {

    /**
     * Held across tests in the same JVM, so the setup server is started only for the first
     * install.
     */
    private static byte[] setupZip;

    @Before
    public void setUp() throws Exception {
        // Clears static state a previous test (possibly in another class) left behind.
        prepare();
    }

    /** The scan source and the ad flag outlive a test: put back what an app start has for the next class. */
    @After
    public void tearDown() {
        ScanActivity.scanSource = 0;
        ResultFragment.adShown = false;
    }

    /** StoragePaths keeps the first test's external storage, FileProvider caches its roots, UiHelper its last tap. */
    public static void prepare() throws Exception {
        TestHost.reset();
        // A static field, so a folder chosen in one test would otherwise carry into the next.
        DoneShareActivity.folderName = "";
    }

    /** Unzips the setup file (from its server) where ScanActivity loads the two libraries. */
    public static void installLibraries(Context ctx) throws Exception {
        // Starts the server, reads its zip file into memory once and stops it again.
        if (setupZip == null) {
            SetupFileServer server = SetupFileServer.start(0);
            setupZip = Files.readAllBytes(server.getZipFile().toPath());
            server.stop();
        }
        File dir = new File(BitmapUriSaver.getStorageDir(ctx));
        dir.mkdirs();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(setupZip))) {
            // Files.copy reads the stream only up to the end of the current entry, so each entry
            // becomes one file in the storage directory, overwriting older copies.
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Files.copy(in, new File(dir, e.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** White page, blue top-left quarter. */
    public static Bitmap page(int w, int h) {
        // Example: page(300, 200) is white with blue over x 0..150, y 0..100.
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        new Canvas(b).drawColor(Color.WHITE);
        Paint p = new Paint();
        p.setColor(Color.BLUE);
        new Canvas(b).drawRect(0, 0, w / 2f, h / 2f, p);
        return b;
    }

    public static boolean isBlue(int c) {
        // Loose bounds so JPEG artefacts and scaling blur still count as blue.
        return Color.blue(c) > 200 && Color.red(c) < 60;
    }

    /** A content Uri (the app's FileProvider) of the bitmap as a PNG, as a picker hands it over. */
    public static Uri picked(Bitmap b) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A fresh temp file in the cache dir per call, so several picks in one test never
        // overwrite each other.
        File f = File.createTempFile("pick", ".png", app.getCacheDir());
        // The authority is the package name plus ".provider".
        Uri uri = FileProvider.getUriForFile(app, app.getPackageName() + ".provider", f);
        // Writes through the content resolver, the same path the app later uses to read the Uri.
        try (OutputStream out = app.getContentResolver().openOutputStream(uri)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return uri;
    }

    public static void idle() {
        // Runs every main-looper task that is due now, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps after a second, so UiHelper.isDoubleClick lets it through. */
    public static void tap(View v) {
        // Moving the clock a second first makes two taps in a row look like separate clicks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        v.performClick();
        // Runs whatever the click posted, such as fragment transactions.
        idle();
    }

    /** ScanActivity as the gallery buttons start it (selectContent 5); it opens the picker at once. */
    public static ScanActivity startGalleryScan(int scanSource) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The libraries must be on disk before the activity starts, since it loads them.
        installLibraries(app);
        // Static; tearDown puts it back to 0.
        ScanActivity.scanSource = scanSource;
        Intent start = new Intent(app, ScanActivity.class).putExtra("selectContent", 5);
        // setup() runs create, start and resume, so the picker is already started when this
        // returns.
        ScanActivity activity = Robolectric.buildActivity(ScanActivity.class, start).setup().get();
        idle();
        return activity;
    }

    static IntentForResult picker(Activity a) {
        // Pops the picker from the plain started-activity queue too, so later
        // getNextStartedActivity calls see only activities started after it.
        shadowOf(a).getNextStartedActivity();
        return shadowOf(a).getNextStartedActivityForResult();
    }

    static void answer(Activity a, int resultCode, Intent data) {
        // Delivers the result to the exact intent started for result, then idles so the activity's
        // handling runs.
        shadowOf(a).receiveResult(picker(a).intent, resultCode, data);
        idle();
    }

    /** Picks one image: the scan screen then shows the crop screen. */
    public static ScanActivity openCrop(int scanSource, Bitmap image) throws Exception {
        ScanActivity activity = startGalleryScan(scanSource);
        // A single pick is sent as the data Uri rather than as ClipData.
        answer(activity, Activity.RESULT_OK, new Intent().setData(picked(image)));
        return activity;
    }

    public static <T> T top(Activity a) {
        // Unchecked cast to the caller's variable type; the wrong fragment type fails with
        // ClassCastException where it is assigned.
        return (T) a.getFragmentManager().findFragmentById(R.id.content);
    }

    /** Waits for the result screen's OpenCV pass (an AsyncTask) to fill the filter row. */
    public static ResultFragment awaitResult(Activity a) throws Exception {
        ResultFragment result = top(a);
        // Up to 600 × 50 ms = 30 s. The background work runs in real time, so the loop sleeps and
        // then idles the main looper to deliver its result.
        for (int i = 0; i < 600 && result.effectsLayout.getChildCount() == 0; i++) {
            Thread.sleep(50);
            idle();
        }
        return result;
    }

    @Test
    public void cameraResultOpensCropScreen() throws Exception {
        ScanActivity activity = startGalleryScan(0);
        // Drops the gallery picker the start opened, so the next picker() returns the camera
        // intent.
        picker(activity);
        activity.findViewById(R.id.cameraButton).performClick();
        IntentForResult camera = picker(activity);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes a JPEG where the camera would, into the Uri the app passed as EXTRA_OUTPUT.
        try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
            page(240, 320).compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // Null data: the app has to find the capture through the output Uri it chose.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        idle();
        CropFragment crop = top(activity);
        assertEquals(240, crop.currentBitmap.getWidth());
        assertEquals(320, crop.currentBitmap.getHeight());
        // Removes the capture files in the scan folder so later tests start with none.
        for (File f : new File(StoragePaths.scanAppDir).listFiles((d, n) -> n.startsWith("IMG_"))) f.delete();
    }

    private static ScanActivity multiPick(int scanSource, int count) throws Exception {
        ScanActivity activity = startGalleryScan(scanSource);
        // The first item is 1000x500; each further item is 100x300.
        ClipData clip = ClipData.newRawUri("", picked(page(1000, 500)));
        for (int i = 1; i < count; i++) clip.addItem(new ClipData.Item(picked(page(100, 300))));
        Intent data = new Intent();
        data.setClipData(clip);
        answer(activity, Activity.RESULT_OK, data);
        return activity;
    }

    @Test
    public void multiPickOpensPagesScreenIdCardOrOnePdf() throws Exception {
        // Source 0 with three picks stores all three Uris and hands them to the multi-page screen,
        // finishing the scan screen.
        ScanActivity activity = multiPick(0, 3);
        assertEquals(3, IDCardActivity.pickedUris.size());
        assertEquals(MultiScanDocumetsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // Source 2 with two picks goes to the ID card screen with PICKTYPE 1.
        activity = multiPick(2, 2);
        Intent card = shadowOf(activity).getNextStartedActivity();
        assertEquals(IDCardActivity.class.getName(), card.getComponent().getClassName());
        assertEquals(1, card.getIntExtra("PICKTYPE", 0));
        assertEquals(2, IDCardActivity.pickedUris.size());

        File pdfDir = new File(StoragePaths.scanAppDir, "Doc_PDF");
        // Emptied first so the single PDF this run writes is the only file counted.
        deleteTree(pdfDir);
        activity = multiPick(5, 3);
        // Polls up to 200 × 50 ms = 10 s while the PDF is written off the main thread.
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            idle();
        }
        File[] pdfs = pdfDir.listFiles();
        assertEquals(1, pdfs.length);
        PdfReader pdf = new PdfReader(pdfs[0].getPath());
        assertEquals(3, pdf.getNumberOfPages());
        Matrix box = imageBox(pdf, 1); // the 1000 x 500 image is scaled down to the page's width, centred
        assertEquals(0, box.get(Matrix.I31), 0.5);
        assertEquals(PageSize.A4.getWidth(), box.get(Matrix.I11), 0.5);
        // A4 in iText is 595 x 842 points: the 1000x500 image scales to 595 x 297.5, so its lower
        // edge sits at (842 - 297.5) / 2 = 272.25.
        assertEquals((PageSize.A4.getHeight() - box.get(Matrix.I22)) / 2, box.get(Matrix.I32), 0.5);
        deleteTree(pdfDir);
    }

    /** The placement of the page's image: I11/I22 its size, I31/I32 its lower left corner, in points. */
    private static Matrix imageBox(PdfReader pdf, int page) throws Exception {
        // A one-element array so the anonymous listener can store into it; if a page held several
        // images the last one would win.
        Matrix[] box = new Matrix[1];
        new PdfReaderContentParser(pdf).processContent(page, new RenderListener() {
            public void renderImage(ImageRenderInfo info) { box[0] = info.getImageCTM(); }
            public void beginTextBlock() {}
            public void renderText(TextRenderInfo info) {}
            public void endTextBlock() {}
        });
        return box[0];
    }

    @Test
    public void pdfOfPicksThatDoNotDecodeReportsFailure() throws Exception {
        // Source 5 with one Uri that is plain text, so decoding fails on the PDF path.
        ScanActivity activity = startGalleryScan(5);
        File text = new File(activity.getCacheDir(), "notes.txt");
        Files.write(text.toPath(), "no image".getBytes());
        Intent data = new Intent();
        data.setClipData(ClipData.newRawUri("", Uri.fromFile(text)));
        answer(activity, Activity.RESULT_OK, data);
        // Polls up to 10 s for the toast, since the failure is reported from background work.
        for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Something wrong"));
        assertFalse(activity.isFinishing()); // the pick screen stays
    }

    @Test
    public void pickRules() throws Exception {
        ScanActivity activity = startGalleryScan(0);
        File text = new File(activity.getCacheDir(), "notes.txt");
        Files.write(text.toPath(), "no image".getBytes());
        answer(activity, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(text)));
        assertTrue(top(activity) instanceof ImagePickFragment); // nothing to crop, the pick screen stays

        activity.findViewById(R.id.selectButton).performClick();
        // Only the width is asserted; the 2100-pixel side is the one reduced.
        answer(activity, Activity.RESULT_OK, new Intent().setData(picked(page(2100, 1000))));
        assertEquals(525, ((CropFragment) top(activity)).currentBitmap.getWidth()); // 2100 / 512 -> 4

        activity.findViewById(R.id.selectButton).performClick();
        // Cancelling a later pick finishes the whole activity.
        answer(activity, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cropScreenTurnsFlipsCropsAndCloses() throws Exception {
        ScanActivity activity = openCrop(0, page(300, 200));
        CropFragment crop = top(activity);
        // The blue quarter sits top-left in the 300x200 page; after the horizontal flip it is
        // top-right, after the vertical flip bottom-right.
        tap(crop.flipHoriButton);
        assertTrue(isBlue(crop.currentBitmap.getPixel(290, 10)));
        assertFalse(isBlue(crop.currentBitmap.getPixel(10, 10)));
        tap(crop.flipVertButton);
        assertTrue(isBlue(crop.currentBitmap.getPixel(290, 190)));
        tap(crop.leftButton);
        // After a quarter turn width and height swap: 300x200 becomes 200x300.
        assertEquals(200, crop.currentBitmap.getWidth());
        assertEquals(300, crop.currentBitmap.getHeight());
        // The overlay must draw the very bitmap the fragment now holds, not the one from before
        // the turn.
        assertSame(crop.currentBitmap, crop.cropView.overlayView.bitmap);
        tap(crop.rightButton);
        tap(crop.rightButton);
        // Left, right, right amounts to one right turn from the flipped state, which moves the
        // bottom-right blue quarter to the bottom-left of the 200x300 image.
        assertTrue(isBlue(crop.currentBitmap.getPixel(10, 290)));

        tap(crop.saveButton);
        ResultFragment result = awaitResult(activity);
        // The size may differ by up to 2 pixels after the crop pass.
        assertEquals(200, result.originalBitmap.getWidth(), 2);
        assertEquals(300, result.originalBitmap.getHeight(), 2);

        // The crop fragment's close button finishes the activity.
        tap(crop.closeButton);
        assertTrue(activity.isFinishing());
    }

    static void drag(CropOverlayView v, Point from, int x, int y) {
        // Sends DOWN at the corner and one MOVE, without an UP.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from.x, from.y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0));
    }

    @Test
    public void draggedCornersCropThatPart() throws Exception {
        ScanActivity activity = openCrop(0, page(300, 200));
        CropFragment crop = top(activity);
        CropOverlayView v = crop.cropView.overlayView;
        // Dragging 500 past the image checks that the corner is clamped to the image bounds.
        drag(v, v.bottomRight, v.boundsRight + 500, v.boundsBottom + 500);
        assertEquals(new Point(v.boundsRight, v.boundsBottom), v.bottomRight); // held at the image's edge
        int midX = (v.boundsLeft + v.boundsRight) / 2, midY = (v.boundsTop + v.boundsBottom) / 2;
        // topLeft to the centre, topRight to the right edge's middle, bottomLeft to the bottom
        // edge's middle: with bottomRight at its corner this frames the bottom-right quarter.
        drag(v, v.topLeft, midX, midY);
        drag(v, v.topRight, v.boundsRight, midY);
        drag(v, v.bottomLeft, midX, v.boundsBottom);
        tap(crop.saveButton);
        // Of the 300x200 page that quarter is 150x100 and starts at (150, 100), outside the blue
        // area, so its pixel (2, 2) is white.
        Bitmap cropped = awaitResult(activity).originalBitmap; // the bottom-right quarter
        assertEquals(150, cropped.getWidth(), 3);
        assertEquals(100, cropped.getHeight(), 3);
        assertFalse(isBlue(cropped.getPixel(2, 2)));

        // all corners on one line: nothing to crop
        drag(v, v.bottomLeft, midX, midY);
        // With bottomLeft also at the centre, all four corners now lie on the line y = midY.
        drag(v, v.bottomRight, v.boundsRight, midY);
        // A degenerate quad is refused with a toast instead of a crop.
        tap(crop.saveButton);
        assertEquals(activity.getString(R.string.crop_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resultScreenFiltersAndSavesIntoDoneShare() throws Exception {
        ScanActivity activity = openCrop(0, page(300, 200));
        tap(((CropFragment) top(activity)).saveButton);
        ResultFragment result = awaitResult(activity);
        // Eleven filter entries once the OpenCV pass has finished.
        assertEquals(11, result.effectsLayout.getChildCount());
        // the OpenCV pass brightens by 60: the blue quarter gets red 60
        assertEquals(60, Color.red(result.previewBitmap.getPixel(30, 30)), 3);

        // Index 10 is the last of the eleven entries.
        View negative = result.effectsLayout.getChildAt(10);
        // Selecting an entry shows its border and hides the others', checked here on entry 1.
        tap(negative.findViewById(R.id.rl_main));
        assertEquals(View.VISIBLE, negative.findViewById(R.id.iv_border).getVisibility());
        assertEquals(View.GONE, result.effectsLayout.getChildAt(1).findViewById(R.id.iv_border).getVisibility());

        tap(result.saveButton);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(DoneShareActivity.class.getName(), share.getComponent().getClassName());
        // Read back through the content resolver with the real decoder from RealMediaStoreBitmap.
        Bitmap out = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), share.getParcelableExtra("scannedResult"));
        // (250, 150) lies outside the blue quarter (x 0..150, y 0..100), so it was white before
        // the negative.
        assertTrue(Color.red(out.getPixel(250, 150)) < 10); // the negative: white turned black
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void interstitialShownThenClosedSavesOnce() throws Exception {
        ScanActivity activity = openCrop(0, page(300, 200));
        tap(((CropFragment) top(activity)).saveButton);
        ResultFragment result = awaitResult(activity);
        result.adListener.onAdShown("done"); // an ad network reports both
        result.adListener.onAdClosed("done");
        idle();
        assertEquals(DoneShareActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // A second empty poll proves the shown-then-closed pair started the share screen just
        // once.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void reEditCropScreenLoadsAgainWhenRecreatedAndDropsTheCopyWhenDone() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        installLibraries(app);
        ScanActivity.scanSource = 0;
        // Saves the page as re-edit would and receives a Uri to the copy.
        Uri copy = BitmapUriSaver.saveBitmap(app, page(300, 200)); // as re-edit hands it over
        // The Uri travels as a string extra.
        Intent start = new Intent(app, ScanActivity.class).putExtra("isFromMultiScan", true).putExtra("uri", "" + copy);
        ActivityController<ScanActivity> scan = Robolectric.buildActivity(ScanActivity.class, start).setup();
        idle();
        // Recreation destroys and rebuilds the activity, so the crop screen has to load the image
        // again from the Uri.
        scan.recreate();
        idle();
        assertEquals(300, ((CropFragment) top(scan.get())).currentBitmap.getWidth());
        scan.get().finish();
        scan.destroy();
        // Finishing and destroying must delete the copy from files/scans.
        assertFalse(new File(app.getFilesDir(), "scans/" + copy.getLastPathSegment()).exists());
    }

    @Test
    public void idPhotoThatCannotBeWrittenShowsError() throws Exception {
        File dir = new File(StoragePaths.scanAppDir, "ID_Photo");
        deleteTree(dir);
        dir.getParentFile().mkdirs();
        assertTrue(dir.createNewFile()); // a file where the folder should be: the photo cannot be written
        PrintIDPhotoActivity activity = Robolectric.buildActivity(PrintIDPhotoActivity.class).setup().get();
        activity.resultBitmap = page(60, 80);
        // Runs the task synchronously on the test thread with a real progress dialog.
        new SavePhotoTask(activity, false, ProgressDialog.show(activity, "", "")).run();
        idle();
        assertEquals(activity.getString(R.string.save_err), ShadowToast.getTextOfLatestToast());
        assertEquals("", activity.savedPhotoPath);
        // A failed save still finishes the activity after the error toast.
        assertTrue(activity.isFinishing());
        // Removes the blocking file so the folder can be created in later tests.
        dir.delete();
    }
}
