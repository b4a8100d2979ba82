/*
 * Robolectric tests for AppsStoreActivity's two rows of app tiles, new apps and hot apps. Each
 * test stores a JSON list in the app's shared preferences under store_ads_update, or stores
 * nothing to get the built-in list, and opens the screen through open. settle then drains the main
 * looper and the AsyncTask serial executor, so the filtering has finished before tiles lays out
 * one RecyclerView and reads each tile's title and label. install registers a package with the
 * shadow PackageManager, so the installed-app filter can be driven before opening or before a
 * resume.
 */
package com.scanlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.docs.idcamscanner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AppsStoreActivityTest {

    // new, trend-less, hot (padded, upper case), installed, new (lower case)
    static final String CACHED = "{\"list\":["
            + "{\"name\":\"Alpha\",\"pkg\":\"t.alpha\",\"logo_url\":\"http://127.0.0.1:1/a.png\",\"trend\":\"New\"},"
            + "{\"name\":\"Plain\",\"pkg\":\"t.plain\"},"
            + "{\"name\":\"Hotty\",\"pkg\":\"t.hot\",\"trend\":\" HOT \"},"
            + "{\"name\":\"Mine\",\"pkg\":\"t.mine\",\"trend\":\"New\"},"
            + "{\"name\":\"Echo\",\"pkg\":\"t.echo\",\"trend\":\"new\"}]}";

    /**
     * A PackageInfo with only packageName set is enough for the shadow PackageManager to report
     * that package as installed.
     */
    static void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Opens the screen as StartActivity's menu does, with the given cache, and waits for its filtering tasks. */
    static ActivityController<AppsStoreActivity> open(String cached) throws Exception {
        // The list is written with commit, which writes synchronously, so it is in place before
        // the activity reads it during setup; passing null writes nothing.
        Application app = RuntimeEnvironment.getApplication();
        if (cached != null) {
            app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
                    .putString("store_ads_update", cached).commit();
        }
        ActivityController<AppsStoreActivity> controller =
                Robolectric.buildActivity(AppsStoreActivity.class, new Intent(app, AppsStoreActivity.class)).setup();
        settle();
        return controller;
    }

    /** Runs the main looper, waits for every AsyncTask queued so far, and runs their results. */
    static void settle() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        // SERIAL_EXECUTOR runs tasks one at a time in submission order, so this runnable runs only
        // after every task queued before it has ended; the latch reports that moment, and the 30
        // second limit turns a stuck task into a failed assertion instead of a hang.
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(30, TimeUnit.SECONDS));
        // The second idle delivers the onPostExecute results that the finished tasks posted back
        // to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Title -> label text ("" when the label is hidden) of the laid-out tiles. */
    static Map<String, String> tiles(AppsStoreActivity activity, int recyclerId) {
        RecyclerView list = activity.findViewById(recyclerId);
        // Width is fixed at 1080 and height capped at 1920 so the list takes the height of its
        // rows; layout creates the tile views, without which getChildCount would be 0.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        // The tile checks assume a 3-column grid; this fails early if the layout manager's span
        // changes.
        assertEquals(3, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        Map<String, String> tiles = new HashMap<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View tile = list.getChildAt(i);
            // Every tile must show some logo drawable, whatever its logo_url holds.
            assertNotNull(((ImageView) tile.findViewById(R.id.iv_logo)).getDrawable());
            TextView label = tile.findViewById(R.id.tv_lblAd);
            // A hidden label maps to "", so the map tells a tile with no label from one showing
            // text; a second tile with the same title would overwrite the first.
            tiles.put(((TextView) tile.findViewById(R.id.tv_title)).getText().toString(),
                    label.getVisibility() == View.VISIBLE ? label.getText().toString() : "");
        }
        return tiles;
    }

    /**
     * With t.mine installed, CACHED splits as follows: Alpha "New" and Echo "new" go to the new
     * row, Hotty " HOT " to the hot row, while Plain (no trend) and Mine (installed) appear in
     * neither. So trend matching ignores case and padding, but the label shows the text as
     * written.
     */
    @Test
    public void cachedListFillsNewAndHotRowsWithoutInstalledOrTrendlessApps() throws Exception {
        install("t.mine");
        AppsStoreActivity activity = open(CACHED).get();

        Map<String, String> newRow = new HashMap<>();
        newRow.put("Alpha", "New");
        newRow.put("Echo", "new");
        assertEquals(newRow, tiles(activity, R.id.recycler_newApps));
        Map<String, String> hotRow = new HashMap<>();
        hotRow.put("Hotty", " HOT ");
        assertEquals(hotRow, tiles(activity, R.id.recycler_popularApps));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.card_newApps).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.card_popApps).getVisibility());
    }

    @Test
    public void trendLabelHidesOnceTheAppIsInstalled() throws Exception {
        // Installing after the rows are built and then pausing and resuming keeps Alpha in the new
        // row but hides its label, while Echo keeps its "new" label.
        ActivityController<AppsStoreActivity> controller = open(CACHED);
        install("t.alpha");
        controller.pause().resume();
        Map<String, String> newRow = tiles(controller.get(), R.id.recycler_newApps);
        assertEquals("", newRow.get("Alpha"));
        assertEquals("new", newRow.get("Echo"));
    }

    @Test
    public void filteringAgainAfterTheFetchLeavesTheShownRowUntilItEnds() throws Exception {
        install("t.mine");
        AppsStoreActivity activity = open(CACHED).get();
        // The adapter shown after the first filtering is kept, to check it is untouched while the
        // second filtering is still in flight.
        RecyclerView.Adapter<?> shown = ((RecyclerView) activity.findViewById(R.id.recycler_newApps)).getAdapter();
        install("t.alpha");
        activity.fetchRemoteConfig();
        // The latch below waits only for the filtering task; the main looper is not idled again,
        // so its result has not been delivered yet.
        shadowOf(Looper.getMainLooper()).idle(); // the fetch ends and filtering starts again
        CountDownLatch filtered = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(filtered::countDown);
        assertTrue(filtered.await(30, TimeUnit.SECONDS));
        // The old adapter still holds Alpha and Echo (2 items) even though t.alpha is now
        // installed; only after settle delivers the new result does the row drop Alpha.
        assertEquals(2, shown.getItemCount());
        settle();
        assertEquals(Collections.singleton("Echo"), tiles(activity, R.id.recycler_newApps).keySet());
    }

    @Test
    public void builtInListWhenNothingCachedAndEmptyRowHidesItsCard() throws Exception {
        // With nothing cached the built-in list gives 2 new tiles and 1 hot tile.
        AppsStoreActivity builtIn = open(null).get();
        assertEquals(2, tiles(builtIn, R.id.recycler_newApps).size());
        assertEquals(1, tiles(builtIn, R.id.recycler_popularApps).size());

        // A list with only a hot entry leaves the new row empty, which hides its whole card while
        // the hot card stays visible.
        AppsStoreActivity hotOnly = open("{\"list\":[{\"name\":\"H\",\"pkg\":\"t.h\",\"trend\":\"Hot\"}]}").get();
        assertEquals(View.GONE, hotOnly.findViewById(R.id.card_newApps).getVisibility());
        assertEquals(View.VISIBLE, hotOnly.findViewById(R.id.card_popApps).getVisibility());
    }

    @Test
    public void tileOpensStorePageAndBackCloses() throws Exception {
        AppsStoreActivity activity = open(CACHED).get();
        RecyclerView hot = activity.findViewById(R.id.recycler_popularApps);
        // The layout pass creates the tile views; the hot row holds only Hotty, so child 0 is the
        // t.hot tile.
        tiles(activity, R.id.recycler_popularApps);

        hot.getChildAt(0).findViewById(R.id.lnr_main).performClick();
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(Uri.parse("market://details?id=t.hot"), market.getData());

        // No store app: the web page of the package instead.
        Application app = RuntimeEnvironment.getApplication();
        // checkActivities(true) makes startActivity throw when no activity resolves an intent;
        // only this web intent is given a resolver, so the store link fails and the tile falls
        // back to the web page.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=t.hot"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "t.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        shadowOf(app).checkActivities(true);
        hot.getChildAt(0).findViewById(R.id.lnr_main).performClick();
        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());

        // The back icon finishes the activity directly.
        activity.findViewById(R.id.iv_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
