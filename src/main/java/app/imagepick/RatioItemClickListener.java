/*
 * Reads the tapped PhotoSize from the adapter, packs its three fields into a JSON string, closes
 * the list, and starts the print screen with the photo Uri as the intent data.
 */
package app.imagepick;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import app.imagepick.adapter.PageRatioAdapter;
import app.imagepick.model.PhotoSize;

import com.scanlibrary.IDPhoto_Activity;
import com.scanlibrary.PrintIDPhotoActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A tap on a page size: closes the list and opens PrintIDPhotoActivity with the photo as data and
 * extra "sizeInfo" = {"width", "height", "type"} (type 1 pixels, 2 millimetres).
 */
public class RatioItemClickListener implements AdapterView.OnItemClickListener {

    public final IDPhoto_Activity activity;
    public final Dialog dialog;
    public final Uri uri;
    public final PageRatioAdapter adapter;

    public RatioItemClickListener(IDPhoto_Activity activity, Dialog dialog, Uri uri, PageRatioAdapter adapter) {
        this.activity = activity;
        this.dialog = dialog;
        this.uri = uri;
        this.adapter = adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // The position comes from the list view, so the adapter must be the one that list is
            // showing, or a different size is read.
            PhotoSize size = adapter.getItem(position);
            JSONObject sizeInfo = new JSONObject();
            sizeInfo.put("width", size.width);
            sizeInfo.put("height", size.height);
            sizeInfo.put("type", size.type);

            Intent intent = new Intent(activity, PrintIDPhotoActivity.class);
            intent.setData(uri);
            // This flag hands the caller's read access to the data Uri on to the started activity,
            // which a content Uri needs.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra("sizeInfo", sizeInfo.toString());
            dialog.dismiss();
            activity.startActivity(intent);
        } catch (JSONException e) {
            // If building the JSON fails, the dialog stays open and no activity is started.
            e.printStackTrace();
        }
    }
}
