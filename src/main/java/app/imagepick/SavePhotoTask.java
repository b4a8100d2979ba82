package app.imagepick;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.Toast;

import com.docs.idcamscanner.R;
import com.scanlibrary.PrintIDPhotoActivity;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Writes activity.resultBitmap to ID_Photo/IDPhoto_<millis>.png or .jpg and then finishes the
 * activity. It runs on a background thread: the error Toast is posted to the UI thread.
 */
public class SavePhotoTask implements Runnable {
    public final ProgressDialog progressDialog;
    public final PrintIDPhotoActivity activity;
    public final boolean usePng;

    public SavePhotoTask(PrintIDPhotoActivity printIDPhotoActivity, boolean usePng, ProgressDialog progressDialog) {
        this.activity = printIDPhotoActivity;
        this.usePng = usePng;
        this.progressDialog = progressDialog;
    }

    @Override
    public void run() {
        try {
            File photodir = new File(StoragePaths.scanAppDir + "/ID_Photo");
            if (!photodir.exists()) {
                if (!photodir.mkdirs()) {
                    activity.runOnUiThread(() -> Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.create_dir_err), Toast.LENGTH_LONG).show());
                    progressDialog.dismiss();
                    return;
                }
            }
            String idImageName = "IDPhoto_" + System.currentTimeMillis() + (usePng ? ".png" : ".jpg");
            // The full path is stored on the activity before writing, so it is set even if the
            // write fails.
            activity.SIZEINFO = photodir.getPath() + File.separator + idImageName;
            File target = new File(activity.SIZEINFO);
            try {
                if (!target.exists()) {
                    target.createNewFile();
                }
                FileOutputStream fos = new FileOutputStream(target);
                if (usePng) {
                    activity.resultBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                } else {
                    activity.resultBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                }
                fos.flush();
                fos.close();
                activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(target)));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The one-second pause runs whether or not the save succeeded, and the dialog is then
            // dismissed and the activity finished.
            Thread.sleep(1000L);
            progressDialog.dismiss();
            activity.finish();
        } catch (Exception e) {
            return;
        }
    }
}
