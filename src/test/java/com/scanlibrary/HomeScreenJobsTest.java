/*
 * Robolectric tests that drive StartActivity's home screen through its views, menu and dialogs,
 * checking both the views and the files on disk. Before each test TestHost.reset runs, the folder
 * tree at ROOT is deleted and the app preferences are cleared; the folder helper then builds
 * folders of small jpg files and launch opens the screen. Taps go through click and menu, which
 * idle the main looper for a second before and after, so UiHelper's double-tap guard never
 * swallows one and any posted work has run. Results are read from the shadow activity's started
 * intents, ShadowToast, ShadowDialog and the content resolver's recorded inserts.
 */
package com.scanlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.docs.idcamscanner.R;
import com.docs.idcamscanner.TestHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.imagepick.StoragePaths;
import app.progress.UiHelper;

/** The home screen's jobs: new folder, folder list and selection, share/save/delete/move, menu, exit. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenJobsTest {

    /**
     * ROOT is taken from StoragePaths.scanAppDir once, when the class loads; TestHost.reset points
     * external storage back at StoragePaths.externalDir so this path stays valid in every test.
     */
    static final File ROOT = new File(StoragePaths.scanAppDir);
    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void clean() throws Exception {
        // reset comes first so the deletion and the app both work under the same storage root;
        // clearing preferences leaves appExitCount absent, which reads back as the -1 default.
        TestHost.reset();
        StartActivityTest.deleteTree(ROOT);
        prefs().edit().clear().commit();
    }

    @After
    public void tidy() {
        StartActivityTest.deleteTree(ROOT);
    }

    SharedPreferences prefs() {
        return app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * Each file nameN.jpg holds 3 bytes, the first being its index: folder("A", 2) gives A/A1.jpg
     * = {1,2,3} and A/A2.jpg = {2,2,3}. mkdirs returns false on an existing folder, so the assert
     * fails if one is built twice.
     */
    static File folder(String name, int files) throws IOException {
        File dir = new File(ROOT, name);
        assertTrue(dir.mkdirs());
        for (int i = 1; i <= files; i++) {
            try (FileOutputStream out = new FileOutputStream(new File(dir, name + i + ".jpg"))) {
                out.write(new byte[]{(byte) i, 2, 3});
            }
        }
        return dir;
    }

    /** The home screen as the launcher starts it, its permission request left aside. */
    static Activity launch() {
        Activity activity = StartActivityTest.launch();
        // Dropping the intents started during launch means getNextStartedActivity returns only
        // what the test's own actions start.
        shadowOf(activity).clearNextStartedActivities();
        return activity;
    }

    static void idle() {
        // past UiHelper.isDoubleClick's 500 ms, so every tap counts
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static void click(View view) {
        idle();
        // performClick returns true only when a click listener ran, so a view with no listener
        // fails here.
        assertTrue(view.performClick());
        idle();
    }

    static void menu(Activity activity, int id) {
        idle();
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    /** Lays the list out and returns the row showing the folder. */
    static View row(Activity activity, String name) {
        RecyclerView list = activity.findViewById(R.id.recycleFolders);
        // The layout pass creates the row views, and only rows that fit in 1920 pixels exist, so a
        // folder further down is reported as missing; the return after fail is never reached.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.tv_folderName)).getText().toString()))
                return row;
        }
        fail("no row " + name);
        return null;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Enters selection through the menu and taps the folders in this order. */
    static void select(Activity activity, String... names) {
        menu(activity, R.id.action_select);
        for (String name : names)
            click(row(activity, name));
    }

    static Intent sharedIntent(Activity activity) {
        // Sharing must start a chooser wrapping ACTION_SEND_MULTIPLE with read permission granted
        // on the Uris, or the receiving app could not open them.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertNotNull(chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        return send;
    }

    /** The file names behind the shared Uris, each a Uri of the app's FileProvider. */
    static Set<String> sharedNames(Intent send) {
        Set<String> names = new HashSet<>();
        // Each Uri must carry the app's FileProvider authority, and its last path segment is taken
        // as the file name.
        for (Uri uri : send.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM)) {
            assertEquals("com.docs.idcamscanner.provider", uri.getAuthority());
            names.add(uri.getLastPathSegment());
        }
        return names;
    }

    /** The files (folder/name) the app handed to the MediaStore; its fake provider refuses _data but records the insert. */
    List<String> galleryInserts() {
        List<String> paths = new ArrayList<>();
        // Only inserts into the external images table count; the substring drops ROOT's path and
        // the separator, so ROOT/A/A1.jpg becomes "A/A1.jpg".
        for (ShadowContentResolver.InsertStatement insert : shadowOf(app.getContentResolver()).getInsertStatements())
            if (insert.getUri().equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI))
                paths.add(insert.getContentValues().getAsString(MediaStore.MediaColumns.DATA).substring(ROOT.getPath().length() + 1));
        return paths;
    }

    static Set<String> set(String... items) {
        return new HashSet<>(Arrays.asList(items));
    }

    Dialog newFolderDialog(Activity activity) {
        // The dialog is opened through the New Folder menu item and must be showing before a name
        // is typed.
        menu(activity, R.id.action_newFolder);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    void enterName(Dialog dialog, String name) {
        ((EditText) dialog.findViewById(R.id.input)).setText(name);
        click(dialog.findViewById(R.id.btOk));
    }

    @Test
    public void newFolderCreatesTrimmedFolderAndListsIt() {
        Activity activity = launch();
        Dialog dialog = newFolderDialog(activity);
        // Leading and trailing spaces are trimmed: "  Invoices " creates the folder Invoices,
        // closes the dialog and adds a row.
        enterName(dialog, "  Invoices ");
        assertTrue(new File(ROOT, "Invoices").isDirectory());
        assertFalse(dialog.isShowing());
        assertNotNull(row(activity, "Invoices"));
    }

    @Test
    public void newFolderRejectsBlankNullAndExistingNames() throws IOException {
        folder("Invoices", 0);
        Activity activity = launch();
        Dialog dialog = newFolderDialog(activity);
        // Blank input and the name "Null" both get the same toast and leave the dialog open; no
        // folder named Null appears.
        for (String bad : new String[]{"   ", "Null"}) {
            enterName(dialog, bad);
            assertEquals("Please Enter Valid Folder Name!", ShadowToast.getTextOfLatestToast());
            assertTrue(dialog.isShowing());
        }
        assertFalse(new File(ROOT, "Null").exists());
        // " Invoices" trims to an existing name, so it is refused and ROOT still holds its single
        // folder.
        enterName(dialog, " Invoices");
        assertEquals("Already Exists!", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals(1, ROOT.list().length);
    }

    @Test
    public void folderTapOpensSubFolderActivityWithItsName() throws IOException {
        folder("Receipts", 1);
        Activity activity = launch();
        // Outside selection mode a tap on a row opens SubFolderActivity with the folder name under
        // "POS".
        click(row(activity, "Receipts"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SubFolderActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Receipts", started.getStringExtra("POS"));
    }

    @Test
    public void selectMenuShowsCheckboxesAndCount() throws IOException {
        folder("A", 1);
        folder("B", 1);
        Activity activity = launch();
        menu(activity, R.id.action_select);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lnr_selection).getVisibility());
        assertEquals(View.VISIBLE, row(activity, "A").findViewById(R.id.chk_folder).getVisibility());
        // Share stays disabled until at least one folder is selected.
        assertFalse(activity.findViewById(R.id.lnr_share).isEnabled());

        // In selection mode a tap checks the row instead of opening the folder, which is why no
        // activity is started; the count reads selected/total, here 1/2.
        click(row(activity, "B"));
        assertTrue(((CheckBox) row(activity, "B").findViewById(R.id.chk_folder)).isChecked());
        assertEquals("1/2", text(activity, R.id.tv_selectedCount));
        assertTrue(activity.findViewById(R.id.lnr_share).isEnabled());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void longPressSelectsThatFolder() throws IOException {
        folder("A", 1);
        folder("B", 1);
        Activity activity = launch();
        // A long press enters selection mode with that folder already checked, showing the bottom
        // menu.
        assertTrue(row(activity, "A").performLongClick());
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lnr_bottomMenu).getVisibility());
        assertTrue(((CheckBox) row(activity, "A").findViewById(R.id.chk_folder)).isChecked());
        assertEquals("1/2", text(activity, R.id.tv_selectedCount));
    }

    @Test
    public void selectAllDeselectAllAndClose() throws IOException {
        folder("A", 1);
        folder("B", 1);
        Activity activity = launch();
        select(activity, "A");
        View selectAll = activity.findViewById(R.id.tv_selectAll);
        assertEquals("Select All", text(activity, R.id.tv_selectAll));
        // Select All toggles: from one selected it selects both (2/2) and relabels to Deselect
        // All; a second tap clears the selection, leaves the count text empty and disables delete.
        click(selectAll);
        assertEquals("2/2", text(activity, R.id.tv_selectedCount));
        assertEquals("Deselect All", text(activity, R.id.tv_selectAll));
        click(selectAll);
        assertEquals("", text(activity, R.id.tv_selectedCount));
        assertEquals("Select All", text(activity, R.id.tv_selectAll));
        assertFalse(activity.findViewById(R.id.lnr_delete).isEnabled());

        // Closing selection hides the panel and the checkboxes and brings back the camera button.
        click(activity.findViewById(R.id.imgCloseSelection));
        assertEquals(View.GONE, activity.findViewById(R.id.lnr_selection).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ImgStartCam).getVisibility());
        assertEquals(View.GONE, row(activity, "A").findViewById(R.id.chk_folder).getVisibility());
    }

    @Test
    public void shareSelectedSendsTheFilesOfAllSelectedFolders() throws IOException {
        folder("A", 2);
        folder("B", 2);
        Activity activity = launch();
        select(activity, "A", "B");
        // All 4 files of A and B are shared, and the action closes selection mode.
        click(activity.findViewById(R.id.lnr_share));
        assertEquals(set("A1.jpg", "A2.jpg", "B1.jpg", "B2.jpg"), sharedNames(sharedIntent(activity)));
        assertEquals(View.GONE, activity.findViewById(R.id.lnr_selection).getVisibility());
    }

    @Test
    public void saveSelectedToGalleryInsertsEveryFile() throws IOException {
        folder("A", 2);
        folder("B", 2);
        Activity activity = launch();
        // Selection order does not matter; the set comparison covers the paths and the size check
        // shows each file was inserted exactly once.
        select(activity, "B", "A");
        click(activity.findViewById(R.id.lnr_save));
        assertEquals("Saved to Gallery!", ShadowToast.getTextOfLatestToast());
        assertEquals(set("A/A1.jpg", "A/A2.jpg", "B/B1.jpg", "B/B2.jpg"), new HashSet<>(galleryInserts()));
        assertEquals(4, galleryInserts().size());
        assertEquals(View.GONE, activity.findViewById(R.id.lnr_selection).getVisibility());
    }

    @Test
    public void shareAndSaveWithEmptyFolders() throws IOException {
        folder("A", 2);
        folder("Empty", 0);
        Activity activity = launch();
        // only an empty folder: nothing to share or save
        select(activity, "Empty");
        // With only an empty folder selected, share shows a toast and starts nothing, and save
        // shows the same toast (2 toasts in all) and inserts nothing.
        click(activity.findViewById(R.id.lnr_share));
        assertEquals("Empty folder cant be Save!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        select(activity, "Empty");
        click(activity.findViewById(R.id.lnr_save));
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("Empty folder cant be Save!", ShadowToast.getTextOfLatestToast());
        assertTrue(galleryInserts().isEmpty());

        // an empty folder selected last: the earlier folder's files still go
        select(activity, "A", "Empty");
        click(activity.findViewById(R.id.lnr_share));
        assertEquals(set("A1.jpg", "A2.jpg"), sharedNames(sharedIntent(activity)));
        select(activity, "A", "Empty");
        click(activity.findViewById(R.id.lnr_save));
        assertEquals("Saved to Gallery!", ShadowToast.getTextOfLatestToast());
        assertEquals(2, galleryInserts().size());
    }

    @Test
    public void deleteSelectedConfirmsThenRemovesFolders() throws IOException {
        folder("A", 2);
        folder("B", 0);
        folder("C", 1);
        Activity activity = launch();
        select(activity, "A", "B");
        // Deleting removes each selected folder with its files, empty or not; only C remains on
        // disk and in the list, and selection closes.
        click(activity.findViewById(R.id.lnr_delete));
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(dialog.findViewById(R.id.btOk));
        assertFalse(dialog.isShowing());
        assertEquals(set("C"), set(ROOT.list()));
        assertEquals(1, ((RecyclerView) row(activity, "C").getParent()).getChildCount());
        assertEquals(View.GONE, activity.findViewById(R.id.lnr_selection).getVisibility());
    }

    @Test
    public void deleteCancelKeepsFoldersAndDeletingAllShowsNoData() throws IOException {
        folder("A", 1);
        folder("B", 0);
        Activity activity = launch();
        select(activity, "A", "B");
        click(activity.findViewById(R.id.lnr_delete));
        // Cancel keeps both folders and the selection itself, so delete can be tapped again
        // without selecting anew; deleting every folder shows the no-data text and hides the list.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btCancel));
        assertEquals(set("A", "B"), set(ROOT.list()));

        click(activity.findViewById(R.id.lnr_delete));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btOk));
        assertEquals(0, ROOT.list().length);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_noData).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.recycleFolders).getVisibility());
    }

    @Test
    public void moveSelectedMovesFilesIntoThePickedFolder() throws IOException {
        File a = folder("A", 2);
        File b = folder("B", 1);
        File target = folder("Target", 0);
        folder("Other", 0);
        Activity activity = launch();
        select(activity, "A", "B");
        click(activity.findViewById(R.id.lnr_move));
        ListView folders = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The move dialog offers only the unselected folders, here Other at position 0 and Target
        // at 1.
        assertEquals(2, folders.getCount());
        assertEquals("Other", folders.getItemAtPosition(0));
        assertEquals("Target", folders.getItemAtPosition(1));
        // Picking position 1 moves all 3 files into Target, empties both sources, shows the
        // target's name in a toast, refreshes Target's count to "3 files" and closes selection.
        folders.performItemClick(null, 1, 1);
        idle();
        assertEquals(set("A1.jpg", "A2.jpg", "B1.jpg"), set(target.list()));
        assertEquals(0, a.list().length + b.list().length);
        assertEquals("Moved to Target", ShadowToast.getTextOfLatestToast());
        assertEquals("3 files", ((TextView) row(activity, "Target").findViewById(R.id.tv_fileCount)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.lnr_selection).getVisibility());
    }

    @Test
    public void moveOffersNoFolderWhenAllSelectedAndCopyFileKeepsSameFolder() throws IOException {
        File a = folder("A", 1);
        File b = folder("B", 0);
        StartActivity activity = (StartActivity) launch();
        select(activity, "A", "B");
        // With every folder selected there is no target to offer, so the dialog shows a message
        // instead of a list.
        click(activity.findViewById(R.id.lnr_move));
        assertEquals("No other folder!",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        // a file moved onto its own folder is left as it is (not truncated, not deleted)
        File file = new File(a, "A1.jpg");
        activity.copyFile(file, a, false);
        // 3 is the byte count folder() wrote, so the file kept its full content.
        assertEquals(3, file.length());
        // a copy keeps the source
        activity.copyFile(file, b, true);
        assertTrue(file.exists());
        assertEquals(3, new File(b, "A1.jpg").length());
    }

    @Test
    public void menuItemsStartTheirScreensAndLinks() {
        Activity activity = launch();
        // The last used scan source is reset to 0 by the gallery import, which passes the old
        // value, 5, to ScanActivity under "selectContent".
        ScanActivity.scanSource = 5; // the Make PDF tab was used last
        menu(activity, R.id.action_importFromGallery);
        assertEquals(0, ScanActivity.scanSource);
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ScanActivity.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals(5, scan.intent.getIntExtra("selectContent", 0));
        // A start for result is also recorded as a started activity, so the same intent is
        // consumed from that list too.
        assertEquals(scan.intent, shadowOf(activity).getNextStartedActivity());

        menu(activity, R.id.action_appStore);
        assertEquals(AppsStoreActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        menu(activity, R.id.action_rateus);
        // Rate us opens the store page of the app's own package.
        assertEquals("market://details?id=com.docs.idcamscanner",
                shadowOf(activity).getNextStartedActivity().getDataString());

        menu(activity, R.id.action_share);
        // Share app starts a chooser wrapping an ACTION_SEND whose text contains the app's store
        // web page.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)
                .contains("https://play.google.com/store/apps/details?id=com.docs.idcamscanner"));

        menu(activity, R.id.action_more);
        // More apps and the privacy policy each open a web page with ACTION_VIEW.
        assertEquals("https://play.google.com/store/apps/developer?id=Sample+Studio",
                shadowOf(activity).getNextStartedActivity().getDataString());
        menu(activity, R.id.action_policy);
        Intent policy = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertEquals("https://sites.google.com/view/sample-docs-terms/home", policy.getDataString());
    }

    @Test
    public void rateUsFallsBackToTheWebPageWithoutAStoreApp() {
        Activity activity = launch();
        // checkActivities(true) makes startActivity throw for intents nothing resolves; only the
        // web page gets a resolver, so rate us must fall back to it.
        shadowOf(app).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://play.google.com/store/apps/details?id=com.docs.idcamscanner"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        menu(activity, R.id.action_rateus);
        assertEquals(web.getDataString(), shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void backCountsTheExitOpensExitActivityThatClosesAfter3s() {
        Activity activity = launch();
        activity.onBackPressed();
        // From cleared preferences, one launch and one back leave appExitCount at 2; the home
        // screen finishes and starts ExitActivity with CLEAR_TASK, so nothing stays behind it.
        assertEquals(2, prefs().getInt("appExitCount", -1));
        assertTrue(activity.isFinishing());
        Intent exit = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExitActivity.class.getName(), exit.getComponent().getClassName());
        assertTrue((exit.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        Activity exitScreen = Robolectric.buildActivity(ExitActivity.class, exit).setup().get();
        // ExitActivity finishes on a delay between 2.9 and 3.1 seconds after setup: still open
        // after 2900 ms, finishing after 200 ms more.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertFalse(exitScreen.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(exitScreen.isFinishing());
    }

    @Test
    public void exitCounterReachesTheLimitThenTheExitAdResetsIt() {
        prefs().edit().putInt("appExitCount", 2).commit();
        // 2 -> 3 (the limit); then the exit ad shows (its stand-in closes at once) and resets to 0; then 0 -> 1
        for (int expected : new int[]{3, 0, 1}) {
            // Each round launches a fresh home screen, so the count is read back from preferences
            // every time.
            Activity activity = launch();
            activity.onBackPressed();
            assertEquals(expected, prefs().getInt("appExitCount", -1));
            assertTrue(activity.isFinishing());
            assertEquals(ExitActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
