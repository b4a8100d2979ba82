/*
 * Dismisses CropFragment's alert when OK is tapped; the fragment is stored, but the click does
 * nothing with it.
 */
package app.imagepick;

import android.content.DialogInterface;

/**
 * OK button of CropFragment's alert: closes the alert.
 */
public class AlertOkListener implements DialogInterface.OnClickListener {

    public final CropFragment fragment;

    public AlertOkListener(CropFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
