/*
 * Tests DoneShareActivity, the screen that receives a scanned image Uri under "scannedResult". On
 * opening, it autosaves the scan as a .jpg in a "Doc ..." folder under StoragePaths.scanAppDir,
 * named by documentName, and deletes the handed-over file. From there it can save under a typed
 * name, make a PDF, share and open the folder in SubFolderActivity. setUp resets the static
 * MainActivity.currentTab and SubFolderActivity.instance so nothing carries over from an earlier
 * test; the static DoneShareActivity.folderName is checked to return to "" whenever the screen
 * ends.
 */
package com.scanlibrary;

import static app.imagepick.ScanPipelineTest.*;
import static com.scanlibrary.StartActivityTest.deleteTree;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.docs.idcamscanner.R;
import com.itextpdf.text.pdf.PdfReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileNotFoundException;

import app.core.common.base.internal.storage.BitmapUriSaver;
import app.imagepick.RealMediaStoreBitmap;
import app.imagepick.StoragePaths;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealMediaStoreBitmap.class)
public class DoneShareActivityTest {

    @Before
    public void setUp() throws Exception {
        // prepare, page, idle and tap come from ScanPipelineTest's static imports.
        prepare();
        MainActivity.currentTab = 0;
        SubFolderActivity.instance = null;
    }

    /** DoneShareActivity as the result screen opens it. */
    static DoneShareActivity open(Uri scan) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DoneShareActivity.class).putExtra("scannedResult", scan);
        DoneShareActivity a = Robolectric.buildActivity(DoneShareActivity.class, intent).setup().get();
        // Idling lets the autosave posted during setup finish before the test inspects files.
        idle();
        return a;
    }

    @Test
    public void autosavesThenDownloadsPdfSharesAndOpensFolder() throws Exception {
        Uri scan = BitmapUriSaver.saveBitmap(RuntimeEnvironment.getApplication(), page(300, 200));
        DoneShareActivity a = open(scan);
        File dir = new File(StoragePaths.scanAppDir, DoneShareActivity.folderName);
        assertTrue(dir.getName().startsWith("Doc "));
        assertTrue(new File(dir, a.documentName + ".jpg").isFile());
        // The autosaved file is named by exactly 13 digits.
        assertTrue(a.documentName.matches("\\d{13}"));
        try {
            // Opening the original Uri must throw FileNotFoundException because the autosave
            // deletes it; reaching fail means the scan was kept.
            a.getContentResolver().openInputStream(scan);
            fail("the handed-over scan is deleted");
        } catch (FileNotFoundException expected) {
        }

        tap(a.findViewById(R.id.imgDownload));
        AlertDialog name = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.input)).setText("Invoice");
        // Saving under a typed name writes Invoice.jpg into the same document folder.
        tap(name.findViewById(R.id.btOk));
        assertTrue(new File(dir, "Invoice.jpg").isFile());

        tap(a.findViewById(R.id.imgMakePDF));
        // PDF names are PDF_ followed by 8 digits, _ and 6 digits; only the first match is read,
        // and its page is as wide as the 300-pixel page within 0.5.
        File[] pdfs = dir.listFiles((d, n) -> n.matches("PDF_\\d{8}_\\d{6}\\.pdf"));
        PdfReader pdf = new PdfReader(pdfs[0].getPath());
        assertEquals(300, pdf.getPageSize(1).getWidth(), 0.5);

        tap(a.findViewById(R.id.imgShare));
        // Sharing starts a chooser wrapping an ACTION_SEND whose stream is the last named save,
        // Invoice.jpg.
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/Invoice.jpg"));

        tap(a.findViewById(R.id.tv_done));
        Intent folder = shadowOf(a).getNextStartedActivity();
        assertEquals(SubFolderActivity.class.getName(), folder.getComponent().getClassName());
        // Done opens SubFolderActivity on the document folder, passing its name under "POS", then
        // clears folderName and finishes.
        assertEquals(dir.getName(), folder.getStringExtra("POS"));
        assertEquals("", DoneShareActivity.folderName);
        assertTrue(a.isFinishing());
        deleteTree(dir);
    }

    @Test
    public void backOnUnsavedDocumentAsksBeforeDiscarding() throws Exception {
        // the document folder can't be made (a file has its name): the autosave fails
        DoneShareActivity.folderName = "Doc blocked";
        // A plain file with the folder's name makes the directory impossible to create, so the
        // autosave fails and saved stays false.
        File blocker = new File(StoragePaths.scanAppDir, "Doc blocked");
        blocker.getParentFile().mkdirs();
        assertTrue(blocker.createNewFile());
        DoneShareActivity a = open(BitmapUriSaver.saveBitmap(RuntimeEnvironment.getApplication(), page(30, 20)));
        assertFalse(a.saved);

        // Back on an unsaved document asks first: the negative button keeps the screen open, and a
        // second back with the positive button finishes it and clears folderName.
        a.onBackPressed();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(a.isFinishing());
        a.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(a.isFinishing());
        assertEquals("", DoneShareActivity.folderName);
        // The blocker is removed so later tests can create a folder of that name.
        blocker.delete();
    }
}
