// Stand-in for me.dm7.barcodescanner.zbar.ZBarScannerView of the barcode scanner library (ZBar
// native decoder), which is not available here. Same members the app uses; decoding is done by
// ZXing (com.google.zxing:core): each preview frame (NV21) becomes a PlanarYUVLuminanceSource
// read by a MultiFormatReader, and the first text found goes to the ResultHandler.
package com.scanlibrary.barcodescanner.zbar;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

/**
 * A camera preview (a SurfaceView child) that decodes its preview frames. startCamera opens the
 * camera (retrying for a while when another view still holds it) and decodes every frame until
 * one holds a barcode; the handler then gets the Result and decoding stops until the next
 * startCamera. stopCamera, or the surface going away, releases the camera.
 */
public class ZBarScannerView extends FrameLayout implements Camera.PreviewCallback, SurfaceHolder.Callback {

    public interface ResultHandler {
        void handleResult(Result result);
    }

    private static final int OPEN_RETRIES = 25;
    private static final long OPEN_RETRY_MS = 200;

    /** The open camera, or null. Public so a host can deliver frames to it. */
    public Camera camera;
    private final SurfaceView surfaceView;
    private final MultiFormatReader reader = new MultiFormatReader();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ResultHandler resultHandler;
    private boolean autoFocus = true;
    private boolean surfaceReady = false;
    private int openAttempt = 0;

    public ZBarScannerView(Context context) {
        this(context, null);
    }

    public ZBarScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        // Unlike the real view, no viewfinder is drawn over the preview.
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setResultHandler(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    public void setAutoFocus(boolean autoFocus) {
        this.autoFocus = autoFocus;
    }

    /** Opens the default back camera (the app passes -1) and starts decoding its frames. */
    public void startCamera(int cameraId) {
        stopCamera();
        openAttempt = 0;
        openCamera();
    }

    private final Runnable openRunnable = new Runnable() {
        @Override
        public void run() {
            openCamera();
        }
    };

    private void openCamera() {
        try {
            // The cameraId given to startCamera is ignored and the default back camera is always
            // opened; the real view opens the camera it names.
            camera = Camera.open();
        } catch (RuntimeException inUse) {
            camera = null;
        }
        if (camera == null) {
            // another preview may still be releasing it
            if (++openAttempt < OPEN_RETRIES) handler.postDelayed(openRunnable, OPEN_RETRY_MS);
            return;
        }
        camera.setPreviewCallback(this);
        if (surfaceReady) startPreview(surfaceView.getHolder());
    }

    private void startPreview(SurfaceHolder holder) {
        if (camera == null) return;
        try {
            boolean portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
            camera.setDisplayOrientation(portrait ? 90 : 0);
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
            // Focuses once per preview start; the real view keeps refocusing at intervals.
            if (autoFocus) camera.autoFocus(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopCamera() {
        handler.removeCallbacks(openRunnable);
        if (camera != null) {
            try {
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        try {
            Camera.Size size = camera.getParameters().getPreviewSize();
            String decoded = decode(data, size.width, size.height);
            if (decoded == null) return;
            // one result per start: no more frames until startCamera is called again
            camera.setPreviewCallback(null);
            resultHandler.handleResult(new Result(decoded));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Text of the barcode in an NV21 frame (also tried turned 90 degrees), or null. */
    public String decode(byte[] nv21, int width, int height) {
        String found = decodeLuminance(new PlanarYUVLuminanceSource(nv21, width, height, 0, 0, width, height, false));
        if (found != null) return found;
        byte[] rotated = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                rotated[x * height + height - y - 1] = nv21[y * width + x];
            }
        }
        return decodeLuminance(new PlanarYUVLuminanceSource(rotated, height, width, 0, 0, height, width, false));
    }

    private String decodeLuminance(LuminanceSource source) {
        try {
            return reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException notFound) {
            return null;
        } finally {
            reader.reset();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        startPreview(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (camera == null) return;
        try {
            camera.stopPreview();
        } catch (Exception ignored) {
        }
        startPreview(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        stopCamera();
    }
}
