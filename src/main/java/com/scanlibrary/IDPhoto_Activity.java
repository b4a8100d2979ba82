/*
 * Shows the picture whose Uri string arrives in the "IDPhotoURI" extra and opens a dialog of photo
 * sizes grouped by country as soon as the screen starts. A size chosen there goes into the static
 * selectedSize, and its toString is stored in SharedPreferences "MyPrefs" under "prevSize". The
 * ratio button opens a page-ratio dialog whose item, footer and done actions live in separate
 * listener classes that receive the activity, dialog, Uri and adapter. prefs is assigned in
 * onCreate before showCountryDialog runs, which the child-click handler depends on.
 */
package com.scanlibrary;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.imagepick.adapter.CountrySizeAdapter;
import app.imagepick.adapter.PageRatioAdapter;
import app.imagepick.RatioDoneClickListener;
import app.imagepick.RatioFooterClickListener;
import app.imagepick.RatioItemClickListener;
import app.imagepick.model.PhotoSize;
import app.imagepick.model.SizeData;

import com.docs.idcamscanner.R;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class IDPhoto_Activity extends AppCompatActivity {

    public ExpandableListAdapter sizeAdapter;
    public ExpandableListView expandableList;
    public LinkedHashMap<String, List<PhotoSize>> sizeGroups;
    public List<String> groupNames;
    /**
     * Static, so the last chosen size stays reachable by other classes after this dialog closes.
     */
    public static PhotoSize selectedSize;
    public SharedPreferences prefs;

    public ImageButton backButton, ratioButton;
    public ImageView photoView;


    //To Create the expandable list dialog
    public final void showCountryDialog() {

        try {
            //Dialog Design:
            final Dialog dialog = new Dialog(this, R.style.CustomDialogTheme);
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.country_ratio_dialog);

            expandableList = dialog.findViewById(R.id.expandableListView);
            sizeGroups = SizeData.photoSizesByCountry();

            // sizeGroups is a LinkedHashMap, so groupNames follows the order in which SizeData
            // inserted the countries and group indices match that order.
            groupNames = new ArrayList<>(sizeGroups.keySet());

            sizeAdapter = new CountrySizeAdapter(this, groupNames, sizeGroups);
            expandableList.setAdapter(sizeAdapter);

            // Groups 0 and 3 start expanded and 1 and 2 collapsed, counted in that insertion
            // order.
            expandableList.expandGroup(0);
            expandableList.collapseGroup(1);
            expandableList.collapseGroup(2);
            expandableList.expandGroup(3);


            dialog.findViewById(R.id.btn_collapse).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        expandableList.collapseGroup(0);
                        expandableList.collapseGroup(1);
                        expandableList.collapseGroup(2);
                        expandableList.collapseGroup(3);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });

            dialog.findViewById(R.id.footer).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });


            //Show the Dialog
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;

            dialog.show();


            //Handle click on Child item...
            (expandableList).setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                    try {
                        // The adapter's children must be PhotoSize objects; anything else fails
                        // the cast and is absorbed by the catch.
                        selectedSize = (PhotoSize) parent.getExpandableListAdapter().getChild(groupPosition, childPosition);

                        //Remember the chosen size
                        SharedPreferences.Editor edit = prefs.edit();
                        edit.putString("prevSize", selectedSize.toString());
                        // commit writes synchronously, so "prevSize" is stored before the dialog
                        // closes.
                        edit.commit();


                        //Close the Dialog
                        dialog.dismiss();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    // Returning false leaves the click unconsumed, so ExpandableListView's default
                    // child-click handling still runs.
                    return false;
                }
            });

            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface arg0) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Dialog for choosing the page ratio
    public static void showRatioDialog(final IDPhoto_Activity context, final Uri uri) {
        // Builds a fresh dialog on each call with the standard page sizes from SizeData; the
        // listener classes get the dialog so they can close it, and the Uri and adapter for the
        // chosen ratio.
        try {
            final Dialog dialog = new Dialog(context, R.style.CustomDialogTheme);
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.pages_ratio_dialog);

            ListView pageSizeList = dialog.findViewById(R.id.listview);
            PageRatioAdapter adapter = new PageRatioAdapter(context, SizeData.pageSizes());
            pageSizeList.setAdapter(adapter);

            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
            dialog.show();

            // Set after show; the listener holds the same adapter instance that backs the list.
            pageSizeList.setOnItemClickListener(new RatioItemClickListener(context, dialog, uri, adapter));


            dialog.findViewById(R.id.footer).setOnClickListener(new RatioFooterClickListener(context, dialog));

            dialog.findViewById(R.id.done).setOnClickListener(new RatioDoneClickListener(context, dialog));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_id_photo_);
        try {
            photoView= findViewById(R.id.image);
            ratioButton = findViewById(R.id.btn_ratio);
            backButton = findViewById(R.id.btn_back);

            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "IDPhoto_Activity");
            mFirebaseAnalytics.logEvent("IDPhoto_Activity", bundle);
            prefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);

            // A missing extra makes Uri.parse throw a NullPointerException, which the inner catch
            // does not cover, so it reaches the outer catch and the activity stays open without
            // the dialog or listeners.
            String photoUri = getIntent().getStringExtra("IDPhotoURI");
            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), Uri.parse(photoUri));
                photoView.setImageBitmap(bitmap);
            } catch (IOException | SecurityException e) {
                e.printStackTrace();
                Toast.makeText(this, "Something wrong: " + e.toString(), Toast.LENGTH_LONG).show();
                finish();
                // Returning here skips the size dialog and the button listeners for an image that
                // could not be loaded.
                return;
            }

            // Runs after prefs is assigned, which the dialog's child-click handler needs.
            showCountryDialog();


            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            ratioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Parses the same extra again on each click and hands it to the page-ratio
                    // dialog.
                    showRatioDialog(IDPhoto_Activity.this, Uri.parse(photoUri));
                }
            });
        } catch (Exception e){
            e.printStackTrace();
        }
    }


}
