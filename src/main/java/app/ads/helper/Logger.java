/*
 * Wraps android.util.Log under one fixed tag, checks whether a network is connected, and shows
 * short toasts; its static methods share no state beyond that tag.
 */
package app.ads.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

/** The app's logging and small user-message helper. */
public final class Logger {

    private static final String TAG = "IDCamScanner";

    /** Logs that the calling method ran (its class and method name). */
    public static void logEvent() {
        // Index 0 of a new Throwable's stack trace is logEvent itself, so index 1 is the method
        // that called it.
        StackTraceElement caller = new Throwable().getStackTrace()[1];
        Log.d(TAG, caller.getClassName() + "." + caller.getMethodName());
    }

    public static void logScreen(Context context, String name) {
        Log.d(TAG, "screen " + name + " (" + context.getClass().getSimpleName() + ")");
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, so the null check must come
        // before isConnected.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
