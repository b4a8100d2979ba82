/*
 * Runs a tabbed camera screen with six modes: Document, OCR, ID Card, ID Photo, Bar/QR Code and
 * Make PDF. Permission checks gate initialize, which binds views, wires listeners and builds the
 * tabs. Selecting a tab swaps between the CameraPreview and the ZBarScannerView and keeps the
 * static currentTab and ScanActivity.scanSource in step. The capture button plays a zoom-out then
 * zoom-in animation while a one-shot preview callback grabs a frame, and the end of the zoom-in
 * can launch ScanActivity. Results come back through onActivityResult, where ID card sides are
 * collected, and through handleResult, which receives decoded barcodes.
 */
package com.scanlibrary;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.imagepick.CapturePreviewCallback;
import app.imagepick.sensor.ShakeSensor;
import app.progress.UiHelper;

import com.docs.idcamscanner.R;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.scanlibrary.Utility.CenteringTabLayout;
import com.scanlibrary.barcodescanner.zbar.Result;
import com.scanlibrary.barcodescanner.zbar.ZBarScannerView;
import com.scanlibrary.cameraa.CameraPreview;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Serves as its own tab listener and as the ZBar result handler, so tab changes and decoded codes
 * both arrive in this class.
 */
public class MainActivity extends AppCompatActivity implements TabLayout.OnTabSelectedListener, ZBarScannerView.ResultHandler {

    /**
     * Set in onCreate and cleared in onDestroy, so it is null before the screen is created and
     * after it is destroyed.
     */
    public static MainActivity instance;
    public Animation zoomInAnimation, zoomOutAnimation;
    public RelativeLayout idCardLayout, barcodeLayout, mainLayout;
    public CenteringTabLayout tabLayout;
    public ImageView demoImage, cameraButton, flashButton, galleryButton;
    public RoundRectCornerImageView bitmapPreview;
    public Button idCardButton;
    public TextView sideText;
    /**
     * Read by saveAsPdf on the Make PDF tab; while it is null, that method only shows a "Capture
     * Again!" toast.
     */
    public Bitmap capturedBitmap;
    public CameraPreview cameraPreview;
    public ZBarScannerView scannerView;
    /**
     * Holds the position of the selected tab, which follows the order the tabs are added in
     * initialize: 0 Document, 1 OCR, 2 ID Card, 3 ID Photo, 4 Bar/QR Code, 5 Make PDF. It is
     * static, so it keeps its value across instances of this activity.
     */
    public static int currentTab = 0;
    /**
     * sideCount counts ID card captures. The camera button raises it on tab 2, a cancelled scan
     * lowers it, and it is reset to 0 once the back side arrives. initialTab comes from the
     * "selectTab" intent extra.
     */
    public int sideCount = 0, initialTab = 0;

