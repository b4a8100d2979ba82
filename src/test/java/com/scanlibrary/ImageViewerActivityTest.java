/*
 * Robolectric tests for ImageViewerActivity opened from the folder screen's grid. The folder
 * fixture, files and small helpers come from SubFolderActivityTest, whose setUp and tearDown are
 * called through a held instance, and the re-edit path reuses ScanPipelineTest helpers. files()
 * creates three files with distinct modification times, so the grid lists them newest first: c.jpg
 * at 0, b.txt at 1, a.jpg at 2. viewer(pos) taps a grid cell and builds the viewer from the exact
 * Intent the folder screen sends. The tests then exercise swiping, saving to the gallery,
 * re-editing through ScanActivity, making a PDF, sharing, deleting and renaming.
 */
package com.scanlibrary;

import static app.imagepick.ScanPipelineTest.awaitResult;
import static app.imagepick.ScanPipelineTest.installLibraries;
import static app.imagepick.ScanPipelineTest.tap;
import static app.imagepick.ScanPipelineTest.top;
import static com.scanlibrary.SubFolderActivityTest.DIR;
import static com.scanlibrary.SubFolderActivityTest.click;
import static com.scanlibrary.SubFolderActivityTest.idle;
import static com.scanlibrary.SubFolderActivityTest.image;
import static com.scanlibrary.SubFolderActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;


import com.docs.idcamscanner.R;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.pdf.PdfReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import app.imagepick.CropFragment;
import app.imagepick.RealMediaStoreBitmap;
import app.subfolder.SubFolderAdapter;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealMediaStoreBitmap.class)
public class ImageViewerActivityTest {

    /**
     * The folder fixture is used by delegation rather than inheritance. Its setUp and tearDown are
     * forwarded below so each test starts and ends with the same folder state.
     */
    final SubFolderActivityTest folder = new SubFolderActivityTest();

    @Before
    public void setUp() throws Exception {
        folder.setUp();
    }

    @After
    public void tearDown() throws Exception {
        folder.tearDown();
    }

    /** c.jpg (newest), b.txt, a.jpg in the folder. */
    static void files() throws Exception {
        // a.jpg is 40 wide and 30 high, which the re-edit test relies on. The last arguments give
        // the files distinct times, making c.jpg the newest and a.jpg the oldest.
        image("a.jpg", 40, 30, 1_000_000L);
        text("b.txt", 2_000_000L);
        image("c.jpg", 20, 20, 3_000_000L);
    }

    /** As the app opens it: a tap on the grid cell, then the Intent the folder screen sends. */
    static ImageViewerActivity viewer(int pos) {
        SubFolderActivity a = SubFolderActivityTest.open();
        // Taps the cell's container as a user would. The Intent captured from the folder screen
        // then starts the viewer, so its extras are the ones the app really sends.
        click(SubFolderActivityTest.cell(a, pos).itemContainer);
        Intent intent = shadowOf(a).getNextStartedActivity();
        ImageViewerActivity v = Robolectric.buildActivity(ImageViewerActivity.class, intent).setup().get();
        idle();
        return v;
    }

