/*
 * Shows an image in a cropping view and lets the user rotate, flip, crop or close it. onCreateView
 * wires the buttons and posts a CropLoadTask onto the layout, which fills currentBitmap from the
 * arguments and displays it through showBitmap. Rotate and flip taps replace currentBitmap with a
 * transformed copy, so each edit builds on the previous one. The save button crops through
 * cropImage and hands the result to a new CropCallback. The host activity must implement IScanner,
 * checked in onAttach, and a Uri argument is deleted from the content resolver in onDestroy.
 */
package app.imagepick;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.progress.UiHelper;

import com.docs.idcamscanner.R;
import com.scanlibrary.cropper.CropImageView;

public class CropFragment extends Fragment implements View.OnClickListener {
    /**
     * Set by CropLoadTask from the isFromMultiScan argument and read in onDestroy to decide
     * whether the source Uri is kept.
     */
    public boolean fromMultiScan = false;
    /**
     * Current image after any rotations and flips; null until CropLoadTask loads it, and while
     * null every transform tap returns without effect.
     */
    public Bitmap currentBitmap;

    public View rootView;
    public RelativeLayout mainLayout;
    public ImageView saveButton, closeButton;
    public TextView leftButton, rightButton, flipHoriButton, flipVertButton;

    public IScanner scannerActivity;
    public CropImageView cropView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        rootView = inflater.inflate(R.layout.scan_fragment_layout, null);

        try {


            cropView = rootView.findViewById(R.id.crop_image_view);


            saveButton = rootView.findViewById(R.id.imgSave);
            closeButton = rootView.findViewById(R.id.imgClose);

            leftButton = rootView.findViewById(R.id.imgLeft);
            rightButton = rootView.findViewById(R.id.imgRight);
            flipHoriButton = rootView.findViewById(R.id.imgFlipHori);
            flipVertButton = rootView.findViewById(R.id.imgFlipVerti);

            saveButton.setOnClickListener(new CropClickListener());

            leftButton.setOnClickListener(this);
            rightButton.setOnClickListener(this);
            flipHoriButton.setOnClickListener(this);
            flipVertButton.setOnClickListener(this);
            closeButton.setOnClickListener(this);


            mainLayout = rootView.findViewById(R.id.rl_main);

            // Posting defers argument loading until the message queue reaches it, instead of
            // running it inside onCreateView.
            mainLayout.post(new CropLoadTask(this));

        } catch (Exception e) {
            e.printStackTrace();
        }

        return rootView;
    }

    /**
     * Returns early on null; otherwise sets the bitmap on cropView through runOnUiThread, so
     * CropLoadTask or any other thread may call it.
     */
    public final void showBitmap(final Bitmap bitmap) {
        try {


            if (bitmap == null)
                return;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mainLayout.getWidth(), mainLayout.getHeight());
                        params.addRule(RelativeLayout.CENTER_IN_PARENT);
                        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        params.addRule(RelativeLayout.CENTER_VERTICAL);

                        if (bitmap != null) {
                            cropView.setImageBitmap(bitmap);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Checked here so a wrong host fails at attach time rather than when a crop result is
        // delivered through scannerActivity.
        if (!(activity instanceof IScanner)) {
            throw new ClassCastException("Activity must implement IScanner");
        }

        this.scannerActivity = (IScanner) activity;
    }

    private void cropImage() {
        try {
            UiHelper.vibrate(getContext());
            // A new callback per tap, holding this fragment for its context and for
            // scannerActivity.
            CropCallback callback = new CropCallback(this);
            try {
                // The true argument is passed to cropBitmap as given; the result arrives in
                // CropCallback.onImageCropped.
                cropView.overlayView.cropBitmap(callback, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Captured before the branch so each transform reads the image as it was before this tap.
        Bitmap bitmap = currentBitmap;
        int id = v.getId();
        try {
            if (id == R.id.imgLeft) {
                if (!UiHelper.isDoubleClick()) {

                    if (bitmap == null)
                        return;
                    Matrix matrix = new Matrix();
                    // A 270 degree turn is a quarter turn counterclockwise; with the full bounds,
                    // an 800x600 image becomes 600x800.
                    matrix.postRotate(270);
                    currentBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    showBitmap(currentBitmap);
                }
            } else if (id == R.id.imgRight) {
                if (!UiHelper.isDoubleClick()) {

                    if (bitmap == null)
                        return;
                    Matrix matrix = new Matrix();
                    // A quarter turn clockwise; two right taps compound to 180 degrees because
                    // each starts from the last currentBitmap.
                    matrix.postRotate(90);
                    currentBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    showBitmap(currentBitmap);
                }
            } else if (id == R.id.imgFlipHori) {
                if (!UiHelper.isDoubleClick()) {

                    if (bitmap == null)
                        return;
                    Matrix matrix = new Matrix();
                    // Scaling x by -1 mirrors left to right; createBitmap shifts the mapped result
                    // so it keeps the source size.
                    matrix.preScale(-1, 1);
                    currentBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    showBitmap(currentBitmap);
                }
            } else if (id == R.id.imgFlipVerti) {
                if (!UiHelper.isDoubleClick()) {
                    if (bitmap == null)
                        return;
                    Matrix matrix = new Matrix();
                    matrix.preScale(1, -1);
                    currentBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    showBitmap(currentBitmap);
                }
            } else if (id == R.id.imgClose) {
                // The vibration runs on every tap, but the activity finishes only when the tap is
                // not a double click.
                UiHelper.vibrate(getContext());
                if (!UiHelper.isDoubleClick())
                    getActivity().finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Empties the bundle after the superclass call, so nothing written to it for this fragment
        // is kept for recreation.
        outState.clear();
    }

    @Override
    public void onDestroy() {
        // For a Uri not from multi-scan the delete runs on every destroy, including one caused by
        // recreation; a Bitmap argument (type true) is never deleted.
        super.onDestroy();
        // A multi-scan image comes from the activity's intent and is read again when the activity
        // is recreated, so it is kept until the activity finishes.
        if ((getActivity().isFinishing() || !fromMultiScan) && !getArguments().getBoolean("type"))
            getActivity().getContentResolver().delete((Uri) getArguments().getParcelable("selectedBitmap"), null, null);
    }

    public static void showAlert(final CropFragment fragment, String title, String message) {
        try {
            // The OK button is bound to an AlertOkListener for the given fragment; the window
            // animation style is set before show so it is in place when the dialog window is
            // added.
            final AlertDialog alertDialog = new AlertDialog.Builder(fragment.getActivity(), android.R.style.Theme_DeviceDefault_Dialog)
                    .setTitle(title)
                    .setIcon(R.drawable.logo)
                    .setMessage(message)
                    .setPositiveButton(fragment.getResources().getString(R.string.ok), new AlertOkListener(fragment))
                    .create();
            alertDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Routes the save button to cropImage, separately from the fragment's own onClick that handles
     * the other buttons.
     */
    public class CropClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            cropImage();
        }
    }
}
