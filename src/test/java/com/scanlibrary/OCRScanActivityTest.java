/*
 * Checks the OCR path. A text image cropped in ScanActivity with source 1 must start
 * OCRScanActivity with the recognized text in "OCR_DATA", and a recognizer that cannot run must
 * show ocr_error instead. The result screen is also checked for copy, save, share and empty text.
 * words() draws the test image. open() builds the result screen straight from a given string,
 * without any recognition.
 */
package com.scanlibrary;

import static app.imagepick.ScanPipelineTest.*;
import static com.scanlibrary.StartActivityTest.deleteTree;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.docs.idcamscanner.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import app.imagepick.CropFragment;
import app.imagepick.RealMediaStoreBitmap;
import app.imagepick.StoragePaths;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealMediaStoreBitmap.class)
public class OCRScanActivityTest {

    @Before
    public void setUp() throws Exception {
        prepare();
    }

    /**
     * A 640 × 200 white bitmap with "HELLO WORLD 123" drawn anti-aliased at 60 px. The default
     * Paint color is black. The baseline sits at y 120 and the text starts at x 30.
     */
    static Bitmap words() {
        Bitmap b = Bitmap.createBitmap(640, 200, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(Color.WHITE);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setTextSize(60);
        c.drawText("HELLO WORLD 123", 30, 120, p);
        return b;
    }

    static OCRScanActivity open(String text) {
        // Uses the same "OCR_DATA" extra that ScanActivity is shown to send in
        // ocrTabTurnsTheCropIntoText.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OCRScanActivity.class).putExtra("OCR_DATA", text);
        OCRScanActivity a = Robolectric.buildActivity(OCRScanActivity.class, intent).setup().get();
        idle();
        return a;
    }

    @Test
    public void ocrTabTurnsTheCropIntoText() throws Exception {
        // The temp file is deleted first, so isFile below proves this crop wrote it.
        File temp = new File(StoragePaths.externalDir + "/tempImg/.temp.jpg");
        temp.delete();
        ScanActivity scan = openCrop(1, words());
        tap(((CropFragment) top(scan)).saveButton);
        Intent ocr = shadowOf(scan).getNextStartedActivity();
        assertEquals(OCRScanActivity.class.getName(), ocr.getComponent().getClassName());
        // The extra is the assertion message, so a failure prints the recognized text. contains
        // allows for extra characters around the phrase.
        assertTrue(ocr.getStringExtra("OCR_DATA"), ocr.getStringExtra("OCR_DATA").contains("HELLO WORLD 123"));
        assertTrue(temp.isFile());

        OCRScanActivity a = Robolectric.buildActivity(OCRScanActivity.class, ocr).setup().get();
        assertEquals(ocr.getStringExtra("OCR_DATA"), a.resultText.getText().toString());
        // Non-empty text opens no dialog, unlike emptyTextAsksToTryAgainAndOkCloses.
        assertNull(ShadowDialog.getLatestDialog());
        temp.delete();
    }

    @Test
    public void recognizerNotOperationalShowsOcrError() throws Exception {
        // Pointing tesseract.path at a missing binary makes recognition fail. The finally block
        // clears the property so later tests see the default.
        System.setProperty("tesseract.path", "/nonexistent/tesseract");
        try {
            ScanActivity scan = openCrop(1, words());
            tap(((CropFragment) top(scan)).saveButton);
            assertNull(shadowOf(scan).getNextStartedActivity());
            assertEquals(scan.getString(R.string.ocr_error), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
        } finally {
            System.clearProperty("tesseract.path");
        }
    }

    @Test
    public void copySaveAndShare() throws Exception {
        OCRScanActivity a = open("Total 42");
        tap(a.copyButton);
        assertEquals("Text Copied!", ShadowToast.getTextOfLatestToast());
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Total 42", cm.getPrimaryClip().getItemAt(0).getText().toString());

        a.resultText.setText("Total 43"); // the user corrects the recognized text
        // Save writes the edited field rather than the original extra. The file is named OCR_
        // followed by eight digits, an underscore, six digits and .txt.
        tap(a.saveButton);
        assertEquals("Saved!", ShadowToast.getTextOfLatestToast());
        File dir = new File(StoragePaths.scanAppDir, DoneShareActivity.folderName);
        assertTrue(dir.getName().startsWith("OCR "));
        File[] txt = dir.listFiles((d, n) -> n.matches("OCR_\\d{8}_\\d{6}\\.txt"));
        assertEquals("Total 43", new String(Files.readAllBytes(txt[0].toPath())));
        // This class has no tearDown, so the folder is removed here.
        deleteTree(dir);

        // Share opens a chooser whose EXTRA_INTENT carries the edited text as EXTRA_TEXT.
        tap(a.shareButton);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Total 43", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void emptyTextAsksToTryAgainAndOkCloses() {
        // Text that is only whitespace counts as empty. The try-again dialog shows at launch, and
        // its positive button finishes the screen.
        OCRScanActivity a = open(" \n");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(a.isFinishing());
    }
}
