/*
 * Robolectric tests for IDCardActivity when it is opened with no extras and both card sides are
 * placed in its static fields. The saving test checks the single combined JPEG that is written.
 * The editing test checks the re-crop round trip through ScanActivity for each side. open() fills
 * the statics, builds the activity and drains the main looper, so the image views are loaded
 * before any assertion runs. cleanUp deletes the scan output directory and resets
 * DoneShareActivity.folderName, because both outlive a single test and would change the folder
 * counts of later tests.
 */
package com.scanlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;


import com.docs.idcamscanner.TestHost;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import app.core.common.base.internal.storage.BitmapUriSaver;
import app.imagepick.StoragePaths;

/** IDCardActivity as MainActivity opens it after the back side: no extras, the sides in its statics. */
@RunWith(RobolectricTestRunner.class)
public class IDCardActivityTest {

    /**
     * The Robolectric application, used both to address the activity's Intent and as the context
     * for saving bitmaps behind content Uris.
     */
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * A landscape 200x120 bitmap of one colour. Distinct colours for the two sides let the saving
     * test tell the halves of the combined image apart by sampling single pixels.
     */
    static Bitmap solid(int color) {
        Bitmap side = Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888);
        side.eraseColor(color);
        return side;
    }

    IDCardActivity open() {
        IDCardActivity.frontBitmap = solid(Color.RED);
        IDCardActivity.backBitmap = solid(Color.BLUE);
        // The Intent carries no extras, so the activity can only find its sides in the static
        // fields set just above.
        IDCardActivity card = Robolectric.buildActivity(IDCardActivity.class, new Intent(app, IDCardActivity.class)).setup().get();
        // Runs work the activity posted during setup, so the front and back image views hold their
        // bitmaps before the tests read them.
        shadowOf(Looper.getMainLooper()).idle();
        return card;
    }

    /**
     * The cast holds only while the view shows a BitmapDrawable; any other drawable makes the test
     * fail with a ClassCastException.
     */
    static Bitmap shown(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @After
    public void cleanUp() {
        StartActivityTest.deleteTree(new File(StoragePaths.scanAppDir));
        DoneShareActivity.folderName = "";
    }

    @Test
    public void saveWritesBothSidesSideBySide() {
        // Cleared again at the start as well as after each test, so the check below for exactly
        // one folder does not count leftovers from earlier tests.
        StartActivityTest.deleteTree(new File(StoragePaths.scanAppDir));
        DoneShareActivity.folderName = "";
        IDCardActivity card = open();
        card.saveButton.performClick();

        File[] folders = new File(StoragePaths.scanAppDir).listFiles();
        assertEquals(1, folders.length);
        assertTrue(folders[0].getName().startsWith("ID Card "));
        File[] files = folders[0].listFiles();
        assertEquals(1, files.length);
        // The file name is IDCard_ followed by an 8-digit and a 6-digit group, the pattern of a
        // date and time stamp.
        assertTrue(files[0].getName().matches("IDCard_\\d{8}_\\d{6}\\.jpg"));
        Bitmap saved = BitmapFactory.decodeFile(files[0].getPath());
        // Two 200x120 sides placed side by side give an image wider than it is tall; a stacked
        // layout would fail this check.
        assertTrue(saved.getWidth() > saved.getHeight());
        // Samples the middle row at one quarter and three quarters of the width. For a
        // 400-pixel-wide result those are x=100 and x=300, one inside each half.
        int left = saved.getPixel(saved.getWidth() / 4, saved.getHeight() / 2);
        int right = saved.getPixel(saved.getWidth() * 3 / 4, saved.getHeight() / 2);
        // The front must be red on the left and the back blue on the right. The 200 and 60 bounds
        // leave room for JPEG colour loss.
        assertTrue(Color.red(left) > 200 && Color.blue(left) < 60);
        assertTrue(Color.blue(right) > 200 && Color.red(right) < 60);
        assertTrue(card.isFinishing());
    }

    @Test
    public void editFrontAndBackRecropThroughScanActivity() throws Exception {
        TestHost.reset();
        IDCardActivity card = open();
        Bitmap front = shown(card.frontImage), back = shown(card.backImage);

        card.editFrontButton.performClick();
        ShadowActivity.IntentForResult crop = shadowOf(card).getNextStartedActivityForResult();
        assertEquals(ScanActivity.class.getName(), crop.intent.getComponent().getClassName());
        // selectContent 0 asks ScanActivity for the front side and 1 for the back; both requests
        // use code 99.
        assertEquals(0, crop.intent.getIntExtra("selectContent", -1));
        assertEquals(99, crop.requestCode);
        // The bitmap to re-crop travels through ScanActivity's static field rather than the
        // Intent, so it is the same instance the activity is showing.
        assertSame(front, ScanActivity.frontBitmap);
        // A green re-crop saved the way ScanActivity returns one. The result's flag extra, 0 here,
        // tells the activity which side to replace.
        Uri recropped = BitmapUriSaver.saveBitmap(app, solid(Color.GREEN));
        shadowOf(card).receiveResult(crop.intent, Activity.RESULT_OK,
                new Intent().putExtra("scannedResult", recropped).putExtra("flag", 0));
        assertNotSame(front, shown(card.frontImage));
        assertSame(back, shown(card.backImage));
        // Once the re-cropped side is read, its temporary file under files/scans, named by the
        // Uri's last path segment, is gone.
        assertFalse(new File(app.getFilesDir(), "scans/" + recropped.getLastPathSegment()).exists());

        // Takes the newly shown front, so the back-side edit can be checked to leave it untouched.
        front = shown(card.frontImage);
        card.editBackButton.performClick();
        crop = shadowOf(card).getNextStartedActivityForResult();
        assertEquals(1, crop.intent.getIntExtra("selectContent", -1));
        assertEquals(99, crop.requestCode);
        assertSame(back, ScanActivity.backBitmap);
        shadowOf(card).receiveResult(crop.intent, Activity.RESULT_OK, new Intent()
                .putExtra("scannedResult", BitmapUriSaver.saveBitmap(app, solid(Color.GREEN))).putExtra("flag", 1));
        assertSame(front, shown(card.frontImage));
        assertNotSame(back, shown(card.backImage));
    }
}
