/*
 * Finishes the held PrintIDPhotoActivity whenever the dialog this listener is registered on is
 * dismissed, however the dialog closes.
 */
package app.imagepick;

import android.content.DialogInterface;

import com.scanlibrary.PrintIDPhotoActivity;

public class DismissFinishListener implements DialogInterface.OnDismissListener {
  public final PrintIDPhotoActivity activity;

  public DismissFinishListener(PrintIDPhotoActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onDismiss(DialogInterface dialogInterface) {
    activity.finish();
  }
}
