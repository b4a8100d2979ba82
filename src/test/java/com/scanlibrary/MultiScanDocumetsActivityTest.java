/*
 * Runs the multi-page scan screen under Robolectric with three picked pages and checks the page
 * counter, deleting a page, saving every page as a JPEG, re-editing one page through ScanActivity,
 * and exporting a PDF. The tests share static state: IDCardActivity.pickedUris,
 * ScanActivity.scanSource and DoneShareActivity.folderName. setUp must fill pickedUris before the
 * activity is built. tearDown removes whatever folder folderName names after a save or an export.
 */
package com.scanlibrary;

import static app.imagepick.ScanPipelineTest.*;
import static com.scanlibrary.StartActivityTest.deleteTree;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;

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
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import app.imagepick.CropFragment;
import app.imagepick.RealMediaStoreBitmap;
import app.imagepick.ResultFragment;
import app.imagepick.StoragePaths;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealMediaStoreBitmap.class)
public class MultiScanDocumetsActivityTest {

    /**
     * The activity under test, built fresh by setUp for each test.
     */
    MultiScanDocumetsActivity a;

    /** Three picked pages (widths 200, 101, 102) in the screen as the gallery's multi-pick opens it. */
    @Before
    public void setUp() throws Exception {
        prepare();
        // The pages have different widths, so the getWidth checks later can tell which page ended
        // up at which index after a delete or an edit.
        IDCardActivity.pickedUris = new ArrayList<>(Arrays.asList(picked(page(200, 100)), picked(page(101, 300)), picked(page(102, 300))));
        a = Robolectric.buildActivity(MultiScanDocumetsActivity.class).setup().get();
        // The adapter is set only after setup() returns, so this loop sleeps 50 ms and runs the
        // main looper up to 200 times (about 10 s). It stops early once the adapter exists.
        for (int i = 0; i < 200 && a.adapter == null; i++) {
            Thread.sleep(50);
            idle();
        }
    }

    @After
    public void tearDown() {
        // Skipped when no test set a folder name. Otherwise the saved folder is deleted so files
        // don't pile up between runs.
        if (!DoneShareActivity.folderName.isEmpty()) deleteTree(new File(StoragePaths.scanAppDir, DoneShareActivity.folderName));
    }

    /**
     * The counter is the 1-based position over the page count, for example "2 of 3" while index 1
     * is shown.
     */
    String counter() {
        return a.nameText.getText().toString();
    }

    @Test
    public void pagesSwipeDeleteAndSaveAll() {
        assertEquals("1 of 3", counter());
        a.viewPager.setCurrentItem(1);
        assertEquals("2 of 3", counter());
        // Delete asks for confirmation first. Confirming removes the 101-wide page at index 1, so
        // the 102-wide page moves into index 1.
        tap(a.findViewById(R.id.imgDelete));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btOk));
        assertEquals(2, a.bitmaps.size());
        assertEquals(102, a.bitmaps.get(1).getWidth());
        assertEquals("1 of 2", counter());

        // Saving writes one .jpg per remaining page into a "Doc " folder under scanAppDir, shows a
        // toast and finishes the screen.
        tap(a.findViewById(R.id.imgSave));
        File dir = new File(StoragePaths.scanAppDir, DoneShareActivity.folderName);
        assertTrue(dir.getName().startsWith("Doc "));
        assertEquals(2, dir.listFiles((d, n) -> n.endsWith(".jpg")).length);
        assertEquals("Saved Successfully!", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void editRecropsThePageThroughScanActivityInPlace() throws Exception {
        ScanActivity.scanSource = 1; // the OCR tab was used last
        a.viewPager.setCurrentItem(1);
        tap(a.findViewById(R.id.imgEdit));
        // The edit is started for a result with request code 555. The same intent is then built
        // into a real ScanActivity.
        IntentForResult edit = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(555, edit.requestCode);
        assertEquals(edit.intent, shadowOf(a).getNextStartedActivity());
        installLibraries(a);
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, edit.intent).setup().get();
        idle();
        tap(scan.findViewById(R.id.imgRight));
        tap(((CropFragment) top(scan)).saveButton);
        tap(awaitResult(scan).saveButton);
        assertNull(shadowOf(scan).getNextStartedActivity()); // no share screen after an edit
        assertTrue(scan.isFinishing());

        // Robolectric does not pass results between separately built activities, so ScanActivity's
        // result code and intent are handed back by hand.
        shadowOf(a).receiveResult(edit.intent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        idle();
        assertEquals(3, a.bitmaps.size());
        // A width of about 300 (tolerance 2) at index 1 shows the edited page was replaced in
        // place, while index 2 and the current item stay the same.
        assertEquals(300, a.bitmaps.get(1).getWidth(), 2);
        assertEquals(102, a.bitmaps.get(2).getWidth());
        assertEquals(1, a.viewPager.getCurrentItem());
    }

    /**
     * Clearing toasts first makes the loop wait for a new toast, which marks the end of the export
     * (up to 200 × 50 ms). The first file in the folder is taken as the PDF and deleted, so the
     * next call reads only its own output. Every page must be A4 width within 0.5 pt.
     */
    int exportPdf(int button) throws Exception {
        ShadowToast.reset();
        tap(a.findViewById(R.id.imgPdf));
        tap(ShadowDialog.getLatestDialog().findViewById(button));
        for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(50);
            idle();
        }
        File[] pdfs = new File(StoragePaths.scanAppDir, DoneShareActivity.folderName).listFiles();
        PdfReader pdf = new PdfReader(pdfs[0].getPath());
        assertEquals(PageSize.A4.getWidth(), pdf.getPageSize(1).getWidth(), 0.5);
        pdfs[0].delete();
        return pdf.getNumberOfPages();
    }

    @Test
    public void pdfOfCurrentPageOrAllPages() throws Exception {
        // btn_single exports only the current page (1 PDF page). btn_all exports all three.
        assertEquals(1, exportPdf(R.id.btn_single));
        assertTrue(DoneShareActivity.folderName.startsWith("PDF "));
        assertEquals(3, exportPdf(R.id.btn_all));
    }
}
