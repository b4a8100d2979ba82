/*
 * Shows a live camera preview on a SurfaceView and ties the camera's lifetime to the surface
 * callbacks. surfaceCreated opens the camera, publishes it in the static sharedCamera, sets
 * orientation and a preview size chosen by getOptimalPreviewSize, and starts the preview.
 * surfaceChanged reapplies orientation and restarts the preview, and surfaceDestroyed stops and
 * releases the camera. Each path that releases the camera also clears sharedCamera when it still
 * points at that instance, so other code sees null rather than a released camera. focusCamera
 * requests one autofocus after each preview start.
 */
package com.scanlibrary.cameraa;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import app.imagepick.sensor.ShakeSensor;

import java.util.List;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    public SurfaceHolder holder;
    public Camera camera;
    public Context context;
    public ShakeSensor sensor;
    /** The open camera shared with MainActivity (its capture button takes a frame from it). */
    public static Camera sharedCamera;

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.holder = getHolder();
        // Registering this view as the holder's callback is what drives surfaceCreated,
        // surfaceChanged and surfaceDestroyed below.
        this.holder.addCallback(this);
        this.holder.setKeepScreenOn(true);
        // SURFACE_TYPE_PUSH_BUFFERS is what older platform versions require for a camera preview;
        // newer ones ignore it.
        this.holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        this.sensor = ShakeSensor.getInstance(context.getApplicationContext());
    }

    public void surfaceCreated(SurfaceHolder holder) {
        // sharedCamera is cleared first, so a failed open leaves it null. Camera.open() opens the
        // first back-facing camera and can throw, for example when the camera is in use; any such
        // error is swallowed and no preview starts.
        sharedCamera = null;
        try {
            sharedCamera = Camera.open();
        } catch (Exception e) {
        }
        this.camera = sharedCamera;
        if (this.camera != null) {
            try {
                this.camera.setPreviewDisplay(holder);
                Camera.Parameters params = this.camera.getParameters();
                // In portrait, both the on-screen preview (setDisplayOrientation) and captured
                // pictures (setRotation) are turned 90 degrees; landscape uses 0.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    this.camera.setDisplayOrientation(90);
                    params.setRotation(90);
                } else {
                    this.camera.setDisplayOrientation(0);
                    params.setRotation(0);
                }
                // Camera sizes are wider than tall, so the display's long side is passed as the
                // width in either orientation; in portrait the target ratio would otherwise be
                // below 1 and no size would match.
                int displayWidth = this.context.getResources().getDisplayMetrics().widthPixels, displayHeight = this.context.getResources().getDisplayMetrics().heightPixels;
                // If getSupportedPreviewSizes returns null, optimalSize is null and the next line
                // throws, which sends control to the fallback below.
                Camera.Size optimalSize = getOptimalPreviewSize(params.getSupportedPreviewSizes(), Math.max(displayWidth, displayHeight), Math.min(displayWidth, displayHeight));
                params.setPreviewSize(optimalSize.width, optimalSize.height);
                this.camera.setParameters(params);
                this.camera.startPreview();
                // Autofocus is requested only after startPreview, since autoFocus needs a running
                // preview.
                focusCamera();
            } catch (Exception e2) {
                // Retry without forcing a preview size
                try {
                    Camera.Parameters params2 = this.camera.getParameters();
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        this.camera.setDisplayOrientation(90);
                        params2.setRotation(90);
                    } else {
                        this.camera.setDisplayOrientation(0);
                        params2.setRotation(0);
                    }
                    this.camera.setParameters(params2);
                    this.camera.startPreview();
                    focusCamera();
                } catch (Exception e3) {
                    e2.printStackTrace();
                    // The camera is released before the reference is dropped, as surfaceDestroyed
                    // then skips it.
                    this.camera.release();
                    if (sharedCamera == this.camera) sharedCamera = null;
                    this.camera = null;
                }
            }
        }
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        // Removing the callback stops later surface events from reaching this view;
        // startShakeDetection adds it back.
        holder.removeCallback(this);
        if (this.camera != null) {
            // The preview callback and the preview are stopped before release, and the fields are
            // cleared right after, because a released Camera must not be used again.
            this.camera.setPreviewCallback(null);
            this.camera.stopPreview();
            this.camera.release();
            if (sharedCamera == this.camera) sharedCamera = null;
            this.camera = null;
        }
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        // When surfaceCreated left camera null, getParameters throws here and the catch keeps
        // camera null, so no preview runs.
        try {
            Camera.Parameters params = this.camera.getParameters();
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                this.camera.setDisplayOrientation(90);
                params.setRotation(90);
            } else {
                this.camera.setDisplayOrientation(0);
                params.setRotation(0);
            }
            this.camera.setParameters(params);
            this.camera.startPreview();
            focusCamera();
        } catch (Exception e) {
            e.printStackTrace();
            if (this.camera != null) {
                this.camera.release();
                if (sharedCamera == this.camera) sharedCamera = null;
            }
            this.camera = null;
        }
    }

    /**
     * Adds this view back as the holder's callback, undoing the removal in surfaceDestroyed. It
     * then registers the shake sensor and sets a listener on it.
     */
    public void startShakeDetection() {
        try {
            if (this.holder != null) {
                this.holder.addCallback(this);
            }
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
                return;
            }
        }
        try {
            if (this.sensor != null) {
                this.sensor.registerListener();
                this.sensor.setListener(new ShakeSensor.ShakeListener() {
                    public void onShake() {
                    }
                });
            }
        } catch (Exception e22) {
            e22.printStackTrace();
        }
    }

    /**
     * autoFocus(null) requests one focus pass with no completion callback. Its errors are ignored,
     * such as a call made while no preview is running.
     */
    public void focusCamera() {
        try {
            if (this.camera != null) {
                try {
                    this.camera.autoFocus(null);
                } catch (Exception ex) {
                }
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Among the sizes whose width/height ratio is within 0.1 of w/h, picks the one whose height is
     * nearest h; the comparison is strict, so on a tie the earlier size is kept. Example for
     * w=1920, h=1080 (ratio 1.778): 640x480 (1.333) is rejected, 1280x720 matches with a height
     * gap of 360, then 1920x1080 matches with a gap of 0 and wins. A null list returns null, and
     * so does an empty one.
     */
    public final Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w, int h) {
        double ASPECT_TOLERANCE = 0.1d;
        double targetRatio = ((double) w) / ((double) h);
        if (sizes == null) {
            return null;
        }
        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;
        int targetHeight = h;
        for (Camera.Size size : sizes) {
            if (Math.abs((((double) size.width) / ((double) size.height)) - targetRatio) <= ASPECT_TOLERANCE && Math.abs(size.height - targetHeight) < minDiff) {
                optimalSize = size;
                minDiff = (double) Math.abs(size.height - targetHeight);
            }
        }
        // No size matches the aspect ratio: take the closest height
        if (optimalSize == null) {
            // Example: with only 640x480 and 1280x960 against h=1080, the height gaps are 600 and
            // 120, so 1280x960 is returned.
            double minDiff2 = Double.MAX_VALUE;
            for (Camera.Size s : sizes) {
                if (((double) Math.abs(s.height - targetHeight)) < minDiff2) {
                    optimalSize = s;
                    minDiff2 = (double) Math.abs(s.height - targetHeight);
                }
            }
        }
        return optimalSize;
    }
}
