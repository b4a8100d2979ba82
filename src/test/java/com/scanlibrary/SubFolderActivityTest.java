/*
 * Robolectric tests of SubFolderActivity opened on the folder "T9 Docs" under
 * StoragePaths.scanAppDir. They cover grid order and thumbnails, PDF creation, sharing, selection
 * mode, rename, delete, move, copy, saving to the gallery and opening files. The image and text
 * helpers write fixtures with set modification times, because the grid lists newest first and that
 * time fixes each file's position. Static state on SubFolderActivity, DoneShareActivity and
 * MoveFolderDialog outlives a test in the same process, so setUp resets it. Each UI helper idles
 * the main looper after acting, so asserts see the settled screen.
 */
package com.scanlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.docs.idcamscanner.R;
import com.docs.idcamscanner.TestHost;
import com.itextpdf.text.pdf.PdfReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import app.files.transfer.MoveFolderDialog;
import app.imagepick.StoragePaths;
import app.subfolder.SubFolderAdapter;

@RunWith(RobolectricTestRunner.class)
public class SubFolderActivityTest {

    /**
     * The folder under test and a second folder used as the rename clash and the move or copy
     * target; deleting both before and after keeps tests independent.
     */
    static final File DIR = new File(StoragePaths.scanAppDir, "T9 Docs");
    static final File OTHER = new File(StoragePaths.scanAppDir, "T9 Other");

    @Before
    public void setUp() throws Exception {
        TestHost.reset();
        StartActivityTest.deleteTree(DIR);
        StartActivityTest.deleteTree(OTHER);
        assertTrue(DIR.mkdirs());
        // These statics keep values set by an earlier test, for example copyOnly after a copy, so
        // each is reset before every test.
        SubFolderActivity.interstitialShown = false;
        DoneShareActivity.folderName = "";
        MoveFolderDialog.copyOnly = false;
        MoveFolderDialog.keepSelection = false;
        // Runs main-looper work already queued before the test creates its activity.
        idle();
    }

    @After
    public void tearDown() throws Exception {
        TestHost.reset();
        StartActivityTest.deleteTree(DIR);
        StartActivityTest.deleteTree(OTHER);
        // The rename test moves DIR to this name, so it is removed as well.
        StartActivityTest.deleteTree(new File(StoragePaths.scanAppDir, "T9 Renamed"));
        DoneShareActivity.folderName = "";
    }

    /**
     * Writes a solid w by h JPEG at quality 90 into DIR and sets its modification time, which
     * fixes its place in the newest-first grid.
     */
    static File image(String name, int w, int h, long time) throws Exception {
        File f = new File(DIR, name);
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        f.setLastModified(time);
        return f;
    }

    /**
     * Writes the bytes "hello" whatever the extension, so it serves as a .txt, a fake .pdf, or a
     * .jpg that cannot be decoded.
     */
    static File text(String name, long time) throws Exception {
        File f = new File(DIR, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write("hello".getBytes());
        }
        f.setLastModified(time);
        return f;
    }

    /** As the home list's row opens a folder: SubFolderActivity with extra POS. */
    static SubFolderActivity open() {
        // The POS extra carries the folder name, not a number.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubFolderActivity.class).putExtra("POS", "T9 Docs");
        SubFolderActivity a = Robolectric.buildActivity(SubFolderActivity.class, intent).setup().get();
        idle();
        return a;
    }

    static void idle() {
        // Advancing the clock by one second also runs tasks posted with delays up to that long,
        // not only those due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * The tall 1080 by 4000 layout places every cell used here; findViewHolderForAdapterPosition
     * returns null for a position that has not been laid out.
     */
    static SubFolderAdapter.ItemHolder cell(SubFolderActivity a, int pos) {
        RecyclerView grid = a.recycleSubFolder;
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 4000);
        return (SubFolderAdapter.ItemHolder) grid.findViewHolderForAdapterPosition(pos);
    }

    static void click(View v) {
        v.performClick();
        idle();
    }

