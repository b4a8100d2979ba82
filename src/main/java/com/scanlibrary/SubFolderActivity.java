/*
 * Shows the files of one folder under StoragePaths.scanAppDir, whose name comes from the "POS"
 * extra, newest first in a two-column grid backed by SubFolderAdapter. A long-press style
 * selection mode swaps the top toolbar for a selection bar and a bottom menu whose actions work on
 * the adapter's selectedItems list: share through FileProvider, build a PDF from the image files
 * with iText, move through MoveFolderDialog, save to the gallery, or delete after an interstitial
 * ad. The toolbar's own PDF and share buttons act on every file in the folder instead. filePaths,
 * fileAdapter, selectionMode and the static instance are the shared state, and refreshFileList
 * rebuilds filePaths and a fresh adapter from disk after each change and on every resume. Several
 * actions are static methods that take the activity so that menu listener classes can call them.
 */
package com.scanlibrary;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.PopupMenu;

import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Document;
import com.itextpdf.text.BadElementException;
import com.itextpdf.text.Image;
import com.itextpdf.text.pdf.PdfWriter;
import app.ads.helper.AdManager;
import app.ads.helper.Logger;
import app.subfolder.SubFolderAdapter;
import app.imagepick.MoreFilesMenuListener;
import app.imagepick.MoreMenuListener;
import app.imagepick.RenameConfirmListener;
import app.imagepick.RenameCancelListener;
import app.imagepick.StoragePaths;
import app.files.transfer.MoveFolderDialog;
import app.progress.UiHelper;

import com.docs.idcamscanner.R;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

/**
 * Implements View.OnClickListener itself, so every toolbar, selection-bar and bottom-menu view is
 * routed through the one switch in onClick.
 */
