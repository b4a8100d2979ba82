/*
 * Dismisses the page-size dialog when the done button is tapped; the click reads nothing from the
 * activity, so no size is picked or opened.
 */
package app.imagepick;

import android.app.Dialog;
import android.view.View;

import com.scanlibrary.IDPhoto_Activity;

/**
 * The done button of the page-size list: closes the list.
 */
public class RatioDoneClickListener implements View.OnClickListener {

    public final IDPhoto_Activity activity;
    public final Dialog dialog;

    public RatioDoneClickListener(IDPhoto_Activity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
