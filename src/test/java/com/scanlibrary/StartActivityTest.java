/*
 * Robolectric tests of StartActivity's home screen: the folder list under StoragePaths.scanAppDir
 * in newest-first order, the no-data text when there are no folders, and the warning toast after a
 * denied permission. launch() starts the activity as the launcher would and idles the main looper.
 * deleteTree is also used by SubFolderActivityTest to clear its folders.
 */
package com.scanlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.docs.idcamscanner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import app.imagepick.StoragePaths;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    static Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() takes the activity through create, start and resume, and the idle then runs work
        // posted during start-up, such as loading the folder list.
        Activity activity = Robolectric.buildActivity(StartActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Deletes depth-first, children before their parent, because File.delete fails on a non-empty
     * directory. For a plain file or a missing path listFiles returns null, so the method just
     * deletes the file or does nothing.
     */
    public static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }

    @Test
    public void launcherListsFoldersNewestFirst() {
        File root = new File(StoragePaths.scanAppDir);
        // Clearing the root first leaves exactly the two folders made here for the list to show.
        deleteTree(root);
        File older = new File(root, "Older");
        File newer = new File(root, "Newer");
        assertTrue(older.mkdirs() && newer.mkdirs());
        // Only the order of the two times matters: newer gets the larger timestamp, so it must be
        // listed first.
        older.setLastModified(1_000_000L);
        newer.setLastModified(2_000_000L);

        Activity activity = launch();
        RecyclerView list = activity.findViewById(R.id.recycleFolders);
        // The RecyclerView creates its row views only when measured and laid out; without this
        // getChildCount stays 0. The 1080 by 1920 size fits both rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);

        assertEquals(View.GONE, activity.findViewById(R.id.tv_noData).getVisibility());
        assertEquals(2, list.getChildCount());
        assertEquals("Newer", ((TextView) list.getChildAt(0).findViewById(R.id.tv_folderName)).getText().toString());
        assertEquals("Older", ((TextView) list.getChildAt(1).findViewById(R.id.tv_folderName)).getText().toString());
        deleteTree(root);
    }

    @Test
    public void launcherShowsNoDataWithoutFolders() {
        deleteTree(new File(StoragePaths.scanAppDir));
        Activity activity = launch();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_noData).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.recycleFolders).getVisibility());
    }

    @Test
    public void deniedPermissionShowsTheWarning() {
        Activity activity = launch();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // A fresh int array is all zeros, which equals PERMISSION_GRANTED, so this first call
        // reports every permission granted and no toast may appear.
        int[] results = new int[asked.requestedPermissions.length];
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        assertNull(ShadowToast.getTextOfLatestToast());
        // Denying the second permission requires that at least two were requested; with fewer,
        // this index throws ArrayIndexOutOfBoundsException.
        results[1] = PackageManager.PERMISSION_DENIED;
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        assertEquals(activity.getString(R.string.permission_warning), ShadowToast.getTextOfLatestToast());
    }
}
