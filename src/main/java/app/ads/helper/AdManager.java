package app.ads.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's one ad helper. Stand-in: no ad network (AdMob, Facebook Audience Network) is built here, so
 * loads keep nothing and every show reports the ad closed at once, letting the flow behind the ad go on.
 * The preferences, the installed-package list and the exit-ad rule are the app's own and real.
 */
public class AdManager {

    public SharedPreferences prefs;
    public SharedPreferences.Editor editor;
    public final Context context;

    /**
     * Every callback defaults to doing nothing, so a listener overrides only those it needs.
     */
    public interface AdListener {
        default void onAdShown(String tag) {
        }

        default void onAdClosed(String tag) {
        }

        default void onAdFailed(String tag) {
        }
    }

    public AdManager(Context context) {
        this.context = context;
        // The preferences file is named after the package and opened in private mode.
        // isExitAdEnabled reads the stored exit count from here.
        prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public List<String> getInstalledPackages() {
        List<String> names = new ArrayList<>();
        // Flags 0 fetch no extra package details, since only the package names are kept.
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            names.add(info.packageName);
        }
        return names;
    }

    /** The exit ad shows once the stored exit count has reached {@link AdSettings#exitCountLimit}. */
    public static boolean isExitAdEnabled(Context context) {
        // A missing count reads as 1. With exitCountLimit at 3, this stays false until a count of
        // 3 or more has been stored.
        return new AdManager(context).prefs.getInt("appExitCount", 1) >= AdSettings.exitCountLimit;
    }

    public static void loadInterstitial(Context context, String id, AdListener listener) {
    }

    public static void loadFbInterstitial(Context context, String id) {
    }

    public static void loadBanner(Context context, ViewGroup container, String id, String a, String b) {
    }

    public static void loadNativeBanner(Context context, View nativeAdLayout, View adView, String id, String a, String b) {
    }

    /**
     * Reports the ad closed at once with the caller's tag, so whatever waits on onAdClosed goes
     * on. The listener must not be null.
     */
    public static void showInterstitial(Context context, AdListener listener, String tag, String a, String b) {
        listener.onAdClosed(tag);
    }

    public static void showFbInterstitial(Context context, AdListener listener, String tag, String a, String b) {
        listener.onAdClosed(tag);
    }

    public static void showExitAd(Context context, AdListener listener, String a, String b) {
        // Always reports the fixed tag "exitApp", whatever the caller passes.
        listener.onAdClosed("exitApp");
    }
}
