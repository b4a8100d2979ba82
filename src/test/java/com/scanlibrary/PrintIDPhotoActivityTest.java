/*
 * Checks the print sheet that PrintIDPhotoActivity builds. It receives a photo URI plus a
 * "sizeInfo" JSON of width, height and type, and tiles the photo from the top-left corner of a
 * white sheet stored in resultBitmap. The tests count photo runs along one row and one column to
 * read the grid. They cover rotation, turning a sheet that only fits the other way, rejecting a
 * sheet too small for any photo, saving to ID_Photo, and closing. With type 2 the size is in
 * millimetres at 12 px per mm. With type 1 the test comments read it as pixels.
 */
package com.scanlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.docs.idcamscanner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import app.imagepick.StoragePaths;

/** PrintIDPhotoActivity, started with the Intent RatioItemClickListener sends. */
@RunWith(RobolectricTestRunner.class)
public class PrintIDPhotoActivityTest {

    /**
     * Builds the intent as described above and idles the main looper, so the sheet and preview
     * exist on return. For example, (105, 148, 2) becomes {"width":105,"height":148,"type":2}.
     */
    static PrintIDPhotoActivity launch(Uri photo, int width, int height, int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrintIDPhotoActivity.class);
        intent.setData(photo);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("sizeInfo", "{\"width\":" + width + ",\"height\":" + height + ",\"type\":" + type + "}");
        PrintIDPhotoActivity activity = Robolectric.buildActivity(PrintIDPhotoActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * A pixel counts as photo only if it is strongly red: red above 200, green and blue below 80.
     * White (255, 255, 255) fails the green test, so the page and the gaps never count.
     */
    static boolean isPhoto(int pixel) {
        return Color.red(pixel) > 200 && Color.green(pixel) < 80 && Color.blue(pixel) < 80;
    }

    /** Number of photo runs met along the row y (horizontal) or the column x (vertical). */
    static int runs(Bitmap sheet, int at, boolean horizontal) {
        int count = 0;
        boolean inside = false;
        int length = horizontal ? sheet.getWidth() : sheet.getHeight();
        for (int i = 0; i < length; i++) {
            // A run is counted when photo follows non-photo. For example, photo, photo, white,
            // photo gives 2.
            boolean photo = isPhoto(horizontal ? sheet.getPixel(i, at) : sheet.getPixel(at, i));
            if (photo && !inside) {
                count++;
            }
            inside = photo;
        }
        return count;
    }

    @Test
    public void sheetTilesPhotoOnWhitePageFittedToScreen() throws Exception {
        // an 800 x 1000 photo is scaled to 400 x 500; A6 = 105 x 148 mm = 1260 x 1776 px (12 px per mm)
        PrintIDPhotoActivity activity = launch(IDPhotoTest.photoUri(800, 1000), 105, 148, 2);

        Bitmap sheet = activity.resultBitmap;
        assertEquals(1260, sheet.getWidth());
        assertEquals(1776, sheet.getHeight());
        // Columns: 1260 / 400 = 3.15, so 3. Rows: 1776 / 500 = 3.55, so 3. Row y 250 and column x
        // 200 both cross the first row and column of photos.
        assertEquals(3, runs(sheet, 250, true));
        assertEquals(3, runs(sheet, 200, false));
        // The grid starts with no margin at (0, 0), while the far corner is left white.
        assertTrue(isPhoto(sheet.getPixel(0, 0)));
        assertEquals(Color.WHITE, sheet.getPixel(1259, 1775));
        assertEquals(Color.WHITE, sheet.getPixel(407, 250)); // the gap between two photos

        Bitmap preview = ((BitmapDrawable) activity.imageView.getDrawable()).getBitmap();
        DisplayMetrics screen = activity.getResources().getDisplayMetrics();
        // The preview fits the screen: neither side is larger, one side is within 1 px of the
        // screen, and the 1260 / 1776 ≈ 0.709 aspect is kept within 0.01.
        assertTrue(preview.getWidth() <= screen.widthPixels && preview.getHeight() <= screen.heightPixels);
        assertTrue(preview.getWidth() >= screen.widthPixels - 1 || preview.getHeight() >= screen.heightPixels - 1);
        assertEquals(1260f / 1776f, preview.getWidth() / (float) preview.getHeight(), 0.01f);
    }

    @Test
    public void rotateSwapsSheetOrientation() throws Exception {
        PrintIDPhotoActivity activity = launch(IDPhotoTest.photoUri(400, 500), 105, 148, 2);

        activity.findViewById(R.id.imgRotate).performClick();
        Bitmap sheet = activity.resultBitmap;
        // Turned to 1776 × 1260, the sheet holds 1776 / 400 = 4.44 → 4 columns and 1260 / 500 =
        // 2.52 → 2 rows.
        assertEquals(1776, sheet.getWidth());
        assertEquals(1260, sheet.getHeight());
        assertEquals(4, runs(sheet, 250, true));
        assertEquals(2, runs(sheet, 200, false));

        // A second rotate returns the sheet to portrait.
        activity.findViewById(R.id.imgRotate).performClick();
        assertEquals(1260, activity.resultBitmap.getWidth());
    }

    @Test
    public void sheetFittingOnlyTurnedIsTurnedAndTooSmallSheetIsInvalid() throws Exception {
        // 600 x 450 px holds no 400 x 500 photo, 450 x 600 holds one: the sheet is turned once
        PrintIDPhotoActivity turned = launch(IDPhotoTest.photoUri(400, 500), 600, 450, 1);
        // 600 × 450 has room for no 500-high photo, so the sheet is turned to 450 × 600, which
        // holds one. No dialog is shown.
        assertEquals(450, turned.resultBitmap.getWidth());
        assertEquals(600, turned.resultBitmap.getHeight());
        assertNull(ShadowDialog.getLatestDialog());

        // 300 × 300 fits no 400 × 500 photo either way round, so there is no sheet. An
        // invalid-size alert shows, and its positive button finishes the screen.
        PrintIDPhotoActivity tooSmall = launch(IDPhotoTest.photoUri(400, 500), 300, 300, 1);
        assertNull(tooSmall.resultBitmap);
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertEquals(tooSmall.getString(R.string.invalid_size_title), shadowOf(alert).getTitle().toString());
        assertEquals(tooSmall.getString(R.string.invalid_size_msg), shadowOf(alert).getMessage().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tooSmall.isFinishing());
    }

    /** Done saves on a background thread, then closes the screen: wait up to 10 s for that. */
    static void tapDoneAndAwaitClose(PrintIDPhotoActivity activity) throws InterruptedException {
        activity.findViewById(R.id.done).performClick();
        // A 10 s deadline measured with nanoTime. Each pass idles the main looper so a finish
        // posted from the background can run.
        long end = System.nanoTime() + 10_000_000_000L;
        while (!activity.isFinishing() && System.nanoTime() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void doneSavesJpegThenCloses() throws Exception {
        File root = new File(StoragePaths.scanAppDir);
        // hadRoot limits cleanup: if scanAppDir already existed, only ID_Photo is removed;
        // otherwise the whole root is removed.
        boolean hadRoot = root.exists();
        File dir = new File(root, "ID_Photo");
        // ID_Photo is emptied first so exactly one saved file is expected.
        StartActivityTest.deleteTree(dir);
        PrintIDPhotoActivity activity = launch(IDPhotoTest.photoUri(400, 500), 105, 148, 2);

        tapDoneAndAwaitClose(activity);

        File[] saved = dir.listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName(), saved[0].getName().matches("IDPhoto_\\d+\\.jpg"));
        assertEquals(saved[0].getPath(), activity.savedPhotoPath);
        // inJustDecodeBounds reads only the header. This confirms a JPEG at full sheet size, not
        // at preview size.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved[0].getPath(), bounds);
        assertEquals("image/jpeg", bounds.outMimeType);
        assertEquals(1260, bounds.outWidth);
        assertEquals(1776, bounds.outHeight);
        StartActivityTest.deleteTree(hadRoot ? dir : root);
    }

    @Test
    public void doneWithoutPhotoFolderShowsErrorAndCloses() throws Exception {
        File root = new File(StoragePaths.scanAppDir);
        // An existing root is moved aside and a plain file is put in its place, so the ID_Photo
        // folder cannot be created. The finally block restores the root. If there was no root,
        // renameTo just returns false.
        File aside = new File(root.getPath() + ".aside");
        assertTrue(!root.exists() || root.renameTo(aside));
        assertTrue(root.createNewFile()); // a plain file where Scanner_App should be: no ID_Photo folder
        try {
            PrintIDPhotoActivity activity = launch(IDPhotoTest.photoUri(400, 500), 105, 148, 2);
            tapDoneAndAwaitClose(activity);
            assertEquals(activity.getString(R.string.create_dir_err), ShadowToast.getTextOfLatestToast());
            // A failed save leaves savedPhotoPath as an empty string.
            assertEquals("", activity.savedPhotoPath);
        } finally {
            root.delete();
            aside.renameTo(root);
        }
    }

    @Test
    public void backCloses() throws Exception {
        // Both the toolbar back button and the system back action close the screen.
        PrintIDPhotoActivity activity = launch(IDPhotoTest.photoUri(400, 500), 105, 148, 2);
        activity.findViewById(R.id.btn_back).performClick();
        assertTrue(activity.isFinishing());

        PrintIDPhotoActivity other = launch(IDPhotoTest.photoUri(400, 500), 105, 148, 2);
        other.onBackPressed();
        assertTrue(other.isFinishing());
    }
}
