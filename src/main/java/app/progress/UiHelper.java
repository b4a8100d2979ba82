/*
 * Static helpers with two pieces of process-wide state: the time of the last tap checked by
 * isDoubleClick, and the single progress dialog shared by every screen, which showProgress
 * replaces and dismissProgress clears.
 */
package app.progress;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

/** Small UI helpers shared by the screens. */
public final class UiHelper {

    /** Taps closer together than this count as one double click. */
    private static final long DOUBLE_CLICK_MS = 500;
    /**
     * Starting one interval in the past makes the very first call return false, since
     * elapsedRealtime is never negative.
     */
    private static long lastClickTime = -DOUBLE_CLICK_MS;
    private static ProgressDialog progressDialog;

    /** True when called again within {@link #DOUBLE_CLICK_MS} of the previous call. */
    public static boolean isDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        // Taps at 1000 ms and 1300 ms differ by 300, under 500, so the second returns true; each
        // call also restarts the interval.
        boolean doubleClick = now - lastClickTime < DOUBLE_CLICK_MS;
        lastClickTime = now;
        return doubleClick;
    }

    /**
     * Vibrates for 30 ms.
     */
    public static void vibrate(Context context) {
        ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(30);
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            // Without a focused view, the window's decor view still supplies a token for the
            // window.
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void toggleKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    public static void showProgress(Context context) {
        // Closes any dialog left open by an earlier call, so only one exists at a time.
        dismissProgress();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so a dismissed dialog is never reused.
        progressDialog = null;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // A missing package throws NameNotFoundException, which means "not installed".
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
