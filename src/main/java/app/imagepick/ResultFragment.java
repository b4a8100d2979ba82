/*
 * Shows the scanned page after an automatic enhancement, offers a strip of filters, and on save
 * stores the chosen result and finishes the activity. onCreateView reads and deletes the scanned
 * Uri into originalBitmap, measures the image container once, and runs ProcessTask, which sharpens
 * the image three times and brightens it into previewBitmap, then builds filterList and one
 * thumbnail per filter. A filter tap updates selectedFilterIndex and the preview; the save button
 * first shows an interstitial and, through adListener, reaches showResult, which renders the
 * selected filter at full size, stores it and returns its Uri as the activity result.
 */
package app.imagepick;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import android.provider.MediaStore;

import app.ads.helper.AdManager;
import app.core.common.base.internal.storage.BitmapUriSaver;
import app.imagepick.filter.FilterEffect;
import app.imagepick.filter.FilterListener;
import app.progress.UiHelper;

import com.docs.idcamscanner.R;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.scanlibrary.DoneShareActivity;
import com.scanlibrary.filters.ImageFilterView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class ResultFragment extends Fragment {

    /**
     * Chooses which interstitial kind is loaded and shown; read from the middleFullAds preference,
     * which each save flips so the two kinds take turns.
     */
    public boolean showFullAds = false;
    /**
     * Static, so once any instance sees an ad shown, later saves in the process skip the ad and go
     * straight to showResult; nothing in this class resets it.
     */
    public static boolean adShown;
    public boolean fromMultiScan = false;

    public Bitmap originalBitmap = null;
    /**
     * Starts as originalBitmap and is replaced by the enhanced image when ProcessTask finishes;
     * stays null when no image was loaded.
     */
    public Bitmap previewBitmap = null;

    /**
     * Size of imageContainer from its first layout pass, used for the result dialog's filter view;
     * 0 until that pass.
     */
    public int width = 0, height = 0;

    public List<Pair<String, FilterEffect>> filterList = new ArrayList<>();
    /**
     * Index into filterList. Index 1 is special: it shows previewBitmap with no effect instead of
     * MAGIC_SCAN on the original, and 1 is the default, so the enhanced image is chosen unless
     * another filter is tapped.
     */
    public int selectedFilterIndex = 1, previousFilterIndex = 1;

    public Bitmap scannedBitmap;

    public View rootView;
    public RelativeLayout imageContainer;
    public LinearLayout effectsLayout;
    public ImageFilterView filterView;
    public ImageView saveButton, closeButton;


    public AdManager adManager;
    public LayoutInflater inflater;

    public boolean scannedSourceSet = false;
    /**
     * Guard that lets showResult run only once even though both ad callbacks and the save button
     * call it.
     */
    public boolean resultShown = false;

    /**
     * Both callbacks end in showResult, so the save runs whether the interstitial is closed or
     * only shown; showResult saves only on its first call.
     */
    public AdManager.AdListener adListener = new AdManager.AdListener() {

        @Override
        public void onAdClosed(String tag) {
            showResult();
        }

        @Override
        public void onAdShown(String tag) {
            adShown = true;
            showResult();
        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.result_layout, null);

        try {

            adManager = new AdManager(getContext());
            showFullAds = adManager.prefs.getBoolean("middleFullAds", false);

            fromMultiScan = getArguments().getBoolean("isFromMultiScan");

            // The interstitial kind matching showFullAds is preloaded here; only the full one gets
            // adListener at load time.
            if (showFullAds) {
                AdManager.loadInterstitial(getContext(), getContext().getResources().getString(R.string.interstitial_id), adListener);
            } else {
                AdManager.loadFbInterstitial(getContext(), getContext().getResources().getString(R.string.fb_interstitial_id));

            }

            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "ResultFragment");
            firebaseAnalytics.logEvent("ResultFragment", bundle);

            imageContainer = rootView.findViewById(R.id.rl_image);
            effectsLayout = rootView.findViewById(R.id.lnr_effects);

            filterView = rootView.findViewById(R.id.imageFilterView);
            closeButton = rootView.findViewById(R.id.imgClose);
            saveButton = rootView.findViewById(R.id.imgSave);

            saveButton.setOnClickListener(new SaveClickListener());
            closeButton.setOnClickListener(new DoneClickListener());

            Bitmap loadedBitmap;
            try {
                Uri scannedUri = getArguments().getParcelable("scannedResult");
                try {
                    if (scannedUri != null) {
                        // The scanned image is read and then deleted from the content resolver, so
                        // it can be loaded only once; the bitmap lives on in scannedBitmap and
                        // originalBitmap.
                        scannedBitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), scannedUri);
                        getActivity().getContentResolver().delete(scannedUri, null, null);
                    }
                    loadedBitmap = scannedBitmap;
                } catch (IOException e) {
                    e.printStackTrace();
                    loadedBitmap = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                loadedBitmap = null;
            }

            originalBitmap = loadedBitmap;


            imageContainer.getViewTreeObserver().addOnGlobalLayoutListener(new SizeMeasureListener());

            // Starts the enhancement off the main thread; the filter list and thumbnails are built
            // only when it completes.
            new ProcessTask().execute("");

        } catch (Exception e) {
            e.printStackTrace();
        }


        return rootView;
    }


    /**
     * Unsharp masking: blurs src with a Gaussian of sigma 10, kernel size derived from sigma, and
     * computes 1.5·src − 0.5·blur with saturation to 0..255, so a pixel of 100 over a blurred 80
     * becomes 110. Returns a new ARGB_8888 bitmap, or null if OpenCV throws.
     */
    public Bitmap sharpenImage(Mat src, int times) {
        Bitmap bitmap = null;
        try {
            Mat tempMat = new Mat();
            Imgproc.GaussianBlur(src, tempMat, new Size(0, 0), 10);
            Core.addWeighted(src, 1.5, tempMat, -0.5, 0, tempMat);
            Core.addWeighted(tempMat, 1.5, tempMat, -0.5, 0, tempMat);
            bitmap = Bitmap.createBitmap(tempMat.cols(), tempMat.rows(), Bitmap.Config.ARGB_8888);
            Utils.matToBitmap(tempMat, bitmap);
            tempMat.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }


    /**
     * Copies bmp to a mutable ARGB_8888 bitmap and converts it to a four-channel Mat without
     * premultiplying alpha; a null bitmap or a failure yields an empty Mat.
     */
    public Mat toMat(Bitmap bmp, List points) {
        Mat resMat = new Mat();
        try {
            if (bmp != null) {
                Bitmap tempBmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
                Utils.bitmapToMat(tempBmp, resMat, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resMat;
    }

    /**
     * Shows the interstitial preloaded in onCreateView and flips the preference, so the next
     * result screen loads the other kind.
     */
    public class SaveClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            try {
                UiHelper.vibrate(getContext());
                if (adShown) {
                    showResult();

                } else {
                    if (showFullAds) {
                        AdManager.showInterstitial(getContext(), adListener, "done", "", "");
                        adManager.editor.putBoolean("middleFullAds", false);
                        adManager.editor.commit();
                    } else {
                        AdManager.showFbInterstitial(getContext(), adListener, "done", "", "");
                        adManager.editor.putBoolean("middleFullAds", true);
                        adManager.editor.commit();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs only once per fragment. Shows a progress indicator and a dialog holding a filter view
     * sized to the measured container, applies the selected filter, and when the filtered bitmap
     * is ready saves it, sets RESULT_OK with its Uri under scannedResult, opens DoneShareActivity
     * unless from multi-scan, and finishes the activity.
     */
    public void showResult() {
        if (resultShown) return;
        resultShown = true;
        try {
            synchronized (this) {
                try {
                    UiHelper.showProgress(getContext());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        try {
            final Dialog dialog = new Dialog(getContext());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.item_result_layout);

            LinearLayout container = dialog.findViewById(R.id.lnr_container);
            ImageFilterView viewFilter = dialog.findViewById(R.id.imageFilterView);
            viewFilter.setLayoutParams(new LinearLayout.LayoutParams(width, height));

            // Index 1 uses the enhanced preview with no effect; every other index applies its
            // filter to the unenhanced original.
            if (selectedFilterIndex == 1) {
                if (previewBitmap != null) {
                    viewFilter.setSourceBitmap(previewBitmap);
                    viewFilter.setFilterEffect(FilterEffect.NONE);

                }
            } else {
                viewFilter.setSourceBitmap(originalBitmap);
                viewFilter.setFilterEffect(filterList.get(selectedFilterIndex).second);
            }


            dialog.show();
            // The save happens in this callback, after the filter view has produced its bitmap.
            viewFilter.getFilteredBitmap(new FilterListener() {
                @Override
                public void onBitmapReady(Bitmap resBitmap) {

                    dialog.dismiss();

                    try {
                        Intent data = new Intent();

                        Uri savedUri = BitmapUriSaver.saveBitmap(getActivity(), resBitmap);
                        data.putExtra("scannedResult", savedUri);

                        getActivity().setResult(Activity.RESULT_OK, data);

                        synchronized (ResultFragment.this) {
                            try {
                                UiHelper.dismissProgress();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // A multi-scan caller gets the Uri only through the activity result;
                        // otherwise the share screen is also opened before this activity finishes.
                        if (!fromMultiScan) {
                            Intent shareintent = new Intent(getActivity(), DoneShareActivity.class);
                            shareintent.putExtra("scannedResult", savedUri);
                            getActivity().startActivity(shareintent);


                        }
                        getActivity().finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Thumbnail tap handler for one filter position; index is both the filterList position and the
     * child position in effectsLayout, since addFilterView adds children in list order.
     */
    private class FilterClickListener implements View.OnClickListener {
        int index = 0;

        public FilterClickListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            try {
                UiHelper.vibrate(getContext());
                if (!UiHelper.isDoubleClick()) {
                    // Tapping the already selected filter does nothing.
                    if (selectedFilterIndex != index) {
                        if (index == 1) {
                            if (previewBitmap != null) {
                                filterView.setSourceBitmap(previewBitmap);
                                // Position 1 shows previewBitmap with the effect at position 0,
                                // NONE, matching addFilterView and showResult.
                                filterView.setFilterEffect(filterList.get(0).second);
                            }
                        } else {
                            filterView.setSourceBitmap(originalBitmap);
                            filterView.setFilterEffect(filterList.get(index).second);
                        }
                        filterView.invalidate();

                        selectedFilterIndex = index;

                        // Hides every border, then shows the selected one, so exactly one
                        // thumbnail is marked.
                        for (int i = 0; i < filterList.size(); i++)
                            effectsLayout.getChildAt(i).findViewById(R.id.iv_border).setVisibility(View.GONE);

                        View mainView = effectsLayout.getChildAt(selectedFilterIndex);
                        mainView.findViewById(R.id.iv_border).setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Finishes the activity without saving an image.
     */
    private class DoneClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            getActivity().finish();
        }
    }

    /**
     * Removes itself on the first layout callback so width and height are captured once; the
     * branch picks the removal method available on the running API level.
     */
    private class SizeMeasureListener implements ViewTreeObserver.OnGlobalLayoutListener {
        @Override
        public void onGlobalLayout() {
            try {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    imageContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    imageContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                width = imageContainer.getWidth();
                height = imageContainer.getHeight();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Enhances originalBitmap off the main thread: three sharpening passes, each going from Bitmap
     * to Mat and back, then a brightness lift, with a progress indicator shown around the work.
     */
    public class ProcessTask extends AsyncTask<String, String, Object> {
        @Override
        protected void onPreExecute() {
            UiHelper.showProgress(getContext());
        }

        @Override
        protected Object doInBackground(String... params) {
            Bitmap resultBitmap = null;
            try {

                if (originalBitmap != null) {
                    // Set before processing so onPostExecute can tell a loaded image from a
                    // missing one; it is replaced only if the enhancement succeeds.
                    previewBitmap = originalBitmap;


                    Mat matOrg = toMat(originalBitmap, null);

                    Bitmap bitmap1 = sharpenImage(matOrg, 0);
                    matOrg.release();

                    Mat matOrg2 = toMat(bitmap1, null);
                    Bitmap bitmap2 = sharpenImage(matOrg2, 0);
                    matOrg2.release();


                    Mat matOrg3 = toMat(bitmap2, null);
                    Bitmap bitmap3 = sharpenImage(matOrg3, 0);
                    matOrg3.release();

                    Mat dst = toMat(bitmap3, null);

                    final double brightness = 60;
                    final double hCoeff = 1;

                    try {
                        // With rtype -1 the type is kept and each channel becomes 1·v + 60 with
                        // saturation, so 100 becomes 160 and 220 becomes 255; alpha already at 255
                        // stays 255.
                        dst.convertTo(dst, -1, hCoeff, brightness);
                        resultBitmap = Bitmap.createBitmap(dst.cols(), dst.rows(), Bitmap.Config.ARGB_8888);
                        Utils.matToBitmap(dst, resultBitmap);
                        dst.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } catch (Throwable e) {
                e.printStackTrace();
            }

            return resultBitmap;
        }

        @Override
        protected void onPostExecute(Object o) {
            Bitmap resultBitmap = (Bitmap) o;

            UiHelper.dismissProgress();

            // With no source image nothing is set on the preview, but the filter strip is still
            // built.
            if (previewBitmap != null) {
                if (resultBitmap != null) previewBitmap = resultBitmap;
                filterView.setSourceBitmap(previewBitmap);
                filterView.setFilterEffect(FilterEffect.NONE);

            }
            // loadFilters appends to filterList and addFilterView builds one thumbnail per entry,
            // so the list must be filled first.
            loadFilters();
            addFilterView();

        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Empties the bundle after the superclass call, so nothing written for this fragment
        // survives recreation.
        outState.clear();
    }

    /**
     * Appends eleven entries whose positions matter: index 0 is NONE and index 1 is treated as the
     * enhanced preview elsewhere. The string half of each pair is empty; labels come from the
     * effect name.
     */
    private void loadFilters() {
        try {
            filterList.add(new Pair<String, FilterEffect>("", FilterEffect.NONE));
            filterList.add(new Pair<String, FilterEffect>("", FilterEffect.MAGIC_SCAN));
            filterList.add(new Pair<String, FilterEffect>("", FilterEffect.AUTO_FIX));

            filterList.add(new Pair<String, FilterEffect>("", FilterEffect.BRIGHTNESS));
            filterList.add(new Pair<String, FilterEffect>("", FilterEffect.LIGHTEN));
            filterList.add(new Pair<String, FilterEffect>("", FilterEffect.BLACK_WHITE));

            filterList.add(new Pair<String, FilterEffect>("", FilterEffect.POSTERIZE));
            filterList.add(new Pair<String, FilterEffect>("", FilterEffect.SATURATE));
            filterList.add(new Pair<String, FilterEffect>("", FilterEffect.SHARPEN));

            filterList.add(new Pair<String, FilterEffect>("", FilterEffect.GRAY_SCALE));
            filterList.add(new Pair<String, FilterEffect>("", FilterEffect.NEGATIVE));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addFilterView() {
        try {
            // Clearing first keeps effectsLayout child positions equal to filterList positions.
            effectsLayout.removeAllViews();
            inflater = getActivity().getLayoutInflater();

            for (int i = 0; i < filterList.size(); i++) {

                View mainView = inflater.inflate(R.layout.row_filter_view, effectsLayout, false);
                RelativeLayout rl_main = mainView.findViewById(R.id.rl_main);
                ImageView iv_border = mainView.findViewById(R.id.iv_border);
                ImageFilterView imgFilter = mainView.findViewById(R.id.imageFilterView);
                TextView txtName = mainView.findViewById(R.id.txtFilterName);

                if (i == 1) {
                    if (previewBitmap != null) {
                        imgFilter.setSourceBitmap(previewBitmap);
                        imgFilter.setFilterEffect(filterList.get(0).second);
                    }
                } else {
                    imgFilter.setSourceBitmap(originalBitmap);
                    imgFilter.setFilterEffect(filterList.get(i).second);
                }
                if (selectedFilterIndex == i)
                    iv_border.setVisibility(View.VISIBLE);
                else
                    iv_border.setVisibility(View.GONE);


                // Labels come from the enum name with underscores as spaces, so BLACK_WHITE shows
                // as BLACK WHITE.
                String name = filterList.get(i).second.name().replace("_", " ");

                txtName.setText(name);

                rl_main.setOnClickListener(new FilterClickListener(i));
                effectsLayout.addView(mainView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
