/*
 * Shows two grids of promoted apps the user has not installed, one for entries whose trend is
 * "new" and one for "hot". loadAds parses JSON cached in AdManager's preferences, or a built-in
 * list when nothing is cached, into allAds and starts LoadAdsTask. That task filters by install
 * state off the main thread, then swaps in fresh lists and adapters. fetchRemoteConfig runs
 * alongside: a successful fetch caches the new JSON and reloads, and a failed one reruns the task.
 * onResume refreshes installed packages and redraws both grids so tile labels follow installs.
 */
package com.scanlibrary;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import com.docs.idcamscanner.R;
import com.google.gson.Gson;
import app.ads.helper.AdManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.imagepick.AdClickListener;
import app.progress.UiHelper;
import com.makeramen.roundedimageview.RoundedImageView;
import com.minetia.model.CustomAds;
import com.minetia.model.CustomAdsList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class AppsStoreActivity extends AppCompatActivity {

    /**
     * Defaults handed to remote config. store_ads_update maps to "", so getString returns "" until
     * a value has been fetched and activated, and loadAds then falls back to its built-in list.
     */
    public HashMap<String, Object> remoteDefaults;
    /**
     * Value of store_ads_update read just before each fetch starts, so it comes from the defaults
     * or from an earlier activation.
     */
    public String remoteAdsJson = "";
    public FirebaseRemoteConfig remoteConfig;
    public ImageView backButton;
    public AdManager adManager;

    public CardView newAppsCard, popularAppsCard;
    public RecyclerView newAppsRecycler, popularAppsRecycler;

    /**
     * Whole parsed list, replaced on each loadAds and copied by each LoadAdsTask when that task is
     * created.
     */
    public ArrayList<CustomAds> allAds = new ArrayList<>();
    /**
     * These three are replaced by LoadAdsTask.onPostExecute rather than filled in place, so a
     * reference taken before a run keeps the old contents.
     */
    public ArrayList<CustomAds> notInstalledAds = new ArrayList<>();
    public ArrayList<CustomAds> newAds = new ArrayList<>();
    public ArrayList<CustomAds> hotAds = new ArrayList<>();
    /**
     * Installed package names from AdManager, read on create and on each resume; AdsAdapter checks
     * it to decide whether a tile shows its trend label. It is final and refilled in place, so
     * adapters always read the current list object.
     */
    public final ArrayList<String> installedPackages = new ArrayList<>();

    /**
     * Runs before onCreate, so remoteConfig is ready when fetchRemoteConfig uses it.
     */
    public AppsStoreActivity() {
        remoteConfig = FirebaseRemoteConfig.getInstance();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_store);

        // One try covers every step in order: views first, then AdManager, whose preferences
        // loadAds reads, then the cached list, then the network fetch. A failure in any step skips
        // the steps after it.
        try {
            initViews();
            adManager = new AdManager(this);
            installedPackages.clear();
            installedPackages.addAll(adManager.getInstalledPackages());
            loadAds();
            fetchRemoteConfig();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Parses the cached JSON into allAds and starts a LoadAdsTask; runs on create and again after
     * each successful fetch. If parsing yields null or no list key, no task starts and the rows
     * stay as they are; malformed JSON throws inside Gson and is caught here.
     */
    public void loadAds() {
        try {
            // Written by updateRemoteConfig. An empty or blank value, as on a first run or when
            // remote config holds "", selects the built-in list below.
            String json = adManager.prefs.getString("store_ads_update", "");
            if (json == null || json.trim().isEmpty()) {
                json = "{\n" +

                        "  \"sort_type\": \"desc\",\n" +
                        "  \"list\": [\n" +
                        "    {\n" +
                        "      \"id\": 1,\n" +
                        "      \"name\": \"Movie Creator\",\n" +
                        "      \"pkg\": \"com.example.moviecreator\",\n" +
                        "      \"logo_url\": \"https://images.example/logo1.png\",\n" +
                        "      \"trend\": \"New\"\n" +
                        "    },\n" +
                        "    {\n" +
                        "      \"id\": 2,\n" +
                        "      \"name\": \"Learn to Draw\",\n" +
                        "      \"pkg\": \"com.example.drawing\",\n" +
                        "      \"logo_url\": \"https://images.example/logo2.png\",\n" +
                        "      \"trend\": \"New\"\n" +
                        "    },\n" +
                        "    {\n" +
                        "      \"id\": 3,\n" +
                        "      \"name\": \"Brain Test\",\n" +
                        "      \"pkg\": \"com.example.quiz\",\n" +
                        "      \"logo_url\": \"https://images.example/logo3.png\",\n" +
                        "      \"trend\": \"Hot\"\n" +
                        "    }\n" +
                        "  ]\n" +
                        "}";
            }
            CustomAdsList list = (new Gson()).fromJson(json, CustomAdsList.class);

            if (list != null) {
                // allAds is cleared only after a list has parsed, so JSON without a list key keeps
                // the previous entries.
                if (list.getCustomAdsList() != null) {
                    allAds.clear();
                    allAds.addAll(list.getCustomAdsList());
                    new LoadAdsTask().execute();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Splits allAds into apps that are not installed, then into "new" and "hot" groups. Both run
     * in doInBackground on the task's own lists, which onPostExecute hands to the activity.
     */
    public final class LoadAdsTask extends AsyncTask<Void, Void, String> {
        // Made on the main thread with the task: a copy of allAds and new lists, under the
        // activity's names, so a run never changes the lists the shown rows read.
        final ArrayList<CustomAds> allAds = new ArrayList<>(AppsStoreActivity.this.allAds);
        final ArrayList<CustomAds> notInstalledAds = new ArrayList<>(), newAds = new ArrayList<>(), hotAds = new ArrayList<>();

        @Override
        public String doInBackground(Void... params) {

            try {


                // The task can start more than once: once from loadAds and again after a fetch.
                // Each run has its own lists (above).
                notInstalledAds.clear();
                newAds.clear();
                hotAds.clear();

                // First pass keeps, in their original order, the entries whose package UiHelper
                // reports as not installed.
                for (int i = 0; i < allAds.size(); i++) {
                    if (!UiHelper.isPackageInstalled(AppsStoreActivity.this, allAds.get(i).getPkg())) {
                        notInstalledAds.add(allAds.get(i));
                    }
                }

                for (int i = 0; i < notInstalledAds.size(); i++) {
                    // Matching ignores case and outer whitespace, so " HOT " counts as hot. An
                    // entry with a null trend goes in neither row (it must not throw and end the
                    // whole loop).
                    if (notInstalledAds.get(i).getTrend() == null) continue;
                    // Any trend other than new or hot, such as "Top" or "", also lands in neither
                    // row.
                    if (notInstalledAds.get(i).getTrend().trim().equalsIgnoreCase("new")) {
                        if (!UiHelper.isPackageInstalled(AppsStoreActivity.this, notInstalledAds.get(i).getPkg())) {
                            newAds.add(notInstalledAds.get(i));
                        }
                    } else if (notInstalledAds.get(i).getTrend().trim().equalsIgnoreCase("hot")) {
                        if (!UiHelper.isPackageInstalled(AppsStoreActivity.this, notInstalledAds.get(i).getPkg())) {
                            hotAds.add(notInstalledAds.get(i));
                        }
                    }
                }

                // Each row gets a second install check just before hand-off. remove takes the
                // object, and CustomAds does not override equals, so the very entry checked is the
                // one removed.
                for (int i = 0; i < newAds.size(); i++) {
                    if (UiHelper.isPackageInstalled(AppsStoreActivity.this, newAds.get(i).getPkg())) {
                        newAds.remove(newAds.get(i));
                    }
                }

                for (int i = 0; i < hotAds.size(); i++) {
                    if (UiHelper.isPackageInstalled(AppsStoreActivity.this, hotAds.get(i).getPkg())) {
                        hotAds.remove(hotAds.get(i));
                    }
                }
            } catch (Exception e) {
                // A failure ends the run with whatever the lists hold so far, and onPostExecute
                // still shows that.
                e.printStackTrace();
            }


            // onPostExecute ignores this result.
            return "";
        }

        @Override
        public void onPostExecute(String result) {
            try {
                // Runs on the main thread. Each run reshuffles, so tile order changes on every
                // load, including the second run after a fetch.
                Collections.shuffle(newAds, new Random());
                Collections.shuffle(hotAds, new Random());
                // Fields are swapped before the rows are built because showNewAppsRow and
                // showPopularAppsRow read the activity's fields, not the task's.
                AppsStoreActivity.this.notInstalledAds = notInstalledAds;
                AppsStoreActivity.this.newAds = newAds;
                AppsStoreActivity.this.hotAds = hotAds;


                showNewAppsRow(AppsStoreActivity.this);
                showPopularAppsRow(AppsStoreActivity.this);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Static helper that takes the activity: binds newAds to a three-column grid through a new
     * adapter, or hides the card when the list is null or empty.
     */
    public static void showNewAppsRow(AppsStoreActivity activity) {
        try {
            if (activity.newAds != null && activity.newAds.size() > 0) {
                activity.newAppsRecycler.setLayoutManager(new GridLayoutManager(activity, 3));
                AdsAdapter newAppsAdapter = activity.new AdsAdapter(activity,
                        activity.newAds);
                activity.newAppsRecycler.setAdapter(newAppsAdapter);

                activity.newAppsCard.setVisibility(View.VISIBLE);
            } else {
                activity.newAppsCard.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as showNewAppsRow, for hotAds and the popular card.
     */
    public static void showPopularAppsRow(AppsStoreActivity activity) {
        try {
            if (activity.hotAds != null && activity.hotAds.size() > 0) {
                activity.popularAppsRecycler.setLayoutManager(new GridLayoutManager(activity, 3));
                AdsAdapter popularAppsAdapter = activity.new AdsAdapter(activity,
                        activity.hotAds);
                activity.popularAppsRecycler.setAdapter(popularAppsAdapter);

                activity.popularAppsCard.setVisibility(View.VISIBLE);
            } else {
                activity.popularAppsCard.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds one tile per entry. It keeps the list passed in, not a copy; every LoadAdsTask run
     * fills new lists and sets new adapters over them.
     */
    public class AdsAdapter extends RecyclerView.Adapter<AdsAdapter.AdViewHolder> {
        /**
         * Non-null here, because both show methods pass a list they have just checked as
         * non-empty.
         */
        public ArrayList<CustomAds> ads;
        public long stableIdBase = 0;
        /**
         * The activity passes itself; Glide loads logos through it.
         */
        public Context context;

        /**
         * Provides a reference to the views for each data item.
         * Complex data labels may need more than one view per item, and
         * you provide access to all the views corresponding to an item in
         * a data set by providing them as a field in a ViewHolder object.
         */
        public class AdViewHolder extends RecyclerView.ViewHolder {

            public LinearLayout container;
            public RoundedImageView logoView;
            public TextView titleView, adLabelView;

            public AdViewHolder(View view) {
                super(view);

                container = view.findViewById(R.id.lnr_main);
                logoView = view.findViewById(R.id.iv_logo);
                titleView = view.findViewById(R.id.tv_title);
                adLabelView = view.findViewById(R.id.tv_lblAd);
            }
        }

        /**
         * Initialize the data set of the Adapter
         */
        public AdsAdapter(Context context, ArrayList<CustomAds> ads) {
            this.context = context;
            this.ads = ads;
        }

        // Create new views (invoked by the layout manager)
        @Override
        public AdsAdapter.AdViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_apps_layout, viewGroup, false);
            return new AdsAdapter.AdViewHolder(v);
        }

        /**
         * Replace the contents of a view (invoked by the layout manager)
         */
        @Override
        public void onBindViewHolder(AdViewHolder viewHolder, int position) {
            try {
                final CustomAds ad = this.ads.get(position);

                // A null entry, such as a null item in the JSON array, returns before anything is
                // set, so the recycled view keeps what it last showed.
                if (ad == null) {
                    return;
                }
                try {

                    // The concatenation turns a null name into the text "null".
                    viewHolder.titleView.setText("" + ad.getName());
                    // ic_logo_mp shows in the tile until Glide has loaded the logo.
                    Glide.with(context).load(ad.getLogo_url()).apply(new RequestOptions()).placeholder(R.drawable.ic_logo_mp).into(viewHolder.logoView);

                    // The label shows the trend text when trend is non-blank and the package is
                    // missing from installedPackages, or that list is empty; otherwise it is
                    // hidden. Example: for a "Hot" app installed after the task ran, the label
                    // disappears after the onResume refresh, but the tile stays.
                    if (ad.getTrend() != null && !ad.getTrend().trim().isEmpty()) {
                        if (installedPackages == null || installedPackages.size() <= 0 || !installedPackages.contains(ad.getPkg())) {
                            viewHolder.adLabelView.setVisibility(View.VISIBLE);
                            viewHolder.adLabelView.setText("" + ad.getTrend());
                        } else {
                            viewHolder.adLabelView.setVisibility(View.GONE);
                        }
                    } else {
                        viewHolder.adLabelView.setVisibility(View.GONE);
                    }

                    // A new listener on each bind, holding this adapter and the bound entry.
                    viewHolder.container.setOnClickListener(new AdClickListener(this, ad));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            return ads.size();
        }
    }

    /**
     * Registers defaults and settings, then starts a fetch whose listener runs on the main thread.
     * That matters because both outcomes start an AsyncTask, and execute must be called from the
     * main thread.
     */
    public final void fetchRemoteConfig() {
        try {

            remoteDefaults = new HashMap<>();
            remoteDefaults.put("store_ads_update", "");
            remoteConfig.setDefaultsAsync(remoteDefaults);

            long minimumFetchInterval = TimeUnit.HOURS.toSeconds(12); // the SDK's default minimum fetch interval
            // Settings go to the config through its own settings call (fetch timeout and minimum
            // interval).
            remoteConfig.setConfigSettingsAsync(new FirebaseRemoteConfigSettings.Builder().setFetchTimeoutInSeconds(60L)
                        .setMinimumFetchIntervalInSeconds(minimumFetchInterval).build());
            remoteAdsJson = remoteConfig.getString("store_ads_update");

            // Success activates the fetched values and hands off to updateRemoteConfig. Failure
            // reruns LoadAdsTask on the current allAds, which reshuffles and rebinds the rows with
            // no new data.
            remoteConfig.fetch().addOnCompleteListener(TaskExecutors.MAIN_THREAD, new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    if (task.isSuccessful()) {
                        remoteConfig.activate();
                        updateRemoteConfig();
                    } else {
                        new LoadAdsTask().execute();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the remote string into the preference that loadAds reads, using commit, which writes
     * synchronously, and then reloads. An empty remote value is saved as it is, and loadAds then
     * shows the built-in list.
     */
    private void updateRemoteConfig() {
        try {
            String json = remoteConfig.getString("store_ads_update");

            if (adManager != null) {
                adManager.editor.putString("store_ads_update", json);
                adManager.editor.commit();
            }

            loadAds();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Also runs right after onCreate. Refilling the list in place and notifying both
            // adapters re-evaluates every tile's label; LoadAdsTask does not run again, so a newly
            // installed app keeps its tile until the next load.
            installedPackages.clear();
            installedPackages.addAll(adManager.getInstalledPackages());

            if (newAppsRecycler != null) {
                if (newAppsRecycler.getAdapter() != null) {
                    newAppsRecycler.getAdapter().notifyDataSetChanged();
                }
            }

            if (popularAppsRecycler != null) {
                if (popularAppsRecycler.getAdapter() != null) {
                    popularAppsRecycler.getAdapter().notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * findViewById returns null for an id missing from the layout. A null back button throws on
     * the listener call, which is caught, and the button is left without a click handler.
     */
    public final void initViews() {
        try {
            backButton = findViewById(R.id.iv_back);
            newAppsRecycler = findViewById(R.id.recycler_newApps);
            popularAppsRecycler = findViewById(R.id.recycler_popularApps);
            newAppsCard = findViewById(R.id.card_newApps);
            popularAppsCard = findViewById(R.id.card_popApps);

            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
