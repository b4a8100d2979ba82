/*
 * Dismisses the page-size dialog when its footer is tapped, just as the done button does; the
 * stored activity is unused, so no size is chosen.
 */
package app.imagepick;

import android.app.Dialog;
import android.view.View;

import com.scanlibrary.IDPhoto_Activity;

/**
 * The footer of the page-size list: closes the list.
 */
public class RatioFooterClickListener implements View.OnClickListener {

    public final IDPhoto_Activity activity;
    public final Dialog dialog;

    public RatioFooterClickListener(IDPhoto_Activity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
