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
import java.io.IOException;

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
            // The full path is stored on the activity before writing; a failed write clears it
            // again and shows an error.
            activity.savedPhotoPath = photodir.getPath() + File.separator + idImageName;
            File target = new File(activity.savedPhotoPath);
            try {
                if (!target.exists()) {
                    target.createNewFile();
                }
                try (FileOutputStream fos = new FileOutputStream(target)) {
                    if (usePng) {
                        if (!activity.resultBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)) throw new IOException("Could not write " + target);
                    } else {
                        if (!activity.resultBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)) throw new IOException("Could not write " + target);
                    }
                    fos.flush();
                }
                activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(target)));
            } catch (Exception e) {
                e.printStackTrace();
                target.delete();
                activity.savedPhotoPath = "";
                activity.runOnUiThread(() -> Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.save_err), Toast.LENGTH_LONG).show());
            }
            // The one-second pause runs whether or not the save succeeded (a failure shows its
            // error first), and the dialog is then dismissed and the activity finished.
            Thread.sleep(1000L);
            progressDialog.dismiss();
            activity.finish();
        } catch (Exception e) {
            return;
        }
    }
}
