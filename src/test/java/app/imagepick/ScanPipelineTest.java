package app.imagepick;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import androidx.core.content.FileProvider;

import com.docs.idcamscanner.R;
import com.itextpdf.text.pdf.PdfReader;
import com.scanlibrary.DoneShareActivity;
import com.scanlibrary.IDCardActivity;
import com.scanlibrary.MultiScanDocumetsActivity;
import com.scanlibrary.ScanActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.core.common.base.internal.storage.BitmapUriSaver;
import app.progress.UiHelper;
import app.setupserver.SetupFileServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealMediaStoreBitmap.class)
public class ScanPipelineTest {

    private static byte[] setupZip;

    /** Puts the setup file's two libraries where ScanActivity loads them from. */
    public static void installLibraries(Context ctx) throws Exception {
        if (setupZip == null) {
            SetupFileServer server = SetupFileServer.start(0);
            try {
                setupZip = Files.readAllBytes(server.getZipFile().toPath());
            } finally {
                server.stop();
            }
        }
        File dir = new File(BitmapUriSaver.getStorageDir(ctx));
        dir.mkdirs();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(setupZip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Files.copy(in, new File(dir, e.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /**
     * StoragePaths is fixed under the first test's external storage and FileProvider caches its
     * roots: point this test's storage back at it and let FileProvider find its roots again.
     * UiHelper's last tap time outlives Robolectric's per-test clock: take a tap now.
     */
    @Before
    public void sameStorage() throws Exception {
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(StoragePaths.externalDir));
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        UiHelper.isDoubleClick();
        DoneShareActivity.folderName = "";
    }

    /** White page, blue top-left quarter. */
    public static Bitmap page(int w, int h) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(Color.WHITE);
        Paint p = new Paint();
        p.setColor(Color.BLUE);
        c.drawRect(0, 0, w / 2f, h / 2f, p);
        return b;
    }

    /** A content Uri (the app's FileProvider) of the bitmap written as a PNG, as a picker hands it over. */
    public static Uri picked(Bitmap b) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File f = File.createTempFile("pick", ".png", app.getCacheDir());
        Uri uri = FileProvider.getUriForFile(app, app.getPackageName() + ".provider", f);
        try (OutputStream out = app.getContentResolver().openOutputStream(uri)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return uri;
    }

    public static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) deleteTree(child);
        }
        file.delete();
    }

    static boolean isBlue(int c) {
        return Color.blue(c) > 200 && Color.red(c) < 60;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets UiHelper.isDoubleClick see the next tap as a new one. */
    public static void tap(View v) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        v.performClick();
        idle();
    }

    /** ScanActivity as the gallery button starts it; the picker (chooser) it opens is returned. */
    public static ScanActivity startGalleryScan(int scanSource) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        installLibraries(app);
        ScanActivity.scanSource = scanSource;
        Intent start = new Intent(app, ScanActivity.class).putExtra("selectContent", 5);
        ScanActivity activity = Robolectric.buildActivity(ScanActivity.class, start).setup().get();
        idle();
        return activity;
    }

    /** Picks one image in the gallery and returns the scan screen showing the crop screen. */
    public static ScanActivity openCrop(int scanSource, Bitmap image) throws Exception {
        ScanActivity activity = startGalleryScan(scanSource);
        IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked(image)));
        idle();
        return activity;
    }

    public static <T> T top(Activity a) {
        return (T) a.getFragmentManager().findFragmentById(R.id.content);
    }

    /** Waits for the result screen's OpenCV pass (an AsyncTask) to fill the filter row. */
    public static ResultFragment awaitResult(Activity a) throws Exception {
        ResultFragment result = top(a);
        for (int i = 0; i < 600 && result.effectsLayout.getChildCount() == 0; i++) {
            Thread.sleep(50);
            idle();
        }
        return result;
    }

    @Test
    public void galleryPickOpensCropScreen() throws Exception {
        ScanActivity activity = openCrop(0, page(300, 200));
        CropFragment crop = top(activity);
        assertEquals(300, crop.cropView.overlayView.bitmap.getWidth());
        assertEquals(200, crop.cropView.overlayView.bitmap.getHeight());
    }

    @Test
    public void cameraResultOpensCropScreen() throws Exception {
        ScanActivity activity = startGalleryScan(0);
        shadowOf(activity).getNextStartedActivityForResult();
        activity.findViewById(R.id.cameraButton).performClick();
        IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
            page(240, 320).compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        idle();
        CropFragment crop = top(activity);
        assertEquals(240, crop.currentBitmap.getWidth());
        assertEquals(320, crop.currentBitmap.getHeight());
    }

    private static ScanActivity multiPick(int scanSource, int count) throws Exception {
        ScanActivity activity = startGalleryScan(scanSource);
        IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        ClipData clip = ClipData.newRawUri("", picked(page(200, 100)));
        for (int i = 1; i < count; i++) {
            clip.addItem(new ClipData.Item(picked(page(100 + i, 300))));
        }
        Intent data = new Intent();
        data.setClipData(clip);
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, data);
        idle();
        return activity;
    }

    @Test
    public void multiPickOpensPagesScreenOrIdCard() throws Exception {
        ScanActivity activity = multiPick(0, 3);
        assertEquals(3, IDCardActivity.pickedUris.size());
        assertEquals(MultiScanDocumetsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        activity = multiPick(2, 2);
        Intent card = shadowOf(activity).getNextStartedActivity();
        assertEquals(IDCardActivity.class.getName(), card.getComponent().getClassName());
        assertEquals(1, card.getIntExtra("PICKTYPE", 0));
        assertEquals(2, IDCardActivity.pickedUris.size());
    }

    @Test
    public void multiPickOnPdfTabWritesOnePdf() throws Exception {
        File pdfDir = new File(StoragePaths.scanAppDir, "Doc_PDF");
        deleteTree(pdfDir);
        ScanActivity activity = multiPick(5, 3);
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(activity.isFinishing());
        File[] pdfs = pdfDir.listFiles();
        assertEquals(1, pdfs.length);
        assertEquals(3, new PdfReader(pdfs[0].getPath()).getNumberOfPages());
        deleteTree(pdfDir);
    }

    @Test
    public void cropScreenTurnsFlipsCropsAndCloses() throws Exception {
        ScanActivity activity = openCrop(0, page(300, 200));
        CropFragment crop = top(activity);
        tap(activity.findViewById(R.id.imgFlipHori));
        assertTrue(isBlue(crop.currentBitmap.getPixel(290, 10)));
        assertFalse(isBlue(crop.currentBitmap.getPixel(10, 10)));
        tap(activity.findViewById(R.id.imgFlipVerti));
        assertTrue(isBlue(crop.currentBitmap.getPixel(290, 190)));
        tap(activity.findViewById(R.id.imgLeft));
        assertEquals(200, crop.currentBitmap.getWidth());
        assertEquals(300, crop.currentBitmap.getHeight());
        assertSame(crop.currentBitmap, crop.cropView.overlayView.bitmap);
        tap(activity.findViewById(R.id.imgRight));
        tap(activity.findViewById(R.id.imgRight));
        assertEquals(200, crop.currentBitmap.getWidth());
        assertTrue(isBlue(crop.currentBitmap.getPixel(10, 290)));

        tap(crop.saveButton);
        ResultFragment result = awaitResult(activity);
        assertEquals(200, result.originalBitmap.getWidth(), 2);
        assertEquals(300, result.originalBitmap.getHeight(), 2);

        tap(crop.closeButton);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void resultScreenFiltersAndSavesIntoDoneShare() throws Exception {
        ScanActivity activity = openCrop(0, page(300, 200));
        tap(((CropFragment) top(activity)).saveButton);
        ResultFragment result = awaitResult(activity);
        assertEquals(11, result.effectsLayout.getChildCount());
        // the OpenCV pass brightens by 60: the blue quarter gets red 60
        assertEquals(60, Color.red(result.previewBitmap.getPixel(30, 30)), 3);

        View negative = result.effectsLayout.getChildAt(10);
        tap(negative.findViewById(R.id.rl_main));
        assertEquals(10, result.selectedFilterIndex);
        assertEquals(View.VISIBLE, negative.findViewById(R.id.iv_border).getVisibility());
        assertEquals(View.GONE, result.effectsLayout.getChildAt(1).findViewById(R.id.iv_border).getVisibility());

        tap(result.saveButton);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(DoneShareActivity.class.getName(), share.getComponent().getClassName());
        Uri saved = share.getParcelableExtra("scannedResult");
        Bitmap out = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), saved);
        assertTrue(Color.red(out.getPixel(250, 150)) < 10); // white turned black
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
