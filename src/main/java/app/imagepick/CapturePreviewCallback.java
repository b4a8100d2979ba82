package app.imagepick;

import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;

import com.scanlibrary.MainActivity;
import com.scanlibrary.ScanActivity;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Receives the one preview frame the camera button asks for (NV21, the camera's preview size):
 * turns it into a Bitmap, keeps it in MainActivity.capturedBitmap, shows it in the thumbnail,
 * saves it as a JPEG into externalDir/tempImg (ScanActivity reads the newest file there for
 * selectContent 4), then marks the scan as pending and, if the button animation has already
 * ended, opens ScanActivity as the zoom-in listener would.
 */
public class CapturePreviewCallback implements Camera.PreviewCallback {

    /**
     * A fixed name, so each capture replaces the previous one in tempImg.
     */
    public static final String CAPTURE_FILE = "capture.jpg";

    public MainActivity activity;

    public CapturePreviewCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        try {
            // The frame is decoded with the current preview size, which must be the size the data
            // was produced at.
            Camera.Size size = camera.getParameters().getPreviewSize();
            Bitmap bitmap = nv21ToBitmap(data, size.width, size.height);
            activity.capturedBitmap = bitmap;
            activity.bitmapPreview.setImageBitmap(bitmap);
            saveJpeg(bitmap);

            // Set before the check, so if the animation ends later its listener can still start
            // the scan.
            activity.pendingScan = true;
            // scanStarted stops a second ScanActivity when both this callback and the animation
            // listener get this far. On tab 4 no scan starts from here.
            if (activity.animationDone && MainActivity.currentTab != 4 && !activity.scanStarted) {
                activity.scanStarted = true;
                Intent scanIntent = new Intent(activity, ScanActivity.class);
                scanIntent.putExtra("selectContent", 4);
                activity.startActivityForResult(scanIntent, 100);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Re-enabled in finally, so a failed conversion or save still lets the user capture
            // again.
            activity.cameraPreview.setEnabled(true);
        }
    }

    /** Writes the frame to externalDir/tempImg/capture.jpg. */
    public static void saveJpeg(Bitmap bitmap) throws Exception {
        File folder = new File(StoragePaths.externalDir + "/tempImg");
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(folder, CAPTURE_FILE))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
    }

    /** NV21 (a full Y plane, then interleaved V/U at half resolution) to an ARGB_8888 bitmap. */
    public static Bitmap nv21ToBitmap(byte[] data, int width, int height) {
        // data must hold width*height*3/2 bytes; a 4x2 frame has 8 luma and 4 chroma bytes.
        int frameSize = width * height;
        int[] argb = new int[frameSize];
        for (int j = 0; j < height; j++) {
            // Each chroma row serves two image rows. Rows 4 and 5 both start reading at frameSize
            // + 2*width.
            int uvp = frameSize + (j >> 1) * width;
            int u = 0, v = 0;
            for (int i = 0; i < width; i++) {
                // Luma below 16 is floored to 0.
                int y = (0xff & data[j * width + i]) - 16;
                if (y < 0) y = 0;
                // One V,U pair is read on each even column and reused on the odd one; NV21 stores
                // V before U.
                if ((i & 1) == 0) {
                    v = (0xff & data[uvp++]) - 128;
                    u = (0xff & data[uvp++]) - 128;
                }
                int y1192 = 1192 * y;
                int r = clamp(y1192 + 1634 * v);
                int g = clamp(y1192 - 833 * v - 400 * u);
                int b = clamp(y1192 + 2066 * u);
                // Channels are 18-bit fixed point (262143 = 2^18-1), and bits 10-17 give the 8-bit
                // value. For y=235 and u=v=128: 1192*219=261048, and 261048>>10=254 in all three
                // channels.
                argb[j * width + i] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
            }
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : (value > 262143 ? 262143 : value);
    }
}
