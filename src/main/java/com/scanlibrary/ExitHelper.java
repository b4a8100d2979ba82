package com.scanlibrary;

import android.content.Context;
import android.content.Intent;

/**
 * MainActivity is opened by screens that finish themselves (the home screen and a folder's
 * screen), so leaving it would leave the app. onExit opens the home screen again.
 */
public class ExitHelper {

    public static void onExit() {
        try {
            // The home screen keeps its static instance after it finishes; its application
            // context outlives it and can start the new home screen.
            if (StartActivity.instance == null)
                return;
            // The application context has no task of its own, so FLAG_ACTIVITY_NEW_TASK is
            // required.
            Context context = StartActivity.instance.getApplicationContext();
            Intent intent = new Intent(context, StartActivity.class);
            // CLEAR_TOP finishes the screens above an existing home screen in its task instead of
            // stacking another copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
