/*
 * Backs an expandable list with two collections: groupNames fixes the order and count of groups,
 * and sizeGroups maps each of those names to its PhotoSize children. Group rows use Android's
 * one-line built-in layout and child rows its two-line layout, with recycled views reused.
 */
package app.imagepick.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import app.imagepick.model.PhotoSize;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * The country-size list: one group per country name, its photo sizes as children. getChild
 * returns the PhotoSize, which IDPhoto_Activity stores as the chosen size.
 */
public class CountrySizeAdapter extends BaseExpandableListAdapter {

    public final Context context;
    public final List<String> groupNames;
    public final LinkedHashMap<String, List<PhotoSize>> sizeGroups;

    /**
     * Both collections are stored as passed, not copied, so later changes to them show once the
     * list is notified.
     */
    public CountrySizeAdapter(Context context, List<String> groupNames, LinkedHashMap<String, List<PhotoSize>> sizeGroups) {
        this.context = context;
        this.groupNames = groupNames;
        this.sizeGroups = sizeGroups;
    }

    @Override
    public int getGroupCount() {
        return groupNames.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every name in groupNames must be a key of sizeGroups, or get returns null here.
        return sizeGroups.get(groupNames.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupNames.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return sizeGroups.get(groupNames.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group IDs are plain positions, which is why hasStableIds reports false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child IDs repeat across groups; for example, the first child of every group has ID 0.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled convertView already has the text1 view, so a new view is inflated only when
        // none is passed in.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        ((TextView) view.findViewById(android.R.id.text1)).setText((String) getGroup(groupPosition));
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_expandable_list_item_2, parent, false);
        PhotoSize size = (PhotoSize) getChild(groupPosition, childPosition);
        ((TextView) view.findViewById(android.R.id.text1)).setText(size.name);
        ((TextView) view.findViewById(android.R.id.text2)).setText(size.getDimensions());
        return view;
    }

    /** Children must be selectable, or the list never reports a child click. */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