    public boolean flashOn = false, hasFlash = false;
    public GestureDetector gestureDetector;
    public String[] requiredPermissions = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Passed unchanged to every scannerView.startCamera call; nothing in this class changes it.
     */
    public int cameraId = -1;
    /**
     * pendingScan is cleared at each capture press and must be true when the zoom-in animation
     * ends for ScanActivity to be launched. scanStarted blocks a second launch until onResume
     * resets it. animationDone is set when the zoom-in ends.
     */
    public boolean animationDone = false, pendingScan = false, scanStarted = false;




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_main);
            instance = this;
            // initialize runs here only when every permission is already held. Otherwise
            // onRequestPermissionsResult calls it after the user grants the request.
            if (checkPermissions()) {
                initialize();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the static reference so the destroyed activity is no longer reachable through
        // instance.
        instance = null;
    }

    /**
     * Returns true only when every entry of requiredPermissions is granted. Otherwise it starts a
     * request, either directly or behind a rationale dialog, and returns false so the caller waits
     * for the permission callback. For example, with camera granted and storage denied, only the
     * storage permission is requested.
     */
    public final boolean checkPermissions() {
        ArrayList<String> dangerousPermissions = new ArrayList<>();

        // Check all required dangerous permissions
        for (String permission : requiredPermissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                dangerousPermissions.add(permission);
            }
        }

        // Check if permission is already granted or show request permission dialog
        if (dangerousPermissions.size() > 0) {
            boolean shouldShowRequest = false;

            // Any still-denied permission that needs a rationale shows the rationale dialog.
            for (String permission : dangerousPermissions) {
                // The |= means a single permission that needs a rationale is enough to show the
                // dialog for the whole list.
                shouldShowRequest |= ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
            }

            // Sized to the number of missing permissions, so toArray fills this array rather than
            // allocating a new one.
            String[] permissionArray = new String[dangerousPermissions.size()];

            if (shouldShowRequest) {
                final String[] requestArray = dangerousPermissions.toArray(permissionArray);
                try {
                    // Create alert dialog builder instance
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);

                    // Set alert dialog attributes
                    builder.setCancelable(true);
                    builder.setTitle(R.string.permission_required);
                    builder.setMessage(R.string.permission_message);
                    // The request is made only when the positive button is tapped. The dialog is
                    // cancelable, so dismissing it makes no request, and initialize does not run.
                    builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            MainActivity.requestPermissions(MainActivity.this, requestArray);
                        }
                    });

                    // Create alert dialog and show
                    builder.create().show();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                String[] requestArray = dangerousPermissions.toArray(permissionArray);
                try {
                    // Request code 100 is the one onRequestPermissionsResult checks for.
                    ActivityCompat.requestPermissions(this, requestArray, 100);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return false;
        }

        return true;
    }

    public final void initialize() {
        try {
            // Initialize animation instances
            zoomInAnimation = AnimationUtils.loadAnimation(this, R.anim.zoom_in);
            zoomOutAnimation = AnimationUtils.loadAnimation(this, R.anim.zoom_out);

            // Get intent data
            Intent intent = getIntent();
            // Defaults to 0, the Document tab, when the extra is absent.
            initialTab = intent.getIntExtra("selectTab", 0);

            // Create a new gesture detector instance
            gestureDetector = new GestureDetector(this, new SwipeGestureListener());

            // Verify that the device supports a flash
            Context context = getApplicationContext();
            PackageManager packageManager = context.getPackageManager();
            hasFlash = packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);

            FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(this);
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "MainActivity");
            analytics.logEvent("MainActivity", bundle);

            scannerView = new ZBarScannerView(MainActivity.this);
            scannerView.setAutoFocus(true);

            bindViews();
            setupClickListeners();

            // Focuses once at startup if the layout supplied a camera preview.
            if (cameraPreview != null) {
                cameraPreview.focusCamera();
            }

            // Check is system has a flash
            if (!hasFlash) {
                AlertDialog alert = new AlertDialog.Builder(MainActivity.this).create();
                alert.setTitle("Error");
                alert.setMessage("Sorry, your device doesn't support flash light!");
                alert.setButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                alert.show();

                return;
            }

            // Create tabs
            tabLayout.addTab(tabLayout.newTab().setText("Document"));
            tabLayout.addTab(tabLayout.newTab().setText("OCR"));
            tabLayout.addTab(tabLayout.newTab().setText("ID Card"));
            tabLayout.addTab(tabLayout.newTab().setText("ID Photo"));
            tabLayout.addTab(tabLayout.newTab().setText("Bar/QR Code"));
            tabLayout.addTab(tabLayout.newTab().setText("Make PDF"));

            // Set tab property
            tabLayout.setCenterSelectedTab(true);
            // Add a tab on select listener
            tabLayout.setOnTabSelectedListener(this);

            // A nonzero initialTab is selected 100 ms later through a Handler on the main thread.
            // The selection then reaches onTabSelected through the listener set just above.
            if (initialTab > 0) {
                tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
                // Scrolls to the static currentTab left from an earlier visit, not to initialTab.
                tabLayout.setScrollPosition(currentTab, 0.0f, true);

                // Create a new handler instance to execute some logic on the ui thread
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tabLayout.getTabAt(initialTab).select();
                    }
                }, 100);
            }
            else {
                // When initialTab is 0, the first added tab is normally already selected in a
                // TabLayout, so select() may not notify the listener. onTabSelected is therefore
                // called directly so the views for that tab are still set up.
                tabLayout.setScrollPosition(currentTab, 0.0f, true);
                TabLayout.Tab tab = tabLayout.getTabAt(initialTab);
                tab.select();
                onTabSelected(tab);
            }

            // Add listener for camera button animation
            zoomOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    cameraButton.startAnimation(zoomInAnimation);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            // Add listener for camera button animation
            zoomInAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    try {
                        cameraButton.clearAnimation();

                        // ScanActivity is launched only when the tab is not Bar/QR Code, a
                        // captured frame is pending, and no launch has happened since the last
                        // onResume. For example, if a second zoom-in ends before the user returns,
                        // scanStarted is still true and that launch is skipped.
                        if (currentTab !=4 && pendingScan && !scanStarted) {
                            scanStarted = true;
                            // Launch scan activity
                            Intent scanIntent = new Intent(MainActivity.this, ScanActivity.class);
                            // Content type 4 is used for camera captures; the gallery button
                            // launches with 5.
                            scanIntent.putExtra("selectContent", 4);
                            startActivityForResult(scanIntent, 100);
                        }

                        // Set whether or not ScanActivity was launched.
                        animationDone = true;
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Handles only the request code used by checkPermissions and requestPermissions.
        if(requestCode == 100) {
            // Handle permission status
            try {
                // Iterate through the grant results and check if at least one of them is denied
                for(int status: grantResults) {
                    // A single denied permission shows the warning toast and returns before
                    // initialize, so the screen stays unconfigured. The return also skips the
                    // super call below.
                    if(status == PackageManager.PERMISSION_DENIED) {
                        Toast.makeText(this, R.string.permission_warning, Toast.LENGTH_LONG).show();
                        return;
                    }
                }

                initialize();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onStart() {
        super.onStart();

        try {
            if (cameraPreview != null) {
                // Restarts shake detection each time the activity becomes visible, which pairs
                // with the unregister in onStop.
                cameraPreview.startShakeDetection();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared so that the next zoom-in that ends after returning here can launch ScanActivity
        // again.
        scanStarted = false;

        try {
            if (!isFinishing()) {
                if (currentTab == 2) {
                    try {
                        tabLayout.setCenterSelectedTab(true);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // onPause stops the scanner camera on the barcode tab, so it is restarted here
                // with the result handler attached first.
                if (currentTab == 4) {
                    try {
                        scannerView.setResultHandler(MainActivity.this);
                        scannerView.startCamera(cameraId);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Calls ExitHelper.onExit before finishing. saveAsPdf reaches this path too, after a
        // successful write.
        ExitHelper.onExit();
        
        try {
            finish();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        try {
            // Only the barcode tab keeps the scanner camera running, so only that tab needs it
            // stopped.
            if (currentTab == 4) {
                try {
                    scannerView.stopCamera();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        try {
            if (cameraPreview != null) {
                CameraPreview preview = cameraPreview;
                // Stop listening to the shake sensor
                try {
                    if (preview.sensor != null) {
                        ShakeSensor shakeSensor = preview.sensor;
                        // Clears the shake listener before unregistering, so no shake events are
                        // handled while the activity is stopped.
                        shakeSensor.shakeListener = null;
                        shakeSensor.sensorManager.unregisterListener(shakeSensor, shakeSensor.sensor);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A failed lookup throws out of the try, and every field after that point keeps its previous
     * value.
     */
    public final void bindViews() {
        try {
            // Replaces the scannerView created in initialize with the one from the layout; the tab
            // logic uses this one from here on.
            scannerView = findViewById(R.id.scan_view);
            cameraPreview = findViewById(R.id.camera_preview);
            flashButton = findViewById(R.id.ImgFlash);
            mainLayout = findViewById(R.id.mainLayout);
            barcodeLayout = findViewById(R.id.relativebarcode);
            idCardLayout = findViewById(R.id.IDCardRelative);
            idCardButton = findViewById(R.id.btIDCard);
            demoImage = findViewById(R.id.imgDemo);
            sideText = findViewById(R.id.txtSide);
            galleryButton = findViewById(R.id.imgGellery);
            bitmapPreview = findViewById(R.id.imgBit);
            tabLayout = findViewById(R.id.simpleTabLayout);
            cameraButton = findViewById(R.id.ImgCamera);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void setupClickListeners() {
        // Initialize click listeners
        try {
            // Touches on the preview go to the gesture detector, which handles focus on a single
            // tap and tab changes on a fling.
            cameraPreview.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return gestureDetector.onTouchEvent(event);
                }
            });

            cameraPreview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        cameraPreview.focusCamera();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            barcodeLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return gestureDetector.onTouchEvent(event);
                }
            });

            // Create gallery button click listener
            galleryButton.setOnClickListener(new ScanLauncherListener(5));

            flashButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Get current flash ui

                    Context context = MainActivity.this;
                    UiHelper.vibrate(context);

                    // Update flash state
                    try {
                        // Checks for a flash again on each tap. If there is none, flashOn keeps
                        // its value and only the icon is refreshed.
                        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                            CameraPreview preview = cameraPreview;
                            Camera camera = preview.camera;
                            // Starts false, so a null camera or a switch to FLASH_MODE_OFF leaves
                            // flashOn false. For example, a tap while in torch mode sets the mode
                            // to OFF, sets flashOn to false, and shows ic_flash_on.
                            boolean torchOn = false;
                            if (camera != null) {
                                Camera.Parameters parameters = camera.getParameters();
                                if (!Camera.Parameters.FLASH_MODE_TORCH.equals(parameters.getFlashMode())) {
                                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                                    preview.camera.setParameters(parameters);
                                    torchOn = true;
                                }
                                else {
                                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                                    preview.camera.setParameters(parameters);
                                }
                            }
                            flashOn = torchOn;
                        }

                        // Update flash icon
                        if (flashOn) {
                            flashButton.setImageResource(R.drawable.ic_flash_off);
                        }
                        else {
                            flashButton.setImageResource(R.drawable.ic_flash_on);
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // On the ID Card tab, onTabSelected hides the side text and the capture button; this
            // button swaps the demo image for them.
            idCardButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        idCardButton.setVisibility(View.GONE);
                        demoImage.setVisibility(View.GONE);
                        sideText.setVisibility(View.VISIBLE);
                        cameraButton.setVisibility(View.VISIBLE);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // On the Make PDF tab (5), tapping the preview thumbnail writes capturedBitmap to a
            // PDF. On any other tab it opens ScanActivity with content type 4.
            bitmapPreview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Context context = MainActivity.this;
                        UiHelper.vibrate(context);

                        try {
                            // Points ScanActivity.tempPath at the app's internal files directory
                            // before any launch.
                            ScanActivity.tempPath = getFilesDir().getAbsolutePath();
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (currentTab == 5) {
                            // Save captured Image as pdf
                            saveAsPdf(MainActivity.this);
                        }
                        else {
                            // Launch scan activity
                            Intent intent = new Intent(MainActivity.this, ScanActivity.class);
                            intent.putExtra("selectContent", 4);
                            startActivityForResult(intent, 100);
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            cameraButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Copies the tab at click time, so ScanActivity sees the tab the capture
                        // came from.
                        ScanActivity.scanSource = currentTab;

                        // The count is raised before the capture. The first press gives 1 (front
                        // side) and the second gives 2 (back side), which is how onActivityResult
                        // tells the sides apart.
                        if (currentTab == 2) {
                            sideCount++;
                            galleryButton.setVisibility(View.INVISIBLE);
                        }

                        Context context = MainActivity.this;
                        UiHelper.vibrate(context);

                        // A new capture: no frame yet, and the button animation starts again.
                        pendingScan = false;
                        animationDone = false;
                        // Resets the press state and starts the animation chain. The end of the
                        // zoom-in decides whether ScanActivity opens.
                        cameraButton.startAnimation(zoomOutAnimation);

                        // Capture a single preview frame
                        try {
                            // Disables the preview's clicks while the frame is captured.
                            cameraPreview.setEnabled(false);
                            // If no camera is held in CameraPreview.sharedCamera, one is opened here. A failure to open
                            // is swallowed, and the following call then throws into the outer
                            // catch.
                            if (CameraPreview.sharedCamera == null) {
                                CameraPreview.sharedCamera = null;
                                try {
                                    CameraPreview.sharedCamera = Camera.open();
                                }
                                catch (Exception e) {
                                }
                            }
                            // The one-shot callback receives a single next preview frame from the
                            // shared camera.
                            CameraPreview.sharedCamera.setOneShotPreviewCallback(new CapturePreviewCallback(MainActivity.this));
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        try {
            // Reselecting the barcode tab stops and then restarts the scanner camera.
            if (currentTab == 4) {
                // The camera is stopped before it is started again, so the scanner restarts from a
                // stopped state.
                scannerView.stopCamera();
                scannerView.setResultHandler(MainActivity.this);
                scannerView.startCamera(cameraId);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Update captured image preview and camera button visibility based on tab
        try {
            // Both values are static, so this class and ScanActivity read the same tab position.
            MainActivity.currentTab = tab.getPosition();
            ScanActivity.scanSource = tab.getPosition();

            if (currentTab == 2) {
                try {
                    // Coming from the barcode tab: its camera is released and the preview shown again
                    scannerView.stopCamera();
                    scannerView.setVisibility(View.GONE);
                    cameraPreview.setVisibility(View.VISIBLE);
                    cameraPreview.startShakeDetection();
                    flashButton.setVisibility(View.VISIBLE);
                    // The ID Card tab opens with the button and the demo image showing; the
                    // capture button stays hidden until idCardButton is tapped.
                    idCardLayout.setVisibility(View.VISIBLE);
                    idCardButton.setVisibility(View.VISIBLE);
                    demoImage.setVisibility(View.VISIBLE);
                    sideText.setVisibility(View.INVISIBLE);
                    bitmapPreview.setVisibility(View.INVISIBLE);
                    galleryButton.setVisibility(View.INVISIBLE);
                    cameraButton.setVisibility(View.INVISIBLE);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else if (currentTab == 4) {
                try {
                    idCardLayout.setVisibility(View.GONE);
                    bitmapPreview.setVisibility(View.INVISIBLE);
                    galleryButton.setVisibility(View.INVISIBLE);
                    cameraButton.setVisibility(View.INVISIBLE);
                    // The handler is set before the camera starts, so decoded codes reach
                    // handleResult.
                    scannerView.setResultHandler(MainActivity.this);
                    scannerView.startCamera(cameraId);

                    // Show scanner view and hide camera preview
                    scannerView.setVisibility(View.VISIBLE);
                    cameraPreview.setVisibility(View.GONE);
                    flashButton.setVisibility(View.GONE);

                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else {
                try {
                    idCardLayout.setVisibility(View.GONE);
                    // Tabs 0, 1, 3 and 5 share this layout: camera preview, thumbnail, gallery
                    // button and capture button, with the barcode scanner stopped.
                    bitmapPreview.setVisibility(View.VISIBLE);
                    galleryButton.setVisibility(View.VISIBLE);
                    cameraButton.setVisibility(View.VISIBLE);

                    scannerView.stopCamera();
                    scannerView.setVisibility(View.GONE);
                    cameraPreview.setVisibility(View.VISIBLE);
                    // surfaceDestroyed (scanner tab) detached the preview; attach it again
                    cameraPreview.startShakeDetection();
                    flashButton.setVisibility(View.VISIBLE);

                    galleryButton.setVisibility(View.VISIBLE);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The ID Card tab's crop result (ScanActivity with scanSource 2 returns "scannedResult"): the
     * first side becomes IDCardActivity.frontBitmap and the side text asks for the back; the second
     * becomes backBitmap, the count starts over and IDCardActivity shows both.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode != 100 || currentTab != 2) {
                return;
            }
            // A Uri is read only from a successful result that has data; any other result counts
            // as an unscanned side.
            Uri scannedUri = (resultCode == RESULT_OK && data != null) ? (Uri) data.getParcelableExtra("scannedResult") : null;
            if (scannedUri == null) {
                // The side was not scanned: it is asked for again.
                if (sideCount > 0) sideCount--;
                return;
            }
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), scannedUri);
            // The image is decoded into memory first, then its content entry is deleted.
            getContentResolver().delete(scannedUri, null, null);
            // A count of 1 means the front side; a count of 2 means the back side, which opens
            // IDCardActivity.
            if (sideCount < 2) {
                IDCardActivity.frontBitmap = bitmap;
                sideText.setText("Back Side");
            }
            else {
                IDCardActivity.backBitmap = bitmap;
                sideCount = 0;
                sideText.setText("Front Side");
                startActivity(new Intent(MainActivity.this, IDCardActivity.class));
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The Bar/QR tab's decoded text opens in OCRScanActivity (copy, save and share). */
    @Override
    public void handleResult(Result result) {
        try {
            Intent intent = new Intent(MainActivity.this, OCRScanActivity.class);
            // Only the decoded text from getContents is passed on, under the OCR_DATA key.
            intent.putExtra("OCR_DATA", result.getContents());
            startActivity(intent);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static so the dialog's anonymous listener can call it. It uses the same request code, 100,
     * as the direct request in checkPermissions.
     */
    public static void requestPermissions(MainActivity activity, String[] permissions) {
        // Request user permission if required
        try {
            ActivityCompat.requestPermissions(activity, permissions, 100);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes capturedBitmap as a single-page PDF named PDF_yyyyMMdd_HHmmss.pdf in the folder
     * DoneShareActivity.getFolderFor("PDF") returns. On success it shows a toast and leaves
     * through onBackPressed; on an IOException it shows the error text.
     */
    public static void saveAsPdf(MainActivity activity) {
        try {
            if (activity.capturedBitmap != null) {
                // Get screen width and height

                PdfDocument pdfDocument = new PdfDocument();
                // Page size in PDF points equals the bitmap's pixel size; for example, a 1080×1920
                // bitmap gives a 1080×1920 page, filled white before the bitmap is drawn at 0,0.
                PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(activity.capturedBitmap.getWidth(),
                        activity.capturedBitmap.getHeight(), 1).create();
                PdfDocument.Page myPdfPage = pdfDocument.startPage(pageInfo);
                Canvas canvas = myPdfPage.getCanvas();
                Paint paint = new Paint();
                paint.setColor(Color.WHITE);
                canvas.drawPaint(paint);
                // scale capturedBitmap
                activity.capturedBitmap = Bitmap.createScaledBitmap(
                        activity.capturedBitmap, activity.capturedBitmap.getWidth(),
                        activity.capturedBitmap.getHeight(), true);
                canvas.drawBitmap(activity.capturedBitmap, 0, 0, null);
                pdfDocument.finishPage(myPdfPage);
                // write the document content
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                File folder = DoneShareActivity.getFolderFor("PDF");
                File outputFile = new File(folder, "PDF_" + timeStamp + ".pdf");
                // Try-with-resources closes the stream whether or not writeTo succeeds.
                try (FileOutputStream out = new FileOutputStream(outputFile)) {
                    pdfDocument.writeTo(out);
                    Toast.makeText(activity, "PDF Generated Sucessfully", Toast.LENGTH_LONG).show();
                    activity.onBackPressed();
                }
                catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(activity, "Something wrong: " + e.toString(), Toast.LENGTH_LONG).show();
                }
                // Closes the document after the write succeeds or after an IOException has been
                // reported.
                pdfDocument.close();
            }
            else {
                Toast.makeText(activity, "Capture Again!", Toast.LENGTH_LONG).show();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A click listener that launches ScanActivity with a fixed content type, using request code
     * 100 so the result returns to onActivityResult.
     */
    public class ScanLauncherListener implements View.OnClickListener {
        public int contentType;

        public ScanLauncherListener(int type) {
            try {
                this.contentType = type;
                // Captures the tab current at construction time. A click later does not refresh
                // scanSource.
                ScanActivity.scanSource = currentTab;
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onClick(View v) {
            try {
                Context context = MainActivity.this;
                UiHelper.vibrate(context);

                try {
                    ScanActivity.tempPath = getFilesDir().getAbsolutePath();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }

                // Launch scan activity
                Intent intent = new Intent(MainActivity.this, ScanActivity.class);
                intent.putExtra("selectContent", contentType);
                startActivityForResult(intent, 100);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Maps gestures on the preview and the barcode layout: a single tap focuses the camera, and a
     * horizontal fling moves to the neighbouring tab.
     */
    public class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
        private static final int SWIPE_THRESHOLD = 120;
        private static final int SWIPE_VELOCITY_THRESHOLD = 200;

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true from onDown lets the GestureDetector go on to report the later fling
            // and tap events for the same gesture.
            return true;
        }

        // Event when double tap occurs
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Consuming double taps means a single tap is reported through onSingleTapConfirmed
            // only after the double-tap timeout passes.
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            cameraPreview.focusCamera();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                // diffX is positive when the finger moves left. For example, going from x=500 to
                // x=300 at a speed of 800 px/s gives 200 > 120 and 800 > 200, so the next tab is
                // selected.
                float diffX = e1.getX() - e2.getX();

                // On the last tab (5) there is no tab 6, and on the first tab there is no tab -1.
                // getTabAt returns null, the select call throws, and the catch returns false.
                if (diffX > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                    // Right to left swipe
                    tabLayout.getTabAt(currentTab + 1).select();
                }
                else if (-diffX > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                    // Left to right swipe
                    tabLayout.getTabAt(currentTab - 1).select();
                }

                return true;
            }
            catch (Exception exception) {
                return false;
            }
        }
    }
}
