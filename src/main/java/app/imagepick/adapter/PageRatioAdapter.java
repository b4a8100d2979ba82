/*
 * Feeds a list view from a list of PhotoSize, one two-line row per size. getItem returns the
 * PhotoSize type itself, so a click listener can read the chosen size without a cast.
 */
package app.imagepick.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.imagepick.model.PhotoSize;

import java.util.List;

/**
 * The page-size list of the ratio dialog: a row per page size, its name and its dimensions.
 */
public class PageRatioAdapter extends BaseAdapter {

    public final Context context;
    public final List<PhotoSize> pageSizes;

    public PageRatioAdapter(Context context, List<PhotoSize> pageSizes) {
        this.context = context;
        this.pageSizes = pageSizes;
    }

    @Override
    public int getCount() {
        return pageSizes.size();
    }

    @Override
    public PhotoSize getItem(int position) {
        return pageSizes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The ID is just the position, so IDs shift if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses convertView when the list passes one back; otherwise it inflates
        // simple_list_item_2, whose text1 and text2 receive the name and dimensions.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        PhotoSize size = getItem(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(size.name);
        ((TextView) view.findViewById(android.R.id.text2)).setText(size.getDimensions());
        return view;
    }
}
