/*
 * Robolectric tests for IDPhoto_Activity, which receives the cropped photo as a Uri string in the
 * IDPhotoURI extra. photoUri saves a red bitmap through BitmapUriSaver as a FileProvider Uri.
 * launch starts the activity with that Uri and drains the main looper. layOut measures and lays
 * out a list at 1080x1920 so it builds child rows, which performItemClick needs. The tests cover
 * the size dialog that opens at start, picking a size into a static field and SharedPreferences,
 * and the page list that starts PrintIDPhotoActivity with a JSON size description.
 */
package com.scanlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import androidx.core.content.FileProvider;

import com.docs.idcamscanner.R;
import com.docs.idcamscanner.TestHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;


import app.core.common.base.internal.storage.BitmapUriSaver;
import app.imagepick.RealMediaStoreBitmap;
import app.imagepick.model.PhotoSize;

/** IDPhoto_Activity, started as ScanActivity.onScanResult starts it for the ID Photo tab (scanSource 3). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealMediaStoreBitmap.class)
public class IDPhotoTest {

    /** A solid red photo saved as the crop step saves it: a JPEG behind a FileProvider Uri. */
    static Uri photoUri(int width, int height) throws Exception {
        // Resets the shared test host before the photo is saved, so each test starts from the same
        // host state.
        TestHost.reset();
        Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        return BitmapUriSaver.saveBitmap(RuntimeEnvironment.getApplication(), photo);
    }

    static IDPhoto_Activity launch(Uri uri) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, IDPhoto_Activity.class);
        // The Uri goes in as a String extra, not as the Intent's data.
        intent.putExtra("IDPhotoURI", uri.toString());
        IDPhoto_Activity activity = Robolectric.buildActivity(IDPhoto_Activity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * An unlaid ListView has no child views, so getChildAt would return null and the simulated tap
     * would have no row to click.
     */
    static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    @Test
    public void showsPhotoAndSizeDialogWithGroups0And3Open() throws Exception {
        IDPhoto_Activity activity = launch(photoUri(300, 400));

        // The photo is shown at its saved 300x400 size, not scaled when loaded.
        Bitmap shown = ((BitmapDrawable) activity.photoView.getDrawable()).getBitmap();
        assertEquals(300, shown.getWidth());
        assertEquals(400, shown.getHeight());

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ExpandableListView list = dialog.findViewById(R.id.expandableListView);
        assertSame(activity.expandableList, list);
        // At least four groups are needed, because the checks below index group 3.
        assertTrue(list.getExpandableListAdapter().getGroupCount() >= 4);
        // At start, groups 0 and 3 are expanded and groups 1 and 2 are collapsed.
        assertTrue(list.isGroupExpanded(0));
        assertFalse(list.isGroupExpanded(1));
        assertFalse(list.isGroupExpanded(2));
        assertTrue(list.isGroupExpanded(3));

        // The collapse button closes every group but leaves the dialog open.
        dialog.findViewById(R.id.btn_collapse).performClick();
        for (int group = 0; group < 4; group++) {
            assertFalse("group " + group, list.isGroupExpanded(group));
        }
        assertTrue(dialog.isShowing());
    }

    @Test
    public void pickingSizeStoresItAndClosesDialog() throws Exception {
        // The selected size is a static field that outlives earlier tests, so it is cleared for
        // the assertSame below to prove this tap set it.
        IDPhoto_Activity.selectedSize = null;
        IDPhoto_Activity activity = launch(photoUri(300, 400));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ExpandableListView list = dialog.findViewById(R.id.expandableListView);
        layOut(list);

        // second size of the fourth group, as the user taps its row
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(3, 1));
        // Child views are indexed from the first visible row, so that offset is subtracted from
        // the flat position.
        View row = list.getChildAt(flat - list.getFirstVisiblePosition());
        list.performItemClick(row, flat, list.getItemIdAtPosition(flat));
        shadowOf(Looper.getMainLooper()).idle();

        PhotoSize expected = (PhotoSize) list.getExpandableListAdapter().getChild(3, 1);
        assertSame(expected, IDPhoto_Activity.selectedSize);
        // The pick is also persisted as the size's toString under prevSize in the MyPrefs
        // preferences.
        assertEquals(expected.toString(), activity.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE)
                .getString("prevSize", null));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void pickingPageOpensPrintScreenWithSizeInfo() throws Exception {
        Uri uri = photoUri(300, 400);
        IDPhoto_Activity activity = launch(uri);
        // The size dialog opened at launch is dismissed, so the next latest dialog is the page
        // list.
        ShadowDialog.getLatestDialog().dismiss();

        activity.ratioButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog pages = ShadowDialog.getLatestDialog();
        assertTrue(pages.isShowing());
        ListView list = pages.findViewById(R.id.listview);
        layOut(list);
        // The first page entry is A4, which must describe 210 by 297 millimetres.
        PhotoSize a4 = (PhotoSize) list.getAdapter().getItem(0);
        assertEquals("A4", a4.name);
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(pages.isShowing());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrintIDPhotoActivity.class.getName(), started.getComponent().getClassName());
        // PrintIDPhotoActivity gets the photo as the Intent's data Uri, unlike the String extra
        // IDPhoto_Activity itself receives.
        assertEquals(uri, started.getData());
        // sizeInfo is a JSON string holding width, height and a unit type.
        JSONObject sizeInfo = new JSONObject(started.getStringExtra("sizeInfo"));
        assertEquals(210, sizeInfo.getInt("width"));
        assertEquals(297, sizeInfo.getInt("height"));
        assertEquals(PhotoSize.TYPE_MILLIMETRES, sizeInfo.getInt("type"));
    }

    @Test
    public void footerAndDoneClosePageListAndBackCloses() throws Exception {
        IDPhoto_Activity activity = launch(photoUri(300, 400));
        ShadowDialog.getLatestDialog().dismiss();

        activity.ratioButton.performClick();
        Dialog pages = ShadowDialog.getLatestDialog();
        // The footer closes the page list too, and a second ratioButton tap opens a fresh list.
        pages.findViewById(R.id.footer).performClick();
        assertFalse(pages.isShowing());

        activity.ratioButton.performClick();
        pages = ShadowDialog.getLatestDialog();
        assertTrue(pages.isShowing());
        pages.findViewById(R.id.done).performClick();
        assertFalse(pages.isShowing());
        assertFalse(activity.isFinishing());
        // Done only dismisses the list: no print screen is started and the activity stays open.
        assertTrue(shadowOf(activity).getNextStartedActivity() == null);

        // Only the back button finishes the activity.
        activity.backButton.performClick();
        assertTrue(activity.isFinishing());
    }
}
