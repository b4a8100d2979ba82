/*
 * On a click, vibrates through UiHelper using the host fragment's context, then finishes the
 * activity that hosts that fragment.
 */
package app.imagepick;

import android.view.View;

import app.progress.UiHelper;

public class DoneClickListener implements View.OnClickListener {
    public final ResultFragment host;

    public DoneClickListener(ResultFragment resultFragment) {
        this.host = resultFragment;
    }

    @Override
    public void onClick(View view) {
        UiHelper.vibrate(this.host.getContext());
        host.getActivity().finish();
    }
}
