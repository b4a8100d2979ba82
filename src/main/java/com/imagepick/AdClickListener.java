package com.imagepick;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.minetia.model.CustomAds;
import com.scanlibrary.AppsStoreActivity;

/**
 * A tile of the app store: opens the store page of the tile's package, the way the home screen's
 * rate-us menu item opens the app's own page (market: first, the web page when no store app handles it).
 */
public class AdClickListener implements View.OnClickListener {

    public final AppsStoreActivity.AdsAdapter adapter;
    public final CustomAds ad;

    public AdClickListener(AppsStoreActivity.AdsAdapter adapter, CustomAds ad) {
        this.adapter = adapter;
        this.ad = ad;
    }

    @Override
    public void onClick(View view) {
        try {
            Context context = adapter.context;
            String packageName = ad.getPkg();
            try {
                // The market: link needs a store app. Without one, ActivityNotFoundException sends
                // the user to the web page instead.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
            } catch (ActivityNotFoundException anfe) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
            }
        } catch (Exception e) {
            // Anything else, such as no app for the web link either, is only logged.
            e.printStackTrace();
        }
    }
}