    /** Taps the menu button, then the item of the popup menu it shows. */
    static void menu(View button, String title) {
        click(button);
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // If the popup's content is not a ListView, or no item has the title, the AssertionError
        // below reports the missing item.
        ListView list = content instanceof ListView ? (ListView) content : null;
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
            if (title.contentEquals(((MenuItem) list.getAdapter().getItem(i)).getTitle())) {
                // Passing the index as both position and id clicks the row the same way a tap on
                // it would.
                list.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    static ArrayList<Uri> sharedStreams(SubFolderActivity a) {
        // getNextStartedActivity also removes the intent from the queue, so each share can be read
        // only once.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        // The shared files are the content URIs in the inner ACTION_SEND_MULTIPLE intent's
        // EXTRA_STREAM list.
        return send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
    }

    static File[] pdfs(File dir) {
        // Only PDFs named PDF_*.pdf count as made by the app, so fixtures such as c.pdf or b.pdf
        // are not mistaken for output.
        return dir.listFiles((d, n) -> n.endsWith(".pdf") && n.startsWith("PDF_"));
    }

    @Test
    public void gridShowsNewestFirstWithThumbnailsAndIcons() throws Exception {
        // Times 1,000,000, 2,000,000 and 3,000,000 give the order c.pdf at 0, b.txt at 1, a.jpg at
        // 2.
        image("a.jpg", 40, 30, 1_000_000L);
        text("b.txt", 2_000_000L);
        text("c.pdf", 3_000_000L);
        SubFolderActivity a = open();
        assertEquals("T9 Docs", a.txtFolName.getText().toString());
        assertEquals(View.INVISIBLE, a.txtNoFiles.getVisibility());
        assertEquals(new File(DIR, "c.pdf").getAbsolutePath(), SubFolderAdapter.imagePaths.get(0));
        assertEquals(new File(DIR, "a.jpg").getAbsolutePath(), SubFolderAdapter.imagePaths.get(2));
        // Drawables are compared by ConstantState identity, which matches when both come from the
        // same resource.
        assertSame(a.getDrawable(R.drawable.ic_pdf_sub).getConstantState(), cell(a, 0).thumbnail.getDrawable().getConstantState());
        assertSame(a.getDrawable(R.drawable.ic_txt_sub).getConstantState(), cell(a, 1).thumbnail.getDrawable().getConstantState());
        Bitmap thumb = ((BitmapDrawable) cell(a, 2).thumbnail.getDrawable()).getBitmap();
        // A width of 40 shows the thumbnail bitmap kept the source image's width.
        assertEquals(40, thumb.getWidth());
        // The index label is one-based, so position 2 shows "3".
        assertEquals("3", cell(a, 2).indexView.getText().toString());
    }

    @Test
    public void emptyFolderShowsNoFilesAndBackFinishes() {
        SubFolderActivity a = open();
        assertEquals(View.VISIBLE, a.txtNoFiles.getVisibility());
        assertEquals(View.GONE, a.imgShare.getVisibility());
        assertEquals(View.GONE, a.imgPDF.getVisibility());
        assertEquals(View.GONE, a.iv_more.getVisibility());
        click(a.imgBack);
        assertTrue(a.isFinishing());
    }

    @Test
    public void cameraButtonOpensScannerKeepingThisFolder() throws Exception {
        image("a.jpg", 20, 20, 1_000_000L);
        SubFolderActivity a = open();
        click(a.ImgStartCam);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(a.isFinishing());
        // The camera path must leave this folder as the target for new scans.
        assertEquals(DIR, DoneShareActivity.getDocumentDir());
    }

    @Test
    public void pdfOfFolderHasOnePagePerImageAtItsOwnSize() throws Exception {
        // b.jpg is newer, so it is first in the grid and becomes page 1 at 30 by 90; a.jpg becomes
        // page 2 at 60 wide, and c.txt adds no page.
        image("a.jpg", 60, 40, 1_000_000L);
        image("b.jpg", 30, 90, 2_000_000L);
        text("c.txt", 3_000_000L);
        SubFolderActivity a = open();
        click(a.imgPDF);
        assertEquals("PDF Created Successfully.", ShadowToast.getTextOfLatestToast());
        File[] made = pdfs(DIR);
        assertEquals(1, made.length);
        PdfReader reader = new PdfReader(made[0].getPath());
        assertEquals(2, reader.getNumberOfPages());
        assertEquals(30f, reader.getPageSize(1).getWidth(), 0.5f);
        assertEquals(90f, reader.getPageSize(1).getHeight(), 0.5f);
        assertEquals(60f, reader.getPageSize(2).getWidth(), 0.5f);
        reader.close();
        // Four paths, the three fixtures plus the new PDF, show the list was reloaded after the
        // PDF was written.
        assertEquals(4, a.filePaths.size());
    }

    @Test
    public void pdfOfFolderWithoutImagesIsRefused() throws Exception {
        text("a.txt", 1_000_000L);
        text("b.pdf", 2_000_000L);
        SubFolderActivity a = open();
        click(a.imgPDF);
        assertEquals("No files to Create PDF.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, pdfs(DIR).length);
    }

    /**
     * A .jpg holding text cannot be decoded, so PDF creation fails; the progress dialog must still
     * be dismissed and the error reported in a toast.
     */
    @Test
    public void pdfOfAnUnreadableImageEndsTheProgressAndSaysSo() throws Exception {
        text("a.jpg", 1_000_000L);
        SubFolderActivity a = open();
        click(a.imgPDF);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Something wrong: "));
    }

    @Test
    public void roundedImagesClipTheirCornersAfterAResize() {
        // Both rounded view classes get the same check.
        for (ImageView view : new ImageView[]{new RoundRectCornerImageView_(RuntimeEnvironment.getApplication(), null),
                new RoundRectCornerImageView(RuntimeEnvironment.getApplication(), null)}) {
            view.setImageDrawable(new ColorDrawable(Color.RED));
            // Drawing at 200 and then at 50 checks the clip follows the new size: the center stays
            // red and the bottom-right corner pixel, outside the rounded corner, stays
            // transparent.
            for (int size : new int[]{200, 50}) {
                view.measure(View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY));
                view.layout(0, 0, size, size);
                Bitmap drawn = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                view.draw(new Canvas(drawn));
                assertEquals(Color.RED, drawn.getPixel(size / 2, size / 2));
                assertEquals(Color.TRANSPARENT, drawn.getPixel(size - 1, size - 1));
            }
        }
    }

    @Test
    public void shareAllSendsEveryFileInOneChooser() throws Exception {
        image("a.jpg", 20, 20, 1_000_000L);
        text("b.txt", 2_000_000L);
        SubFolderActivity a = open();
        click(a.imgShare);
        ArrayList<Uri> streams = sharedStreams(a);
        assertEquals(2, streams.size());
        // Files are shared as content URIs, not file URIs.
        assertEquals("content", streams.get(0).getScheme());
    }

    @Test
    public void moreMenuSelectEntersSelectionAndCountsFollowTaps() throws Exception {
        image("a.jpg", 20, 20, 1_000_000L);
        image("b.jpg", 20, 20, 2_000_000L);
        // The grid order is c.txt at 0, b.jpg at 1, a.jpg at 2.
        text("c.txt", 3_000_000L);
        SubFolderActivity a = open();
        menu(a.iv_more, "Select");
        assertEquals(View.VISIBLE, a.lnrSelection.getVisibility());
        assertEquals(View.VISIBLE, a.lnr_bottomMenu.getVisibility());
        assertEquals(View.VISIBLE, cell(a, 1).checkBox.getVisibility());
        // Share stays disabled until something is selected.
        assertFalse(a.layout_share.isEnabled());

        click(cell(a, 1).itemContainer);
        assertEquals("1/3", a.tv_selectedCount.getText().toString());
        assertEquals(View.VISIBLE, cell(a, 1).overlay.getVisibility());
        assertTrue(a.layout_share.isEnabled());
        click(cell(a, 0).itemContainer); // the .txt hides the PDF action
        assertEquals("2/3", a.tv_selectedCount.getText().toString());
        // Selecting a non-image hides the PDF action; deselecting it shows the action again.
        assertEquals(View.GONE, a.layout_pdf.getVisibility());
        click(cell(a, 0).itemContainer);
        assertEquals(View.VISIBLE, a.layout_pdf.getVisibility());

        // Tapping the checkbox adds cell 2 just as tapping the cell does, giving cell 1 plus cell
        // 2, which is still 2 of 3.
        click(cell(a, 2).checkBox);
        assertEquals("2/3", a.tv_selectedCount.getText().toString());
        assertEquals(View.VISIBLE, cell(a, 2).overlay.getVisibility());

        click(a.tv_selectAll);
        assertEquals("3/3", a.tv_selectedCount.getText().toString());
        assertEquals("Deselect All", a.tv_selectAll.getText().toString());
        assertTrue(cell(a, 2).checkBox.isChecked());
        // The second tap clears the whole selection, and delete is disabled with nothing selected.
        click(a.tv_selectAll);
        assertEquals("Select All", a.tv_selectAll.getText().toString());
        assertTrue(a.fileAdapter.selectedItems.isEmpty());
        assertFalse(cell(a, 2).checkBox.isChecked());
        assertFalse(a.layout_delete.isEnabled());

        click(a.imgCloseSelection);
        assertEquals(View.GONE, a.lnrSelection.getVisibility());
        assertEquals(View.GONE, cell(a, 1).checkBox.getVisibility());
        assertEquals(View.VISIBLE, a.ImgStartCam.getVisibility());
    }

    @Test
    public void renameFromMoreMenuRenamesFolderWithNewFolderChecks() throws Exception {
        image("a.jpg", 20, 20, 1_000_000L);
        assertTrue(OTHER.mkdirs());
        SubFolderActivity a = open();
        menu(a.iv_more, "Rename");
        Dialog d = ShadowDialog.getLatestDialog();
        EditText input = d.findViewById(R.id.input);
        assertEquals("T9 Docs", input.getText().toString());

        // Blank input is refused, a name that already exists is refused while the dialog stays
        // open, and the accepted name is trimmed before the folder is renamed.
        input.setText("  ");
        click(d.findViewById(R.id.btOk));
        assertEquals("Please Enter Valid Folder Name!", ShadowToast.getTextOfLatestToast());
        input.setText("T9 Other");
        click(d.findViewById(R.id.btOk));
        assertEquals("Already Exists!", ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());

        input.setText(" T9 Renamed ");
        click(d.findViewById(R.id.btOk));
        assertFalse(d.isShowing());
        assertFalse(DIR.exists());
        assertTrue(new File(StoragePaths.scanAppDir, "T9 Renamed/a.jpg").exists());
        assertEquals("T9 Renamed", a.txtFolName.getText().toString());
        // The list now holds paths under the new folder name, not the old one.
        assertEquals(new File(StoragePaths.scanAppDir, "T9 Renamed/a.jpg").getAbsolutePath(), a.filePaths.get(0));
    }

    @Test
    public void shareAndPdfOfSelectedImages() throws Exception {
        // a.jpg is older, so it sits at position 1; its 50-point page width identifies it in the
        // PDF.
        image("a.jpg", 50, 20, 1_000_000L);
        image("b.jpg", 20, 20, 2_000_000L);
        SubFolderActivity a = open();
        // A long press enters selection mode and selects the pressed cell at once.
        cell(a, 1).itemContainer.performLongClick();
        assertEquals("1/2", a.tv_selectedCount.getText().toString());
        click(a.layout_share);
        assertEquals(1, sharedStreams(a).size());
        // Sharing the selection closes the bottom menu.
        assertEquals(View.GONE, a.lnr_bottomMenu.getVisibility());

        cell(a, 1).itemContainer.performLongClick();
        click(a.layout_pdf);
        PdfReader reader = new PdfReader(pdfs(DIR)[0].getPath());
        assertEquals(1, reader.getNumberOfPages());
        assertEquals(50f, reader.getPageSize(1).getWidth(), 0.5f);
        reader.close();
    }

    @Test
    public void deleteSelectedAfterConfirmRemovesFilesAndReloads() throws Exception {
        File keep = image("a.jpg", 20, 20, 1_000_000L);
        // b.jpg is newer, so it is cell 0, the one selected for deletion.
        File gone = image("b.jpg", 20, 20, 2_000_000L);
        SubFolderActivity a = open();
        cell(a, 0).itemContainer.performLongClick();
        click(a.layout_delete);
        Dialog d = ShadowDialog.getLatestDialog();
        // Cancel must leave the file alone; the selection stays, so the second delete below needs
        // no new long press.
        click(d.findViewById(R.id.btCancel));
        assertTrue(gone.exists());

        click(a.layout_delete);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btOk));
        assertFalse(gone.exists());
        assertTrue(keep.exists());
        assertEquals("Deleted Successfully!", ShadowToast.getTextOfLatestToast());
        // After the reload only the kept file remains, and selection mode has ended.
        assertEquals(1, a.fileAdapter.getItemCount());
        assertEquals(View.GONE, a.lnrSelection.getVisibility());
    }