    static void swipeTo(ImageViewerActivity v, int page) {
        // The ViewPager needs a measured and laid-out size before setCurrentItem can settle on a
        // page. Passing false moves there without smooth scrolling, and idle runs the page-change
        // work that updates the title and buttons.
        v.viewPager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1500, View.MeasureSpec.EXACTLY));
        v.viewPager.layout(0, 0, 1080, 1500);
        v.viewPager.setCurrentItem(page, false);
        idle();
    }

    @Test
    public void opensTappedImageAndSwipeUpdatesTitleAndButtons() throws Exception {
        files();
        ImageViewerActivity v = viewer(2);
        // The text file is a page too, so the pager has three pages, and grid position 2 opens on
        // a.jpg.
        assertEquals(3, v.viewPager.getAdapter().getCount());
        assertEquals(2, v.viewPager.getCurrentItem());
        assertEquals("a.jpg", v.titleText.getText().toString());

        swipeTo(v, 1);
        assertEquals("b.txt", v.titleText.getText().toString());
        // On the non-image page, the gallery, PDF and re-edit buttons are hidden; swiping back to
        // an image shows them again.
        assertEquals(View.GONE, v.saveToGalleryButton.getVisibility());
        assertEquals(View.GONE, v.pdfButton.getVisibility());
        assertEquals(View.GONE, v.reEditButton.getVisibility());
        swipeTo(v, 0);
        assertEquals("c.jpg", v.titleText.getText().toString());
        assertEquals(View.VISIBLE, v.reEditButton.getVisibility());
        assertEquals(View.VISIBLE, v.saveToGalleryButton.getVisibility());
    }

    @Test
    public void saveToGalleryHandsTheImageToTheMediaStore() throws Exception {
        files();
        ImageViewerActivity v = viewer(0);
        click(v.saveToGalleryButton);
        assertEquals("Saved to Gallery!", ShadowToast.getTextOfLatestToast());
        // galleryInserts records the paths handed to the MediaStore; the first one must be c.jpg's
        // absolute path.
        assertEquals(new File(DIR, "c.jpg").getAbsolutePath(), SubFolderActivityTest.galleryInserts().get(0));
    }

    /** Re-Edit, then ScanActivity as the Intent the viewer sends starts it, its crop screen loaded. */
    static ScanActivity reEdit(ImageViewerActivity v) throws Exception {
        tap(v.reEditButton);
        ShadowActivity.IntentForResult sent = shadowOf(v).getNextStartedActivityForResult();
        assertEquals(ScanActivity.class.getName(), sent.intent.getComponent().getClassName());
        // Re-edit uses request code 555, sets isFromMultiScan and passes the image as a content
        // Uri string in the uri extra.
        assertEquals(555, sent.requestCode);
        assertTrue(sent.intent.getBooleanExtra("isFromMultiScan", false));
        assertEquals("content", Uri.parse(sent.intent.getStringExtra("uri")).getScheme());
        // ScanActivity's crop screen depends on what ScanPipelineTest.installLibraries sets up, so
        // it runs before ScanActivity is built.
        installLibraries(v);
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, sent.intent).setup().get();
        idle();
        return scan;
    }

    /**
     * Sorts the given array in place and returns a list view over that same array.
     */
    static List<String> sorted(String[] names) {
        Arrays.sort(names);
        return Arrays.asList(names);
    }

    @Test
    public void reEditThroughScanActivitySavesEditedImageAsNewFileAndKeepsTheOriginal() throws Exception {
        files();
        // A scanSource left over from another tab must not change where the edited image goes. The
        // last assertion checks that no done-screen folder name was set.
        ScanActivity.scanSource = 5; // the Make PDF tab was used last
        ImageViewerActivity v = viewer(2);
        ScanActivity scan = reEdit(v);
        CropFragment crop = top(scan);
        // The crop screen holds a.jpg at its original 40-pixel width.
        assertEquals(40, crop.currentBitmap.getWidth());
        tap(crop.closeButton);
        assertTrue(scan.isFinishing());
        // Hands the finished ScanActivity's result code and data back to the viewer, as the
        // platform would on return.
        shadowOf(v).receiveResult(scan.getIntent(), shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        // Closing without saving leaves exactly the three original files.
        assertEquals(Arrays.asList("a.jpg", "b.txt", "c.jpg"), sorted(DIR.list()));

        scan = reEdit(v);
        // imgRight turns the image a quarter turn: the saved copy is about 30x40 where a.jpg is
        // 40x30.
        tap(scan.findViewById(R.id.imgRight));
        tap(((CropFragment) top(scan)).saveButton);
        tap(awaitResult(scan).saveButton);
        assertTrue(scan.isFinishing());
        shadowOf(v).receiveResult(scan.getIntent(), shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        idle();
        assertEquals("Image Edited Successfully!", ShadowToast.getTextOfLatestToast());
        // The edited image is a fourth file whose name sorts before a.jpg, so it is names.get(0)
        // and the originals fill positions 1 to 3.
        List<String> names = sorted(DIR.list());
        assertEquals(4, names.size());
        assertEquals(Arrays.asList("a.jpg", "b.txt", "c.jpg"), names.subList(1, 4));
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(new File(DIR, names.get(0)).getPath(), o);
        // A 2-pixel tolerance allows for rounding in the crop and encode steps.
        assertEquals(30, o.outWidth, 2);
        assertEquals(40, o.outHeight, 2);
        // The original a.jpg keeps its 40-pixel width, so re-editing writes a new file instead of
        // overwriting.
        assertEquals(40, BitmapFactory.decodeFile(new File(DIR, "a.jpg").getPath()).getWidth());
        assertEquals("", DoneShareActivity.folderName);
    }

    @Test
    public void pdfOfCurrentImage() throws Exception {
        files();
        ImageViewerActivity v = viewer(2);
        click(v.pdfButton);
        // The PDF is built asynchronously, so this polls up to 200 times, 50 ms apart (about 10
        // seconds), idling the looper each time so the finishing toast can post.
        for (int i = 0; i < 200 && !"PDF Generated Sucessfully".equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals("PDF Generated Sucessfully", ShadowToast.getTextOfLatestToast());
        File[] made = SubFolderActivityTest.pdfs(DIR);
        assertEquals(1, made.length);
        PdfReader reader = new PdfReader(made[0].getPath());
        assertEquals(1, reader.getNumberOfPages());
        // The single page is A4, checked by its width in points with half a point of tolerance.
        assertEquals(PageSize.A4.getWidth(), reader.getPageSize(1).getWidth(), 0.5f);
        // A page with a non-empty content stream shows the image was actually drawn.
        assertTrue(reader.getPageContent(1).length > 0);
        reader.close();
    }

    @Test
    public void shareSendsCurrentImage() throws Exception {
        files();
        ImageViewerActivity v = viewer(0);
        click(v.shareButton);
        Intent chooser = shadowOf(v).getNextStartedActivity();
        // Share opens a chooser; the ACTION_SEND Intent inside it carries the image type and the
        // file Uri as EXTRA_STREAM.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(stream.getPath().endsWith("/c.jpg"));
    }

    @Test
    public void deleteAfterConfirmRemovesFileAndCloses() throws Exception {
        files();
        ImageViewerActivity v = viewer(2);
        click(v.deleteButton);
        // Cancelling the confirmation keeps the file and leaves the viewer open.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btCancel));
        assertTrue(new File(DIR, "a.jpg").exists());
        assertFalse(v.isFinishing());

        click(v.deleteButton);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btOk));
        assertFalse(new File(DIR, "a.jpg").exists());
        assertEquals("Deleted Successfully!", ShadowToast.getTextOfLatestToast());
        // The adapter's static path list drops from three entries to two after the delete.
        assertEquals(2, SubFolderAdapter.imagePaths.size());
        assertTrue(v.isFinishing());
    }

    @Test
    public void renameFromMoreMenuKeepsExtensionWithChecks() throws Exception {
        files();
        ImageViewerActivity v = viewer(2);
        SubFolderActivityTest.menu(v.moreButton, "Rename");
        Dialog d = ShadowDialog.getLatestDialog();
        EditText input = d.findViewById(R.id.input);
        // The rename field starts with the name minus its extension, so a.jpg shows as a.
        assertEquals("a", input.getText().toString());

        // A blank name and a name with a slash are both rejected with the same toast.
        for (String bad : new String[]{" ", "x/y"}) {
            input.setText(bad);
            click(d.findViewById(R.id.btOk));
            assertEquals("Please Enter Valid File Name!", ShadowToast.getTextOfLatestToast());
        }
        // c becomes c.jpg once the kept extension is added, which already exists, so the dialog
        // stays open.
        input.setText("c");
        click(d.findViewById(R.id.btOk));
        assertEquals("Already Exists!", ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());

        input.setText("receipt");
        click(d.findViewById(R.id.btOk));
        assertFalse(d.isShowing());
        assertEquals("receipt.jpg", v.titleText.getText().toString());
        assertTrue(new File(DIR, "receipt.jpg").exists());
        assertFalse(new File(DIR, "a.jpg").exists());
        // The renamed file replaces a.jpg at the same index 2 in the adapter's path list, so the
        // list order is kept.
        assertEquals(new File(DIR, "receipt.jpg").getAbsolutePath(), SubFolderAdapter.imagePaths.get(2));
    }
}
