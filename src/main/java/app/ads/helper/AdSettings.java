package app.ads.helper;

/** Ad settings of the app. */
public final class AdSettings {
    /** Number of app exits after which the exit ad is shown. */
    public static int exitCountLimit = 3;
}
