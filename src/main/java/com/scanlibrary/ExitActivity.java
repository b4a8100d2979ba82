/*
 * Shows a full-screen exit screen with a transparent status bar, logs through Logger, and closes
 * itself automatically 3000 ms after it is created.
 */
package com.scanlibrary;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import app.ads.helper.Logger;

import com.docs.idcamscanner.R;

public class ExitActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().setStatusBarColor(Color.TRANSPARENT);

        setContentView(R.layout.activity_exit);
        Logger.logEvent();
        // The Handler is created on the main thread, so finish runs there after the 3000 ms delay
        // even if nothing else happens on screen.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 3000L);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