public class SubFolderActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Set once an interstitial has been shown in this session; a tapped image then opens in the
     * viewer with no ad.
     */
    public static boolean interstitialShown = false;

    /**
     * Set only as the last step of onCreate, so it stays false if any earlier step threw; onResume
     * then skips the refresh, since views or filePaths may not be bound.
     */
    public boolean created = false;

    /**
     * Absolute paths of every file in the folder, newest first, rebuilt by refreshFileList; its
     * size is the denominator of the selection count and decides when the caption becomes
     * "Deselect All".
     */
    public ArrayList<String> filePaths;
    /**
     * layout_toolbar and lnrSelection take turns being visible; lnr_bottomMenu holds the move,
     * share, PDF, delete and more actions for the current selection.
     */
    public LinearLayout layout_toolbar, lnrSelection, lnr_bottomMenu, layout_move, layout_share, layout_pdf, layout_delete, layout_more;
    public String folderName;
    public Animation bounce;
    public TextView txtFolName, tv_selectedCount, tv_selectAll;
    public ImageView imgBack, ImgStartCam, imgShare, imgPDF, iv_more, imgCloseSelection;
    public RecyclerView recycleSubFolder;
    public TextView txtNoFiles;
    /**
     * Raw listing from the last refresh, sorted into the same order as filePaths; null when the
     * folder could not be listed.
     */
    public File files[];
    /**
     * Read from the "subScreenBnr" preference, false when that key is absent.
     */
    public boolean showBanner = false;
    public AdManager adManager;
    /**
     * True while multi-select is active; the Select All caption only acts while it is true.
     */
    public boolean selectionMode = false;

    /**
     * Static handle on the live activity, set in onCreate and cleared in onDestroy, so any caller
     * must check it for null.
     */
    public static SubFolderActivity instance = null;

    /**
     * Replaced by a new adapter on each refresh that finds at least one file; the bottom-menu
     * actions read its selectedItems list.
     */
    public SubFolderAdapter fileAdapter;

    /**
     * Binds the views, registers this activity for clicks, reads the folder name and does the
     * first listing; the whole body sits in one try, so an exception skips every later step.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_folder);

        try {

            instance = SubFolderActivity.this;

            adManager = new AdManager(SubFolderActivity.this);
            // Also loads the bounce animation below for the camera button.
            showBanner = adManager.prefs.getBoolean("subScreenBnr", false);

            bounce = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounce);

            // Preloads an interstitial so one can be ready when deletion is confirmed.
            AdManager.loadFbInterstitial(SubFolderActivity.this, getResources().getString(R.string.fb_interstitial_id));
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "SubFolderActivity");
            FirebaseAnalytics.getInstance(SubFolderActivity.this).logEvent("SubFolderActivity", bundle);

            filePaths = new ArrayList<>();

            txtFolName = findViewById(R.id.txtFolName);

            layout_toolbar = findViewById(R.id.lnr_toolbar);
            lnrSelection = findViewById(R.id.lnr_selection);
            lnr_bottomMenu = findViewById(R.id.lnr_bottomMenu);

            layout_move = findViewById(R.id.lnr_move);
            layout_share = findViewById(R.id.lnr_share);
            layout_pdf = findViewById(R.id.lnr_pdf);
            layout_delete = findViewById(R.id.lnr_delete);
            layout_more = findViewById(R.id.lnr_more);
            tv_selectedCount = findViewById(R.id.tv_selectedCount);
            tv_selectAll = findViewById(R.id.tv_selectAll);
            imgBack = findViewById(R.id.imgBack);
            ImgStartCam = findViewById(R.id.ImgStartCam);
            imgShare = findViewById(R.id.imgShare);
            imgPDF = findViewById(R.id.imgPDF);
            iv_more = findViewById(R.id.iv_more);
            imgCloseSelection = findViewById(R.id.imgCloseSelection);

            recycleSubFolder = findViewById(R.id.recycleSubFolder);
            txtNoFiles = findViewById(R.id.txtNoFiles);

            imgBack.setOnClickListener(this);
            ImgStartCam.setOnClickListener(this);

            layout_move.setOnClickListener(this);
            layout_share.setOnClickListener(this);
            layout_pdf.setOnClickListener(this);
            layout_delete.setOnClickListener(this);
            layout_more.setOnClickListener(this);

            imgShare.setOnClickListener(this);
            imgPDF.setOnClickListener(this);
            iv_more.setOnClickListener(this);
            imgCloseSelection.setOnClickListener(this);
            tv_selectAll.setOnClickListener(this);

            // The "POS" extra is read as the folder name; it becomes the title and the folder that
            // refreshFileList lists, so it must be set before that call.
            folderName = getIntent().getStringExtra("POS");

            txtFolName.setText(folderName);

            // First listing, which also creates fileAdapter when the folder holds files.
            refreshFileList();

            created = true;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates the selection bar from the current selection list. An empty or null list keeps the
     * bars shown but clears the count, resets the caption and dims the bottom menu, leaving
     * selectionMode as it was. A non-empty list turns selectionMode on, hides the PDF action if
     * any selected path ends in .txt or .pdf, shows the count and flips the caption.
     */
    public void updateSelectionUi(ArrayList<String> files) {
        try {
            if (files == null || files.isEmpty()) {
                tv_selectAll.setText("Select All");
                tv_selectedCount.setText("");
                setBottomMenuEnabled(false);
                return;
            }

            selectionMode = true;

            if (files.size() > 0) {
                // The PDF action is shown only once the last entry is reached with no .txt or .pdf
                // seen. For [a.jpg, b.pdf], i=0 does nothing and i=1 hides it and stops; for
                // [a.jpg, b.jpg], i=1 is the last index and shows it.
                for (int i = 0; i < files.size(); i++) {

                    String fileName = files.get(i).substring(files.get(i).lastIndexOf("."));

                    if (fileName.equals(".txt") || fileName.equals(".pdf")) {
                        layout_pdf.setVisibility(View.GONE);
                        break;
                    } else {
                        if (i == files.size() - 1) {
                            layout_pdf.setVisibility(View.VISIBLE);
                        }
                    }

                }
            }
            // With 3 of 10 files selected this reads "3/10".
            tv_selectedCount.setText(files.size() + "/" + filePaths.size());
            // onClick compares this caption text to decide between deselecting and selecting
            // everything, so the two strings must stay in step with that check.
            if (files.size() == filePaths.size()) {
                tv_selectAll.setText("Deselect All");
            } else {
                tv_selectAll.setText("Select All");
            }
            setBottomMenuEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restores the normal toolbar and camera button and hides both selection bars; it does not
     * touch the adapter's selection list.
     */
    public void resetSelection() {
        try {
            tv_selectAll.setText("Select All");
            selectionMode = false;
            lnr_bottomMenu.setVisibility(View.GONE);
            lnrSelection.setVisibility(View.GONE);
            layout_toolbar.setVisibility(View.VISIBLE);
            ImgStartCam.setVisibility(View.VISIBLE);
            tv_selectedCount.setText("");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dims the bottom menu to half opacity when disabled, and sets enabled and clickable on the
     * container and on each action view, because every action view has its own click listener.
     */
    public final void setBottomMenuEnabled(boolean enabled) {
        try {
            if (enabled) {
                lnr_bottomMenu.setAlpha(1f);
            } else {
                lnr_bottomMenu.setAlpha(0.5f);
            }

            lnr_bottomMenu.setEnabled(enabled);
            lnr_bottomMenu.setClickable(enabled);

            layout_pdf.setEnabled(enabled);
            layout_pdf.setClickable(enabled);

            layout_share.setEnabled(enabled);
            layout_share.setClickable(enabled);

            layout_delete.setEnabled(enabled);
            layout_delete.setClickable(enabled);

            layout_move.setEnabled(enabled);
            layout_move.setClickable(enabled);

            layout_more.setEnabled(enabled);
            layout_more.setClickable(enabled);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one PDF from the image files in the given list, one page per image sized to that
     * image, and writes it as PDF_<timestamp>.pdf into the folder returned by
     * DoneShareActivity.getFolderFor("PDF"). It is called with every file from the toolbar or with
     * the selection from the bottom menu, and runs on the calling thread while a progress dialog
     * is up.
     */
    public void createPdf(ArrayList<String> allSelectedFileList) {
        try

        {
            Logger.logEvent();

            // Indeterminate and not cancelable, so each path below must dismiss it.
            ProgressDialog progressDialog = ProgressDialog.show(SubFolderActivity.this, "Creating PDF", "Please wait ...", true, false);
            ArrayList<String> imagechooseList = new ArrayList<>();
            try {
                if (allSelectedFileList != null) {
                    if (allSelectedFileList.size() > 0) {
                        for (int i = 0; i < allSelectedFileList.size(); i++) {
                            String imageExtension = allSelectedFileList.get(i).substring(allSelectedFileList.get(i).lastIndexOf("."));

                            // only images go into the PDF
                            if (!imageExtension.equals(".txt") && !imageExtension.equals(".pdf")) {
                                imagechooseList.add(allSelectedFileList.get(i));
                            }
                            // The PDF is built only when the loop reaches the last entry, so every
                            // image is collected first. For [a.jpg, n.txt, b.jpg], imagechooseList
                            // is [a.jpg, b.jpg] at i=2 and the PDF gets two pages.
                            if (i == allSelectedFileList.size() - 1) {
                                if (imagechooseList.size() > 0) {
                                    // The name has one-second resolution.
                                    String t_timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                                    // The static folder name is assigned before the output folder
                                    // is resolved.
                                    DoneShareActivity.folderName = folderName;

                                    File dirPdf = DoneShareActivity.getFolderFor("PDF");
                                    File pdfFile = new File(dirPdf, "PDF_" + t_timeStamp + ".pdf");
                                    FileOutputStream pdfOut = null;
                                    try {
                                        String firstImagePath = imagechooseList.get(0);
                                        Image firstImage = Image.getInstance(firstImagePath);
                                        // An iText Image is a Rectangle, so the document starts
                                        // with the first image's size as its page size.
                                        Document document = new Document(firstImage);
                                        PdfWriter.getInstance(document, pdfOut = new FileOutputStream(pdfFile));
                                        document.open();
                                        for (String add : imagechooseList) {
                                            Image pageImage = Image.getInstance(add);
                                            pageImage.setAlignment(Image.MIDDLE);
                                            pageImage.setScaleToFitLineWhenOverflow(true);
                                            // The new page size only applies from the next page,
                                            // so it is set before newPage; zero margins and the
                                            // absolute position 0,0 make each image fill its page
                                            // exactly.
                                            document.setPageSize(pageImage);
                                            document.setMargins(0f, 0f, 0f, 0f);
                                            document.newPage();
                                            pageImage.setAbsolutePosition(0f, 0f);
                                            document.add(pageImage);
                                        }

                                        // Closing the document writes the PDF out; the dialog is
                                        // dismissed here only on success, while each failure below
                                        // is rethrown to the outer catch, which dismisses it and
                                        // shows the exception text.
                                        document.close();
                                        progressDialog.dismiss();
                                    } catch (BadElementException e4) {
                                        e4.printStackTrace();
                                        throw e4;
                                    } catch (IOException e4) {
                                        e4.printStackTrace();
                                        throw e4;
                                    } catch (DocumentException e4) {
                                        e4.printStackTrace();
                                        throw e4;
                                    } finally {
                                        // Closes the output stream on both success and failure
                                        // paths.
                                        if (pdfOut != null) {
                                            pdfOut.close();
                                        }
                                    }
                                    // On success, toasts, re-reads the folder and returns, which
                                    // also ends the loop.
                                    try {
                                        UiHelper.showToast(SubFolderActivity.this, "PDF Created Successfully.");
                                        imagechooseList.clear();
                                        refreshFileList();
                                        return;
                                    } catch (Exception e4) {
                                        e4.printStackTrace();
                                    }
                                } else {
                                    // Reached when the list held only .txt or .pdf files.
                                    UiHelper.showToast(SubFolderActivity.this, "No files to Create PDF.");
                                    progressDialog.dismiss();
                                }
                            }
                        }
                    } else {
                        UiHelper.showToast(SubFolderActivity.this, "No files to Create PDF.");
                        progressDialog.dismiss();
                    }
                } else {
                    UiHelper.showToast(SubFolderActivity.this, "No files to Create PDF.");
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
                progressDialog.dismiss();
                UiHelper.showToast(SubFolderActivity.this, "Something wrong: " + e.toString());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers each selected file with the media store, skipping null, blank, literal "null" and
     * missing paths; when the last index is processed it toasts and clears the adapter's
     * selection. Does nothing when the adapter or selection is missing.
     */
    public static void saveToGallery(SubFolderActivity activity) {
        try {

            if (activity.fileAdapter == null) {
                return;
            }

            ArrayList<String> selectedItems = activity.fileAdapter.selectedItems;
            Logger.logEvent();

            if (selectedItems == null || selectedItems.isEmpty()) {
                return;
            }

            for (int i = 0; i < selectedItems.size(); i++) {
                String path = selectedItems.get(i);

                if (path == null || path.trim().isEmpty()) {
                    continue;
                }

                if (path.equalsIgnoreCase("null")) {
                    continue;
                }
                if (!new File(path).exists()) {
                    continue;
                }

                addToMediaStore(path, activity);

                if (i == selectedItems.size() - 1) {
                    try {
                        Toast.makeText(activity, "Saved to Gallery!", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    activity.fileAdapter.clearSelection();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts an image row whose DATA column points at the existing path, with the MIME type
     * always image/jpeg and DATE_TAKEN set to now; no bytes are copied, and any failure is only
     * logged.
     */
    public static void addToMediaStore(String path, Context mContext) {
        try {
            ContentValues values = new ContentValues();
            long currentTime = System.currentTimeMillis();
            values.put(MediaStore.Images.Media.DATE_TAKEN, currentTime);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.Images.Media.DATA, path);
            mContext.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the folder dialog without setting MoveFolderDialog.copyOnly, so it runs in whatever
     * mode that static flag last held; the move action in onClick clears it first.
     */
    public static void openMoveDialog(SubFolderActivity activity) {
        try {
            MoveFolderDialog alertDialog = new MoveFolderDialog();
            alertDialog.show(activity.getSupportFragmentManager(), alertDialog.getTag());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the rename dialog; confirming and cancelling are handled by RenameConfirmListener and
     * RenameCancelListener, which receive the activity, the dialog and, for confirm, the text
     * field.
     */
    public static void showRenameDialog(SubFolderActivity activity) {
        try {
            final AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
            LayoutInflater inflater = LayoutInflater.from(activity);
            View subView = inflater.inflate(R.layout.dialog_enter_name, null, false);

            final EditText editDirName = subView.findViewById(R.id.input);
            final Button btnDone = subView.findViewById(R.id.btOk);
            Button btnCancel = subView.findViewById(R.id.btCancel);

            alertDialog.setView(subView);
            final AlertDialog dialog = alertDialog.create();
            // Pre-fills the current folder name and selects it all, so typing replaces it. A null
            // folderName would throw at length() and the dialog would not open.
            editDirName.setText(activity.folderName + "");
            editDirName.setSelection(activity.folderName.length());
            editDirName.selectAll();
            editDirName.requestFocus();
            UiHelper.toggleKeyboard(activity);

            btnDone.setOnClickListener(new RenameConfirmListener(activity, editDirName, dialog));

            btnCancel.setOnClickListener(new RenameCancelListener(activity, dialog));

            dialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs after the delete confirmation and its interstitial. Each selected path that is
     * non-blank, not the literal "null" and exists is deleted; a successful delete also drops it
     * from filePaths and notifies the adapter. The selection is then cleared and the folder
     * re-read.
     */
    public static void deleteSelected(SubFolderActivity activity) {
        try {
            if (activity.fileAdapter == null) {
                return;
            }

            ArrayList<String> selectedItems = activity.fileAdapter.selectedItems;
            Logger.logEvent();

            if (selectedItems != null && !selectedItems.isEmpty()) {

                for (int i = 0; i < selectedItems.size(); i++) {
                    String path = selectedItems.get(i);

                    if (path == null || path.trim().isEmpty()) {
                        continue;
                    }

                    if (path.equalsIgnoreCase("null")) {
                        continue;
                    }

                    File file = new File(path);

                    if (!file.exists()) {
                        continue;
                    }

                    if (file.delete()) {
                        activity.filePaths.remove(path);
                        activity.fileAdapter.notifyDataSetChanged();
                    }

                    // The success toast is tied to reaching the last index, not to every delete
                    // succeeding.
                    if (i == selectedItems.size() - 1) {
                        try {
                            Toast.makeText(activity, "Deleted Successfully!", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // selectedItems is the adapter's own list, not a copy, so this empties the adapter's
            // selection directly.
            selectedItems.clear();

            if (activity.fileAdapter != null) {
                activity.fileAdapter.clearSelection();
            }

            // Re-reading the disk rebuilds filePaths and the adapter, so any file whose delete
            // failed shows up again.
            activity.refreshFileList();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for confirmation; OK dismisses the dialog and shows an interstitial tagged "delete",
     * while Cancel only dismisses.
     */
    public final void showDeleteDialog() {

        try {
            final AlertDialog.Builder alertDialog = new AlertDialog.Builder(SubFolderActivity.this);
            LayoutInflater inflater = LayoutInflater.from(SubFolderActivity.this);
            View subView = inflater.inflate(R.layout.dialog_delete, null, false);

            final TextView msg = subView.findViewById(R.id.tv_msg);
            final Button btnOk = subView.findViewById(R.id.btOk);
            Button btnCancel = subView.findViewById(R.id.btCancel);

            alertDialog.setView(subView);
            final AlertDialog dlg = alertDialog.create();
            msg.setText("Are you sure to delete selected documents?");

            // Hides the soft keyboard before the dialog appears.
            UiHelper.hideKeyboard(SubFolderActivity.this);
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dlg.dismiss();
                        // files are deleted once the ad finishes or fails
                        AdManager.showFbInterstitial(SubFolderActivity.this, deleteListener, "delete", "", "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dlg.dismiss();
                }
            });

            dlg.show();
        } catch (
                Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both callbacks preload the next interstitial and, only for the tag "delete" compared without
     * case, delete the selection, so deletion goes ahead whether the ad closed or failed.
     */
    public AdManager.AdListener deleteListener = new AdManager.AdListener() {
        @Override
        public void onAdFailed(String tag) {
            try {
                AdManager.loadFbInterstitial(SubFolderActivity.this, getResources().getString(R.string.fb_interstitial_id));

                if (tag != null && !tag.trim().isEmpty() && tag.equalsIgnoreCase("delete")) {
                    deleteSelected(SubFolderActivity.this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onAdClosed(String tag) {
            try {
                AdManager.loadFbInterstitial(SubFolderActivity.this, getResources().getString(R.string.fb_interstitial_id));

                if (tag != null && !tag.trim().isEmpty() && tag.equalsIgnoreCase("delete")) {
                    deleteSelected(SubFolderActivity.this);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Clears filePaths, lists the folder, sorts newest first and, when there is at least one file,
     * binds a new adapter in a two-column grid and shows the toolbar actions. An empty folder or a
     * null listing (missing or unreadable folder) shows the empty-state text and hides the grid
     * and actions.
     */
    public void refreshFileList() {
        try {
            filePaths.clear();
            // The folder is resolved as StoragePaths.scanAppDir plus the folder name passed in the
            // "POS" extra. A null folderName yields a path ending in "/null".
            String folder = StoragePaths.scanAppDir + "/" + folderName;
            File path = new File(folder);
            files = path.listFiles();

            if (files != null && files.length > 0) {
                // newest first
                Arrays.sort(files, new Comparator<File>() {
                    @Override
                    public int compare(File o1, File o2) {
                        // Returns a sign instead of casting the long difference to int, which
                        // could overflow. With o1 at 2000 ms and o2 at 1000 ms, diff is 1000, so
                        // it returns -1 and o1 sorts first.
                        long diff = o1.lastModified() - o2.lastModified();
                        return diff > 0 ? -1 : diff == 0 ? 0 : 1;
                    }
                });

                for (int j = 0; j < files.length; j++) {
                    filePaths.add(files[j].getAbsolutePath());
                }


                if (filePaths != null && filePaths.size() > 0) {
                    try {
                        // The adapter gets this activity, the rebuilt path list and the folder
                        // name.
                        fileAdapter = new SubFolderAdapter(this, filePaths, folderName);
                        recycleSubFolder.setHasFixedSize(true);
                        recycleSubFolder.setLayoutManager(new GridLayoutManager(getApplicationContext(), 2));
                        recycleSubFolder.setNestedScrollingEnabled(true);
                        recycleSubFolder.setAdapter(fileAdapter);
                        txtNoFiles.setVisibility(View.INVISIBLE);
                        recycleSubFolder.setVisibility(View.VISIBLE);
                        iv_more.setVisibility(View.VISIBLE);
                        imgPDF.setVisibility(View.VISIBLE);
                        imgShare.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } else {
                // Empty state: the grid and the toolbar's share, PDF and more buttons are hidden.
                recycleSubFolder.setVisibility(View.GONE);
                txtNoFiles.setVisibility(View.VISIBLE);
                iv_more.setVisibility(View.GONE);
                imgPDF.setVisibility(View.GONE);
                imgShare.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each branch first checks UiHelper.isDoubleClick so rapid repeat taps are ignored; lnr_pdf
     * checks for a missing adapter before that.
     */
    @Override
    public void onClick(View view) {
        try {


            switch (view.getId()) {

                // Stores the folder name in DoneShareActivity's static field, then opens
                // MainActivity with selectTab 0 and finishes this screen.
                case R.id.ImgStartCam:
                    if (!UiHelper.isDoubleClick()) {
                        DoneShareActivity.folderName = folderName;
                        ImgStartCam.startAnimation(bounce);
                        Intent i = new Intent(SubFolderActivity.this, MainActivity.class);
                        i.putExtra("selectTab", 0);
                        startActivity(i);
                        finish();
                    }
                    break;
                case R.id.imgBack:
                    if (!UiHelper.isDoubleClick()) {
                        finish();
                    }
                    break;
                // Hides the selection bar and bottom menu and clears the adapter's selection;
                // toolbar and camera visibility are not changed here.
                case R.id.imgCloseSelection:
                    if (!UiHelper.isDoubleClick()) {
                        lnrSelection.setVisibility(View.GONE);
                        lnr_bottomMenu.setVisibility(View.GONE);
                        selectionMode = false;
                        if (fileAdapter != null) {
                            fileAdapter.clearSelection();
                        }
                    }
                    break;
                // The toolbar's PDF and share buttons act on every file in the folder, not on the
                // selection.
                case R.id.imgPDF:
                    if (!UiHelper.isDoubleClick()) {
                        createPdf(filePaths);
                    }
                    break;
                case R.id.imgShare:
                    if (!UiHelper.isDoubleClick()) {
                        shareFiles(filePaths);
                    }
                    break;
                case R.id.iv_more:
                    if (!UiHelper.isDoubleClick()) {

                        // The popup is themed through a ContextThemeWrapper, and its items are
                        // handled by MoreMenuListener, which is given this activity.
                        Context themedContext = new ContextThemeWrapper(this, R.style.PopupMenu);
                        PopupMenu popupMenuHelper = new PopupMenu(themedContext, iv_more);
                        popupMenuHelper.setOnMenuItemClickListener(new MoreMenuListener(this));
                        popupMenuHelper.inflate(R.menu.menu_folder_more);
                        popupMenuHelper.show();
                    }
                    break;
                case R.id.lnr_move:
                    if (!UiHelper.isDoubleClick()) {
                        UiHelper.vibrate(SubFolderActivity.this);
                        // The static flag is cleared before the dialog is shown.
                        MoveFolderDialog.copyOnly = false;
                        try {
                            MoveFolderDialog alertDialog = new MoveFolderDialog();
                            alertDialog.show(getSupportFragmentManager(), alertDialog.getTag());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                // Shares the selected files, then clears the selection; a missing adapter returns
                // from onClick at once.
                case R.id.lnr_share:
                    if (!UiHelper.isDoubleClick()) {
                        if (fileAdapter == null) {
                            return;
                        }
                        shareFiles(fileAdapter.selectedItems);
                        fileAdapter.clearSelection();
                    }
                    break;
                case R.id.lnr_pdf:
                    // A missing adapter returns before the double-click check.
                    if (fileAdapter == null) {
                        return;
                    }
                    if (!UiHelper.isDoubleClick()) {
                        createPdf(fileAdapter.selectedItems);
                        fileAdapter.clearSelection();
                    }
                    break;
                case R.id.lnr_delete:
                    if (!UiHelper.isDoubleClick()) {
                        showDeleteDialog();
                    }
                    break;
                case R.id.lnr_more:
                    if (!UiHelper.isDoubleClick()) {
                        Context context = new ContextThemeWrapper(this, R.style.PopupMenu);
                        PopupMenu popupMenuHelper = new PopupMenu(context, layout_more);
                        popupMenuHelper.setOnMenuItemClickListener(new MoreFilesMenuListener(this));
                        popupMenuHelper.inflate(R.menu.menu_files_more);
                        popupMenuHelper.show();
                    }
                    break;
                // Acts only in selection mode and decides by the caption. "Deselect All" empties
                // the selection, re-enters selection mode in the adapter and refreshes the bar
                // with the empty list, which resets the caption and dims the menu; any other
                // caption selects every file through the adapter.
                case R.id.tv_selectAll:
                    if (!UiHelper.isDoubleClick() && selectionMode) {
                        if (fileAdapter != null) {

                            String caption = tv_selectAll.getText().toString();

                            if (caption.trim().equalsIgnoreCase("Deselect All")) {
                                SubFolderAdapter adapter = fileAdapter;
                                try {
                                    adapter.selectedItems.clear();
                                    adapter.setSelectionMode(true, true);
                                    if (instance != null) {
                                        instance.updateSelectionUi(adapter.selectedItems);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Leaves the switch so selectAll below is not run.
                                break;
                            }

                            fileAdapter.selectAll();
                        }
                    }
                    break;
                default:
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Copies the file into the target folder; unless copyOnly, the source is deleted when it lies in another folder
    public void copyFile(File in, File destFolder, boolean copyOnly) {
        try {
            // Keeps the source file's name; a file of that name already in destFolder is
            // overwritten, since FileOutputStream truncates it.
            File out = new File(destFolder, in.getName());
            // Into the folder it already lies in: out is the file itself, which opening it for
            // writing would empty, so it is left as it is.
            if (out.getPath().equalsIgnoreCase(in.getPath())) {
                return;
            }
            FileChannel inChannel = null;
            FileChannel outChannel = null;
            try {
                outChannel = new FileOutputStream(out).getChannel();
                inChannel = new FileInputStream(in).getChannel();
                inChannel.transferTo(0, inChannel.size(), outChannel);
                // Closed early so the source can be deleted below; closing again in finally has no
                // effect.
                inChannel.close();
                if (!copyOnly) {
                    String folderPath = destFolder.getPath();
                    Logger.logEvent();
                    // The parent path is taken up to the last "/" and compared without case. For
                    // in=/x/A/p.jpg and destFolder=/x/B, the parent /x/A differs, so the source is
                    // deleted after the copy.
                    String fileParentPath = in.getPath().substring(0, in.getPath().lastIndexOf("/"));
                    if (!folderPath.equalsIgnoreCase(fileParentPath)) {
                        in.delete();
                    }
                }
            } finally {
                if (inChannel != null) {
                    inChannel.close();
                }
                if (outChannel != null) {
                    outChannel.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void shareFiles(ArrayList<String> files) {
        try {
            if (files == null || files.isEmpty()) {
                return;
            }
            ArrayList<Uri> filesUri = new ArrayList<>();

            if (files.size() > 0) {
                for (String path : files) {
                    File file = new File(path);

                    Uri photoUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
                    filesUri.add(photoUri);
                }

                Logger.logEvent();

                if (filesUri.size() > 0) {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                    // The folder name becomes the subject; a null name is concatenated as "null".
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "" + folderName);
                    shareIntent.setType("*/*");
                    shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, filesUri);
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_using)));
                } else {
                    Logger.showMessage(SubFolderActivity.this, "Nothing to Share!");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Switches to the selection UI with the PDF action shown and the bottom menu dimmed until
     * updateSelectionUi receives a non-empty list; without an adapter only the flag changes.
     */
    public void enterSelectionMode() {

        try {
            selectionMode = true;
            if (fileAdapter != null) {
                fileAdapter.setSelectionMode(true, true);
                lnr_bottomMenu.setVisibility(View.VISIBLE);
                lnrSelection.setVisibility(View.VISIBLE);
                layout_pdf.setVisibility(View.VISIBLE);
                layout_toolbar.setVisibility(View.GONE);
                ImgStartCam.setVisibility(View.GONE);
                setBottomMenuEnabled(false);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Clears the static handle so it does not keep a destroyed activity; code using instance
     * checks it for null.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    /**
     * Re-reads the folder on every resume, including the one right after onCreate, so the grid
     * matches the disk.
     */
    @Override
    public void onResume() {

        super.onResume();

        try {
            if (created) {
                refreshFileList();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
