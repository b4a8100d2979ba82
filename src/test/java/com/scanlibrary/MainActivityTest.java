/*
 * Robolectric tests for the camera screen MainActivity, opened with the Intent that
 * StartActivity's camera button sends. device() grants camera and storage permissions, declares
 * the camera and flash features, and wipes the output folders. open() builds the activity, runs
 * the looper, drops the start-up Intents and calls surfaceCreated by hand so the preview starts
 * its camera. capture() taps the shutter, feeds one NV21 frame through the shared camera's preview
 * callback and returns the crop request. The tests cover tab selection and flings, the flash,
 * capture to crop, Make PDF, the two-side ID card flow, QR scanning, preview size choice, back,
 * and the denied-permission and missing-flash paths.
 */
package com.scanlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;


import com.docs.idcamscanner.R;
import com.docs.idcamscanner.TestHost;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.itextpdf.text.pdf.PdfReader;
import com.scanlibrary.cameraa.CameraPreview;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import app.core.common.base.internal.storage.BitmapUriSaver;
import app.imagepick.CropFragment;
import app.imagepick.ScanPipelineTest;
import app.imagepick.StoragePaths;

/** A 4:3 portrait display: the preview takes the camera's 640x480 size. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h640dp")
public class MainActivityTest {

    /**
     * The preview size for the 4:3 display. Frame buffers, the shown preview bitmap and the Make
     * PDF page size are all checked against 640x480.
     */
    static final int W = 640, H = 480;
    Application app;
    /**
     * The controller is kept so tests can pause and resume the same activity instance.
     */
    ActivityController<MainActivity> controller;
    MainActivity main;

    @Before
    public void device() throws Exception {
        TestHost.reset();
        app = RuntimeEnvironment.getApplication();
        // With both permissions granted, setup runs at once; the denied-permission test revokes
        // CAMERA to see the other path.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        // The flash feature is declared here; the last test removes it to reach the alert path.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        // Output folders are deleted before and after each test, so folder and file counts start
        // at zero.
        StartActivityTest.deleteTree(new File(StoragePaths.scanAppDir));
        StartActivityTest.deleteTree(new File(StoragePaths.externalDir, "tempImg"));
    }

    @After
    public void cleanUp() {
        StartActivityTest.deleteTree(new File(StoragePaths.scanAppDir));
        StartActivityTest.deleteTree(new File(StoragePaths.externalDir, "tempImg"));
        DoneShareActivity.folderName = "";
    }

    /** The Intent the home screen's camera button sends. */
    Intent cameraIntent() {
        // The Intent comes from a real tap on the home screen, so it carries the same extras the
        // app sends.
        Activity start = StartActivityTest.launch();
        start.findViewById(R.id.ImgStartCam).performClick();
        Intent intent = shadowOf(start).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Starts the camera screen with the intent; the host then creates the preview's surface. */
    MainActivity open(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        main = controller.get();
        idle(200);
        // Clears Intents queued during start-up, so later checks see only activities the test
        // triggers.
        shadowOf(app).clearNextStartedActivities();
        CameraPreview preview = main.cameraPreview;
        // Robolectric's fake surface holder never creates a surface by itself. surfaceCreated is
        // called only when the preview exists and registered itself as a callback, which is not
        // the case when setup stopped early.
        if (preview != null && shadowOf(preview).getFakeSurfaceHolder().getCallbacks().contains(preview)) {
            preview.surfaceCreated(shadowOf(preview).getFakeSurfaceHolder());
        }
        return main;
    }

    static void idle(long ms) {
        // idleFor advances the main looper's clock, so delayed tasks such as button animations
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static byte[] frame(byte luma) {
        // NV21 holds W*H luma bytes followed by W*H/2 interleaved chroma bytes: 307200 + 153600 =
        // 460800 bytes for 640x480.
        byte[] nv21 = new byte[W * H * 3 / 2];
        java.util.Arrays.fill(nv21, 0, W * H, luma);
        // Chroma 128 means no colour, so the frame is a uniform grey with the given brightness.
        java.util.Arrays.fill(nv21, W * H, nv21.length, (byte) 128);
        return nv21;
    }

    /** Taps the camera button and lets the camera deliver one frame; returns the crop screen's intent. */
    ShadowActivity.IntentForResult capture(byte[] nv21) {
        // The first wait lets earlier delayed work finish before the tap. The second lets the
        // frame's save and the start of the crop screen run.
        idle(1000);
        main.cameraButton.performClick();
        shadowOf(CameraPreview.sharedCamera).invokePreviewCallback(nv21);
        idle(1000);
        // Drains the plain started-Intent queue, so a later getNextStartedActivity sees only what
        // happens after this capture.
        shadowOf(main).getNextStartedActivity();
        return shadowOf(main).getNextStartedActivityForResult();
    }

    /**
     * A horizontal drag at y=150 as down, move and up events 10 ms apart. The tests show that 200
     * px changes the tab by one and 100 px does not.
     */
    void fling(float fromX, float toX) {
        View root = main.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 150, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 150, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 150, 0));
        idle(500);
    }

    void selectTab(int position) {
        // Clicks the tab's own view, as a user tap would, so the tab listener's selection handling
        // runs.
        main.tabLayout.getTabAt(position).view.performClick();
        idle(200);
    }

    @Test
    public void sixTabsAndSelectTabExtraPicksTheFirst() {
        open(cameraIntent());
        String[] names = {"Document", "OCR", "ID Card", "ID Photo", "Bar/QR Code", "Make PDF"};
        assertEquals(6, main.tabLayout.getTabCount());
        for (int i = 0; i < 6; i++) {
            assertEquals(names[i], main.tabLayout.getTabAt(i).getText().toString());
        }
        assertEquals(0, main.tabLayout.getSelectedTabPosition());
        assertEquals(0, MainActivity.currentTab);

        // The selectTab extra opens on that tab and sets the static currentTab too; 5 is Make PDF.
        open(cameraIntent().putExtra("selectTab", 5));
        assertEquals(5, main.tabLayout.getSelectedTabPosition());
        assertEquals(5, MainActivity.currentTab);
    }

    @Test
    public void flingMovesOneTab() {
        open(cameraIntent());
        // A leftward drag goes to the next tab and a rightward drag to the previous one.
        fling(250, 50);
        assertEquals(1, main.tabLayout.getSelectedTabPosition());
        assertEquals(1, MainActivity.currentTab);
        fling(50, 250);
        assertEquals(0, main.tabLayout.getSelectedTabPosition());
    }

    @Test
    public void shortOrOutOfRangeFlingKeepsTheTab() {
        open(cameraIntent());
        fling(150, 50); // 100 px: too short
        // There is no tab before tab 0, so it stays selected; likewise nothing follows tab 5
        // below.
        fling(50, 250); // before the first tab
        assertEquals(0, main.tabLayout.getSelectedTabPosition());
        assertEquals(0, MainActivity.currentTab);
        selectTab(5);
        fling(250, 50); // after the last tab
        assertEquals(5, main.tabLayout.getSelectedTabPosition());
        assertEquals(5, MainActivity.currentTab);
    }

    @Test
    public void flashTogglesTorchAndIcon() {
        open(cameraIntent());
        main.flashButton.performClick();
        // The first tap turns the torch on and shows the flash-off icon, the action the next tap
        // performs.
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, main.cameraPreview.camera.getParameters().getFlashMode());
        assertEquals(R.drawable.ic_flash_off, shadowOf(main.flashButton.getDrawable()).getCreatedFromResId());
        main.flashButton.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, main.cameraPreview.camera.getParameters().getFlashMode());
        assertEquals(R.drawable.ic_flash_on, shadowOf(main.flashButton.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void captureShowsFrameSavesJpegAndOpensCrop() throws Exception {
        open(cameraIntent());
        main.cameraButton.performClick();
        idle(1000); // the button animation ends before the frame comes
        // The tap alone starts nothing: the crop request waits until a preview frame arrives.
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        shadowOf(CameraPreview.sharedCamera).invokePreviewCallback(frame((byte) 200));
        // The crop request is read with no idle after the callback, so it starts directly while
        // the frame is handled.
        ShadowActivity.IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
        Bitmap shown = ((BitmapDrawable) main.bitmapPreview.getDrawable()).getBitmap();
        assertEquals(W, shown.getWidth());
        assertEquals(H, shown.getHeight());
        assertTrue(new File(StoragePaths.externalDir + "/tempImg/capture.jpg").length() > 0);
        assertEquals(ScanActivity.class.getName(), crop.intent.getComponent().getClassName());
        // Camera captures open ScanActivity with selectContent 4 and request code 100, and the
        // Document tab leaves scanSource at 0.
        assertEquals(4, crop.intent.getIntExtra("selectContent", -1));
        assertEquals(100, crop.requestCode);
        assertEquals(0, ScanActivity.scanSource);

        // the scan screen it opens shows that frame turned 90 degrees in the crop screen
        ScanPipelineTest.installLibraries(app);
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, crop.intent).setup().get();
        ScanPipelineTest.idle();
        CropFragment cropScreen = ScanPipelineTest.top(scan);
        // Width and height are swapped: the 640x480 frame shows as 480x640 in the crop screen, a
        // quarter turn for portrait.
        assertEquals(H, cropScreen.currentBitmap.getWidth());
        assertEquals(W, cropScreen.currentBitmap.getHeight());
    }

    @Test
    public void galleryButtonOpensPicker() {
        open(cameraIntent());
        main.galleryButton.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ScanActivity.class.getName(), pick.intent.getComponent().getClassName());
        // The gallery button also opens ScanActivity, with selectContent 5.
        assertEquals(5, pick.intent.getIntExtra("selectContent", -1));
    }

    @Test
    public void makePdfTabWritesOnePagePdfAndGoesHome() throws Exception {
        open(cameraIntent());
        selectTab(5);
        capture(frame((byte) 100));
        // On the Make PDF tab, tapping the captured thumbnail writes the PDF.
        main.bitmapPreview.performClick();
        File[] folders = new File(StoragePaths.scanAppDir).listFiles();
        assertEquals(1, folders.length);
        assertTrue(folders[0].getName().startsWith("PDF "));
        File[] pdfs = folders[0].listFiles();
        assertEquals(1, pdfs.length);
        assertTrue(pdfs[0].getName().matches("PDF_\\d{8}_\\d{6}\\.pdf"));
        PdfReader reader = new PdfReader(pdfs[0].getPath());
        assertEquals(1, reader.getNumberOfPages());
        // The page is sized in points from the frame's pixels, so 640x480 becomes a 640 by 480
        // point page.
        assertEquals(W, reader.getPageSize(1).getWidth(), 0.5);
        assertEquals(H, reader.getPageSize(1).getHeight(), 0.5);
        reader.close();
        assertTrue(main.isFinishing());
        // The camera screen finishes and the home screen is started through the application.
        assertEquals(StartActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void makePdfWithoutCaptureAsksToCaptureAgain() {
        open(cameraIntent());
        selectTab(5);
        main.bitmapPreview.performClick();
        assertEquals("Capture Again!", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        String[] saved = new File(StoragePaths.scanAppDir).list();
        // list() returns null when the folder was never created, so both null and empty mean
        // nothing was saved.
        assertTrue(saved == null || saved.length == 0);
    }

    /** ScanActivity's answer for the ID Card tab: the cropped side as a content Uri. */
    Intent cropped(int color) {
        // Builds the Intent the way ScanActivity answers, with the cropped image's content Uri in
        // scannedResult.
        return new Intent().putExtra("scannedResult", BitmapUriSaver.saveBitmap(app, IDCardActivityTest.solid(color)));
    }

    void returnFromCrop(ShadowActivity.IntentForResult crop, int resultCode, Intent data) {
        // Pausing before the result and resuming after mirrors the lifecycle of returning from the
        // crop screen, so MainActivity's pause and resume code runs around the result.
        controller.pause();
        shadowOf(main).receiveResult(crop.intent, resultCode, data);
        controller.resume();
    }

    @Test
    public void idCardFrontThenBackOpensIdCardScreen() {
        open(cameraIntent());
        selectTab(2);
        // On the ID Card tab, the shutter stays hidden until the ID card button is tapped and the
        // side prompt appears.
        assertEquals(View.INVISIBLE, main.cameraButton.getVisibility());
        main.idCardButton.performClick();
        assertEquals(View.VISIBLE, main.sideText.getVisibility());
        assertEquals(View.VISIBLE, main.cameraButton.getVisibility());
        assertEquals("Front Side", main.sideText.getText().toString());

        // An OK result for the front moves the prompt to the back side.
        returnFromCrop(capture(frame((byte) 90)), Activity.RESULT_OK, cropped(Color.RED));
        assertEquals("Back Side", main.sideText.getText().toString());
        returnFromCrop(capture(frame((byte) 160)), Activity.RESULT_OK, cropped(Color.BLUE));

        // After the back side, the prompt resets to Front Side and IDCardActivity starts with no
        // PICKTYPE extra. Both sides arrive in its static fields as two distinct bitmaps.
        assertEquals("Front Side", main.sideText.getText().toString());
        Intent card = shadowOf(main).getNextStartedActivity();
        assertEquals(IDCardActivity.class.getName(), card.getComponent().getClassName());
        assertFalse(card.hasExtra("PICKTYPE"));
        assertNotNull(IDCardActivity.frontBitmap);
        assertNotNull(IDCardActivity.backBitmap);
        assertNotSame(IDCardActivity.frontBitmap, IDCardActivity.backBitmap);
    }

    @Test
    public void idCardCropCancelledAsksForTheSameSide() {
        open(cameraIntent());
        selectTab(2);
        main.idCardButton.performClick();
        // A cancelled crop keeps sideCount at 0 and asks for the front again.
        returnFromCrop(capture(frame((byte) 90)), Activity.RESULT_CANCELED, null);
        assertEquals("Front Side", main.sideText.getText().toString());
        assertEquals(0, main.sideCount);
        returnFromCrop(capture(frame((byte) 90)), Activity.RESULT_OK, cropped(Color.RED));
        assertEquals("Back Side", main.sideText.getText().toString());
        // With only the front done, IDCardActivity is not started.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    static byte[] qrFrame(String text) throws Exception {
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        byte[] nv21 = frame((byte) 255);
        // Centres the 300x300 code in the 640x480 frame: x0 = (640-300)/2 = 170 and y0 =
        // (480-300)/2 = 90.
        int x0 = (W - 300) / 2, y0 = (H - 300) / 2;
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                // Only the luma plane changes: dark modules become 0 on the white 255 background,
                // and chroma stays neutral.
                if (qr.get(x, y)) nv21[(y0 + y) * W + x0 + x] = 0;
            }
        }
        return nv21;
    }

    @Test
    public void barcodeTabDecodesQrAndOpensText() throws Exception {
        open(cameraIntent());
        selectTab(4);
        // The barcode tab hides the camera preview and shows the scanner view, which holds its own
        // camera.
        assertEquals(View.VISIBLE, main.scannerView.getVisibility());
        assertEquals(View.GONE, main.cameraPreview.getVisibility());
        assertNotNull(main.scannerView.camera);
        // A uniform grey frame contains no code, so nothing is started.
        shadowOf(main.scannerView.camera).invokePreviewCallback(frame((byte) 128));
        assertNull(shadowOf(main).getNextStartedActivity());
        shadowOf(main.scannerView.camera).invokePreviewCallback(qrFrame("https://example.org/id 42"));
        Intent text = shadowOf(main).getNextStartedActivity();
        assertEquals(OCRScanActivity.class.getName(), text.getComponent().getClassName());
        // The decoded text reaches OCRScanActivity unchanged in the OCR_DATA extra.
        assertEquals("https://example.org/id 42", text.getStringExtra("OCR_DATA"));
    }

    @Test
    public void barcodeScannerStopsOnPauseAndRestartsOnResume() {
        open(cameraIntent());
        selectTab(4);
        controller.pause();
        // Pausing drops the scanner's camera and resuming opens it again.
        assertNull(main.scannerView.camera);
        controller.resume();
        assertNotNull(main.scannerView.camera);
    }

    @Test
    public void barcodeScannerRunsOnlyOnItsTab() {
        open(cameraIntent());
        selectTab(4);
        // Reselecting the same tab keeps the scanner camera open.
        selectTab(4); // reselected: it goes on scanning
        assertNotNull(main.scannerView.camera);
        selectTab(2);
        // Leaving the barcode tab releases the scanner camera and brings back the camera preview.
        assertNull(main.scannerView.camera);
        assertEquals(View.GONE, main.scannerView.getVisibility());
        assertEquals(View.VISIBLE, main.cameraPreview.getVisibility());
        selectTab(4);
        selectTab(0);
        assertNull(main.scannerView.camera);
    }

    @Test
    public void portraitPreviewTakesSizeOfDisplayRatio() {
        // A 360x640 dp display has a 16:9 ratio. The 640x360 size is added through a camera opened
        // and released before the screen starts, and the test relies on that size still being
        // offered to the screen's camera.
        RuntimeEnvironment.setQualifiers("w360dp-h640dp");
        Camera camera = Camera.open();
        shadowOf(camera.getParameters()).addSupportedPreviewSize(640, 360);
        camera.release();
        open(cameraIntent());
        Camera.Size size = main.cameraPreview.camera.getParameters().getPreviewSize();
        // The preview takes 640x360, the supported size matching the display ratio, rather than
        // 640x480.
        assertEquals(640, size.width);
        assertEquals(360, size.height);
    }

    @Test
    public void backReturnsToHomeScreen() {
        open(cameraIntent());
        main.onBackPressed();
        assertTrue(main.isFinishing());
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), home.getComponent().getClassName());
    }

    @Test
    public void deniedPermissionOrNoFlashLeavesScreenUnset() {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        open(cameraIntent());
        // Without CAMERA, the screen asks for it with request code 100 and leaves its views unset.
        assertEquals(100, shadowOf(main).getLastRequestedPermission().requestCode);
        assertNull(main.tabLayout);
        // A denial shows the permission warning; a later grant runs setup and builds all six tabs.
        main.onRequestPermissionsResult(100, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.permission_warning), ShadowToast.getTextOfLatestToast());
        main.onRequestPermissionsResult(100, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(6, main.tabLayout.getTabCount());

        // With no flash feature, the screen builds no tabs and shows an alert instead.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        open(cameraIntent());
        assertEquals(0, main.tabLayout.getTabCount());
        android.app.AlertDialog alert = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        alert.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // idle(0) runs the work the button click posted, after which the activity is finishing.
        idle(0);
        assertTrue(main.isFinishing());
    }
}