    /** Picks the folder in the shown MoveFolderDialog, as a tap on its row would. */
    static void pickFolder(SubFolderActivity a, String name) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof MoveFolderDialog) {
                // The row position equals the name's index in the dialog's folders list.
                int which = ((MoveFolderDialog) f).folders.indexOf(name);
                ((AlertDialog) ((MoveFolderDialog) f).getDialog()).getListView().performItemClick(null, which, which);
                idle();
                return;
            }
        }
        throw new AssertionError("no MoveFolderDialog");
    }

    @Test
    public void moveAndCopySelectedToAnotherFolder() throws Exception {
        File moved = image("a.jpg", 20, 20, 1_000_000L);
        File copied = image("b.jpg", 20, 20, 2_000_000L);
        assertTrue(OTHER.mkdirs());
        SubFolderActivity a = open();
        // Cell 1 is the older a.jpg, which is moved; the later copy selects cell 0, b.jpg.
        cell(a, 1).itemContainer.performLongClick();
        click(a.layout_move);
        pickFolder(a, "T9 Other");
        assertFalse(moved.exists());
        assertTrue(new File(OTHER, "a.jpg").exists());
        // The moved file leaves this folder's list.
        assertEquals(1, a.filePaths.size());

        cell(a, 0).itemContainer.performLongClick();
        menu(a.layout_more, "Copy to Folder");
        assertTrue(MoveFolderDialog.copyOnly);
        pickFolder(a, "T9 Other");
        assertTrue(copied.exists());
        assertTrue(new File(OTHER, "b.jpg").exists());
        assertEquals("Copied to T9 Other", ShadowToast.getTextOfLatestToast());

        // into the folder it lies in: left as it is (not emptied, not deleted)
        long size = copied.length();
        a.copyFile(copied, DIR, false);
        assertEquals(size, copied.length());
    }

    /** The paths handed to the MediaStore (recorded even though its fake provider refuses _data). */
    static ArrayList<String> galleryInserts() {
        // Keeps only inserts into the external images table and collects the path each one put in
        // the DATA column.
        ArrayList<String> paths = new ArrayList<>();
        for (ShadowContentResolver.InsertStatement s : shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).getInsertStatements()) {
            if (s.getUri().equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
                paths.add(s.getContentValues().getAsString(MediaStore.MediaColumns.DATA));
            }
        }
        return paths;
    }

    @Test
    public void saveSelectedToGallery() throws Exception {
        File f = image("a.jpg", 20, 20, 1_000_000L);
        SubFolderActivity a = open();
        cell(a, 0).itemContainer.performLongClick();
        menu(a.layout_more, "Save to Gallery");
        assertEquals("Saved to Gallery!", ShadowToast.getTextOfLatestToast());
        // The DATA path handed to the MediaStore is the saved file's own absolute path.
        assertEquals(f.getAbsolutePath(), galleryInserts().get(0));
        // Saving also clears the selection and leaves selection mode.
        assertTrue(a.fileAdapter.selectedItems.isEmpty());
        assertEquals(View.GONE, a.lnrSelection.getVisibility());
    }

    @Test
    public void tapOpensViewerForImagesAndViewerIntentForDocuments() throws Exception {
        image("a.jpg", 20, 20, 1_000_000L);
        text("b.txt", 2_000_000L);
        // The grid order is c.pdf at 0, b.txt at 1, a.jpg at 2.
        text("c.pdf", 3_000_000L);
        SubFolderActivity a = open();
        click(cell(a, 2).itemContainer);
        Intent viewer = shadowOf(a).getNextStartedActivity();
        assertEquals(ImageViewerActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer gets the grid position of the image and the folder name.
        assertEquals(2, viewer.getIntExtra("Position", -1));
        assertEquals("T9 Docs", viewer.getStringExtra("folName"));

        // Non-images open through ACTION_VIEW typed by extension: text/plain for .txt,
        // application/pdf for .pdf, with the file as the intent's data.
        click(cell(a, 1).itemContainer);
        Intent txt = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, txt.getAction());
        assertEquals("text/plain", txt.getType());
        click(cell(a, 0).itemContainer);
        Intent pdf = shadowOf(a).getNextStartedActivity();
        assertEquals("application/pdf", pdf.getType());
        assertNotNull(pdf.getData());
    }
}
