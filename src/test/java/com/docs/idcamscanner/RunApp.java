/*
 * Runs the app's launcher screen under Robolectric as a standalone program and reports what it
 * shows. main runs this class through JUnitCore on a separate thread, waits for it, prints any
 * failure traces and turns the result into the process exit code. The single test grants the
 * manifest's requested permissions, turns on the camera and flash features, and builds the
 * launcher activity from the package's own launch intent. It then lays the window out at
 * 1080x1920, saves it as a PNG and walks the view tree with printTexts, reporting a showing dialog
 * last.
 */
package com.docs.idcamscanner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

/**
 * Starts the app as a program: the manifest's launcher activity under Robolectric (the host here), with the
 * host's part only (the manifest's permissions granted, a device with camera and flash). Idles the main looper,
 * writes the window to the PNG file named by -Dapp.screen and prints the texts on screen.
 * Run with: mvn -q test-compile exec:exec
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    /**
     * The one-element array carries the Result out of the lambda, which cannot assign to a local
     * variable; join makes main wait until the tests have run before reading it.
     */
    public static void main(String[] args) throws Exception {
        Result[] result = new Result[1];
        Thread thread = new Thread(() -> result[0] = JUnitCore.runClasses(RunApp.class));
        thread.setDaemon(true);
        thread.start();
        thread.join();
        result[0].getFailures().forEach(f -> System.err.println(f.getTrace()));
        // The exit code is 0 only when every test passed and 1 otherwise, so a calling script can
        // tell a failed start.
        System.exit(result[0].wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        // requestedPermissions is null when the manifest asks for no permissions, so the grant is
        // skipped in that case.
        if (info.requestedPermissions != null) {
            shadowOf(app).grantPermissions(info.requestedPermissions);
        }
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launch intent's component names the launcher activity; its class is loaded by name
        // and checked to be an Activity, and launch is null if the package has no launcher.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // setup() runs create, start and resume; idling then runs whatever those callbacks posted
        // to the main looper, so the screen drawn below is the settled one.
        shadowOf(Looper.getMainLooper()).idle();

        View root = activity.getWindow().getDecorView();
        // EXACTLY specs force the decor view to the whole 1080x1920 frame, matching the bitmap
        // size, so the drawing fills it.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Without -Dapp.screen the PNG goes to app-screen.png in the working directory.
        String path = System.getProperty("app.screen", "app-screen.png");
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + launcher.getName() + "; screen written to " + path);
        printTexts(root);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog on top:");
            printTexts(dialog.getWindow().getDecorView());
        }
    }

    /**
     * Depth-first walk: a view that is not VISIBLE is skipped with its whole subtree, so hidden
     * labels are never printed, and empty TextViews are skipped as well.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
