/*
 * Runs the home screen of a document scanner. It lists the subfolders of the scan storage
 * directory, newest first, and lets the user start a scan, import, create folders, and select
 * folders to move, share, save to the gallery or delete. onCreate first checks that a native
 * library file exists under the storage directory and offers a download if it is missing. It then
 * loads ads, requests permissions, binds the views and calls loadFolders; onResume reloads the
 * list once initialized is set. Selection state lives in the adapter's selected list, and the bars
 * and buttons are toggled by showSelectionRow, updateSelectionState and resetSelection. A back
 * press either shows an exit ad, whose listener ends in exitApp, or calls exitApp directly.
 */
package com.scanlibrary;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.common.base.internal.storage.BitmapUriSaver;
import app.ads.helper.AdSettings;
import app.ads.helper.AdManager;
import app.ads.helper.Logger;
import app.imagepick.download.DownloadTask;
import app.imagepick.subfolder.SubfolderAdapter;
import app.imagepick.StoragePaths;
import app.progress.UiHelper;
import app.imagepick.utils.ImageUtils;
import app.files.transfer.MoveFolderDialog;

import com.docs.idcamscanner.R;
import com.facebook.ads.NativeAdLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.scanlibrary.Utility.CustomHorizontalProgresNoNum;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Serves as the click listener for the camera button and all six selection-bar controls, and
 * onClick dispatches them by view id.
 */
public class StartActivity extends AppCompatActivity implements OnClickListener {

	public ImageView startCamImage;
	/**
	 * Static reference to this screen, assigned at the start of onCreate's try block.
	 */
	public static StartActivity instance;
	public Animation bounceAnimation;
	public AdManager prefHelper;
	/**
	 * Copied from the "mainScreenBnr" preference, which onCreate flips on every launch, so the two
	 * banner kinds alternate.
	 */
	public boolean showBanner = false;
	/**
	 * Set true only if onCreate's try block runs to its end. If any setup step throws, it stays
	 * false and onResume never touches the possibly unbound views.
	 */
	public boolean initialized = false;

	/**
	 * Names of the entries in the scan directory, newest first. Its length is the denominator of
	 * the selection counter and the test for "Deselect All".
	 */
	public String folderNames[];

	public RecyclerView folderList;
	/**
	 * The download dialog built in showDownloadDialog; downloadListener dismisses it when the
	 * download finishes.
	 */
	public androidx.appcompat.app.AlertDialog progressDialog = null;


	public TextView noDataView;

	public SubfolderAdapter folderAdapter;

	public LinearLayout selectionLayout,bottomMenuLayout;
	public LinearLayout moveLayout;
	public LinearLayout shareLayout;
	public LinearLayout saveLayout;
	public LinearLayout deleteLayout;

	public ImageView closeSelectionImage;

	public TextView selectedCountView,selectAllView;

	/**
	 * True while the selection bars are meant to be shown; the Select All label reacts to taps
	 * only while it is true.
	 */
	public boolean selectionMode = false;
	/**
	 * Both callbacks call exitApp when the tag is null, blank or "exitApp" (case-insensitive) and
	 * ignore any other tag. showExitAd passes an empty tag, so closing the exit ad always leads to
	 * exitApp.
	 */
	public AdManager.AdListener interstitialListener = new AdManager.AdListener() {

		@Override
		public void onAdShown(String tag) {
			if (tag == null || tag.trim().isEmpty() || tag.equalsIgnoreCase("exitApp"))
				exitApp();
		}

		@Override
		public void onAdClosed(String tag) {
			if (tag == null || tag.trim().isEmpty() || tag.equalsIgnoreCase("exitApp"))
				exitApp();
		}
	};
	/**
	 * Chooses the back-press path and makes exitApp reset the stored exit counter instead of
	 * advancing it.
	 */
	public boolean exitAdEnabled = false;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

		try {
			instance = this;

			// Runs before the ad and view setup, so the download dialog can appear over the screen
			// while the rest of onCreate continues.
			checkSetupFile();

			prefHelper = new AdManager(this);
			// Defaults to false when unset, so the first launch takes the native-banner branch.
			showBanner = prefHelper.prefs.getBoolean("mainScreenBnr", false);

			// If this check throws, exitAdEnabled stays false and back presses go straight to
			// exitApp.
			try {
				exitAdEnabled = AdManager.isExitAdEnabled(StartActivity.this);
				Logger.logEvent();
			} catch (Exception e) {
				e.printStackTrace();
			}
			AdManager.loadFbInterstitial(this, getResources().getString(R.string.fb_interstitial_id));
			AdManager.loadInterstitial(this, getResources().getString(R.string.interstitial_id), interstitialListener);

			Toolbar toolbar = findViewById(R.id.toolbar);
			setSupportActionBar(toolbar);
			toolbar.getOverflowIcon().setColorFilter(getResources().getColor(R.color.text_light), PorterDuff.Mode.SRC_ATOP);
			// If any one of the seven permissions is missing, all seven are requested together
			// with code 100, which onRequestPermissionsResult handles.
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
					|| ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
					|| ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
					|| ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED
					|| ContextCompat.checkSelfPermission(this, Manifest.permission.SET_WALLPAPER) != PackageManager.PERMISSION_GRANTED
					|| ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED
					|| ContextCompat.checkSelfPermission(this, Manifest.permission.SYSTEM_ALERT_WINDOW) != PackageManager.PERMISSION_GRANTED) {
				requestPermissions(new String[]{Manifest.permission.CAMERA,
								Manifest.permission.WRITE_EXTERNAL_STORAGE,
								Manifest.permission.READ_EXTERNAL_STORAGE,
								Manifest.permission.ACCESS_NETWORK_STATE,
								Manifest.permission.SET_WALLPAPER,
								Manifest.permission.INTERNET,
								Manifest.permission.SYSTEM_ALERT_WINDOW},
						100);
			}

			bounceAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
					R.anim.bounce);

			startCamImage = findViewById(R.id.ImgStartCam);
			folderList = findViewById(R.id.recycleFolders);
			noDataView = findViewById(R.id.tv_noData);

			selectionLayout = findViewById(R.id.lnr_selection);
			bottomMenuLayout = findViewById(R.id.lnr_bottomMenu);
			moveLayout = findViewById(R.id.lnr_move);
			shareLayout = findViewById(R.id.lnr_share);
			saveLayout = findViewById(R.id.lnr_save);
			deleteLayout = findViewById(R.id.lnr_delete);
			selectedCountView = findViewById(R.id.tv_selectedCount);
			selectAllView = findViewById(R.id.tv_selectAll);
			closeSelectionImage = findViewById(R.id.imgCloseSelection);

			// Alternate between the banner and the native banner on each launch
			if (showBanner) {
				FrameLayout adContainerView = findViewById(R.id.frame_admobBnrAds);
				AdManager.loadBanner(this, adContainerView,getResources().getString(R.string.banner_id),"","");
				prefHelper.editor.putBoolean("mainScreenBnr", false);
				prefHelper.editor.commit();
			} else {
				NativeAdLayout nativeAdLayout = findViewById(R.id.native_ad_container);
				LinearLayout adView = findViewById(R.id.lnr_fbNative);
				AdManager.loadNativeBanner(this, nativeAdLayout, adView,getResources().getString(R.string.fb_native_banner_id),"","");
				prefHelper.editor.putBoolean("mainScreenBnr", true);
				prefHelper.editor.commit();
			}

			startCamImage.setOnClickListener(this);
			moveLayout.setOnClickListener(this);
			shareLayout.setOnClickListener(this);
			saveLayout.setOnClickListener(this);
			deleteLayout.setOnClickListener(this);
			closeSelectionImage.setOnClickListener(this);
			selectAllView.setOnClickListener(this);
			// The download dialog may already be showing from checkSetupFile, but its button can
			// only be tapped after onCreate returns. The DownloadTask therefore gets this listener
			// rather than null, unless an earlier step threw.
			downloadListener = new DownloadTask.Listener() {
				@Override
				public void onFinished() {
					try {
						if (progressDialog != null && progressDialog.isShowing())
							progressDialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
			Bundle bundle = new Bundle();
			bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "StartActivity");
			mFirebaseAnalytics.logEvent("StartActivity",bundle);


			// Fills the list once here; later refreshes come from onResume and from folder
			// creation or deletion.
			loadFolders();

			initialized = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public DownloadTask.Listener downloadListener;

	@Override
	public void onDestroy() {
		super.onDestroy();
		instance = this;
	}

	/**
	 * Builds the library path as the storage directory plus separator plus file name. If building
	 * the path or the exists check throws, setupFileExists stays false and the dialog is shown as
	 * if the file were missing. Note that the download target in showDownloadDialog is the storage
	 * directory path plus ".zip", a sibling of the directory and not a file inside it.
	 */
	public final void checkSetupFile() {
		try {


			boolean setupFileExists = false;

			try {

				File scannerBinary = new File(BitmapUriSaver.getStorageDir(StartActivity.this) + File.separator + "libopencv_java3.so");

				try {
					setupFileExists = scannerBinary.exists();
				} catch (Exception e) {
					setupFileExists = false;
				}

			} catch (Exception e) {
			}

			try {
				if (!setupFileExists) // if file not exists
					showDownloadDialog(StartActivity.this, "Download Setup File", "Download Size: 5 MB.\n\nCamScanner needs to download this file to scan documents.");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

		/**
		 * Updates the "appExitCount" preference, then replaces the whole task with ExitActivity
		 * and finishes this screen. When exit ads are off, the counter starts at 1 if unset and
		 * goes up by one per exit. Once it passes AdSettings.exitCountLimit it wraps to 0. For a
		 * limit of 3, stored values go 2, 3, then 0, then 1.
		 */
		public final void exitApp() {
		try {


			if (exitAdEnabled) {
				// With exit ads on, the counter is pinned to 0.
				prefHelper.editor.putInt("appExitCount", 0);
			} else {
				int exitAppCounter = 0;
				exitAppCounter = prefHelper.prefs.getInt("appExitCount", 1);
				exitAppCounter = exitAppCounter + 1;
				if (exitAppCounter > AdSettings.exitCountLimit) {
					exitAppCounter = 0;
					prefHelper.editor.putInt("appExitCount", 0);
				} else
					prefHelper.editor.putInt("appExitCount", exitAppCounter);
			}
			// One commit covers whichever branch wrote the counter.
			prefHelper.editor.commit();


			try {
				// CLEAR_TASK with NEW_TASK empties the current task, so ExitActivity is left as
				// its only activity.
				Intent intent = new Intent(StartActivity.this, ExitActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}

			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each selected entry is a folder name under StoragePaths.scanAppDir. Every existing file in
	 * it is registered with MediaStore through addToGallery. isSaved is never reset inside the
	 * loop, so it means "some selected folder had files". If the last folder is empty but an
	 * earlier one was not, the final message is still "Saved to Gallery!". Only when every
	 * selected folder is empty or missing does the empty-folder toast appear.
	 */
	public final void saveSelectedToGallery() {
		try {
			if (folderAdapter == null)
				return;
			ArrayList<String> selectedFiles = folderAdapter.selected;
			Logger.logEvent();
			if (selectedFiles != null && !selectedFiles.isEmpty()) {
				boolean isSaved = false;
				for (int i = 0; i < selectedFiles.size(); i++) {
					String folderName = selectedFiles.get(i);
					String saveFolderDirPath = StoragePaths.scanAppDir + "/" + folderName;
					File savedFolder = new File(saveFolderDirPath);

					// listFiles returns null for a missing path or a non-directory; such a folder
					// is skipped and does not set isSaved.
					File[] savedImagesFiles = savedFolder.listFiles();
					if (savedImagesFiles != null && savedImagesFiles.length > 0) {
						for (int j = 0; j < savedImagesFiles.length; j++) {
							File imageFile = savedImagesFiles[j];
							if (imageFile != null && imageFile.exists()) {

								StartActivity.addToGallery(imageFile.getPath(), this);
								// On the last folder's last file the toast shows and the selection
								// is cleared, after every file of the selected folders was added.
								if (i == selectedFiles.size() - 1 && j == savedImagesFiles.length - 1) {
									try {
										Toast.makeText(StartActivity.this, "Saved to Gallery!", Toast.LENGTH_SHORT).show();
									} catch (Exception e) {
										e.printStackTrace();
									}
									folderAdapter.clearSelection();
									break;
								}
							}
						}
						isSaved = true;
					}

					try {
						// The message and clearSelection happen once, at the last selected folder,
						// after all earlier folders were processed.
						if (i == selectedFiles.size() - 1) {
							try {
								if (isSaved) {
									Toast.makeText(StartActivity.this, "Saved to Gallery!", Toast.LENGTH_SHORT).show();
								} else if (selectedFiles.size() == 1 || !isSaved) {
									Toast toast = Toast.makeText(StartActivity.this, "Empty folder cant be Save!", Toast.LENGTH_SHORT);
									toast.show();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							folderAdapter.clearSelection();
							break;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a non-cancelable dialog from dialog_download_progress with the given title and
	 * message, and stores it in progressDialog so downloadListener can dismiss it. The button
	 * checks for a network, reveals the progress views and starts a DownloadTask. The task gets
	 * the URL from BitmapUriSaver.getDownloadUrl and the destination path of the storage directory
	 * plus ".zip".
	 */
	public void showDownloadDialog(Context context, String title, String message) {
		try {
			androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(StartActivity.this);
			View dialogView = getLayoutInflater().inflate(R.layout.dialog_download_progress, null);
			TextView tv_title = dialogView.findViewById(R.id.tv_title);
			TextView tv_msg = dialogView.findViewById(R.id.tv_msg);
			final TextView tv_progress = dialogView.findViewById(R.id.tv_progress);
			final CustomHorizontalProgresNoNum progress = dialogView.findViewById(R.id.progress);
			final Button btn_ok = dialogView.findViewById(R.id.btn_ok);
			tv_title.setText(title);
			tv_msg.setText(message);
			btn_ok.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {

						// Without a network the dialog stays open and the button stays enabled, so
						// the user can retry.
						if (!Logger.isNetworkAvailable(StartActivity.this)) {
							UiHelper.showToast(context, "Please check your Internet!");
							return;
						}

						tv_progress.setVisibility(View.VISIBLE);
						progress.setVisibility(View.VISIBLE);

						btn_ok.setText("Downloading...");
						// Disabled so a second tap cannot start another download. Nothing here
						// re-enables it, and with a non-cancelable dialog, closing depends on
						// downloadListener.onFinished.
						btn_ok.setEnabled(false);
						btn_ok.setClickable(false);
						DownloadTask downloadTask = new DownloadTask(progress, tv_progress, downloadListener, context);
						downloadTask.execute(BitmapUriSaver.getDownloadUrl(), BitmapUriSaver.getStorageDir(StartActivity.this) + ".zip");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			builder.setView(dialogView);


			progressDialog = builder.create();
			// The transparent window background leaves the inflated layout's own background as the
			// only one drawn.
			progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			// Back presses and outside taps do not close the dialog.
			progressDialog.setCancelable(false);
			progressDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
    public void onClick(View view) {

		switch (view.getId()) {
			case R.id.ImgStartCam:
			try {
				// Clears the shared folder name before a fresh scan, then opens MainActivity on
				// tab 0 and finishes this screen.
				DoneShareActivity.folderName = "";
				startCamImage.startAnimation(bounceAnimation);
				Intent intent = new Intent(StartActivity.this, MainActivity.class);
				intent.putExtra("selectTab", 0);
				startActivity(intent);
				finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
				break;
			case R.id.imgCloseSelection:
				try {
					// Each guarded action runs only when UiHelper.isDoubleClick returns false.
					if (!UiHelper.isDoubleClick()) {
						selectionLayout.setVisibility(View.GONE);
						bottomMenuLayout.setVisibility(View.GONE);
						selectionMode = false;
						if (folderAdapter != null)
							folderAdapter.clearSelection();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;


			case R.id.tv_selectAll:
				try {
					if (!UiHelper.isDoubleClick() && selectionMode)
						if (folderAdapter != null) {
							// The label is the toggle state: updateSelectionState sets "Deselect
							// All" only when every listed folder is selected.
							if (selectAllView.getText().toString().trim().equalsIgnoreCase("Deselect All")) {
								folderAdapter.deselectAllItems();
							} else {
								folderAdapter.selectAllItems();
							}
						}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.lnr_move:
				try {
					if (!UiHelper.isDoubleClick()) {
						UiHelper.vibrate(this);

						// Both fields are static, so they are reset on every open; values set by
						// another caller would otherwise carry over into this move.
						MoveFolderDialog.keepSelection = false;
						MoveFolderDialog.copyOnly = false;
						try {
							MoveFolderDialog moveFolderDialog = new MoveFolderDialog();
							moveFolderDialog.show(getSupportFragmentManager(), moveFolderDialog.getTag());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.lnr_share:
				try {
					if (!UiHelper.isDoubleClick() && folderAdapter != null) {
						ArrayList<String> selectedFiles = folderAdapter.selected;
						// Selection is cleared right after the share starts, whether or not
						// anything was shared.
						shareSelected(selectedFiles);
						folderAdapter.clearSelection();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.lnr_save:
				if (folderAdapter != null) {
					try {
						if (!UiHelper.isDoubleClick()) {
							saveSelectedToGallery();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case R.id.lnr_delete:
				try {
					if (!UiHelper.isDoubleClick()) {
						showDeleteDialog();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

		}
	}



	@Override
	public void onResume() {
		super.onResume();


		// Reloading on each resume picks up folders changed by other screens. It waits for
		// initialized because the first onResume follows an onCreate that has already loaded the
		// list.
		if (initialized)
			loadFolders();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	/**
	 * Only inserts a MediaStore row pointing at the existing path through the DATA column; no
	 * bytes are written. The MIME type is always image/jpeg whatever the file holds, and any
	 * failure is printed and ignored.
	 */
	public static void addToGallery(String filePath,Context context) {
		try {


			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
			values.put(MediaStore.MediaColumns.DATA, filePath);
			context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Depth-first: children go first because a directory can only be deleted once it is empty. The
	 * child results are ignored, and only the top-level delete result is returned.
	 */
	public static boolean deleteRecursively(File file) {
		for (File child : file.listFiles()) {
			if (child.isDirectory()) {
				deleteRecursively(child);
			} else {
				child.delete();
			}
		}

		return file.delete();
	}

	/**
	 * Dims the bottom bar to half opacity and turns off clicks on it and on all four action
	 * layouts, or restores full opacity and clicks.
	 */
	public final void setActionButtonsEnabled(boolean enabled) {
		try {
			if (enabled)
				bottomMenuLayout.setAlpha(1);
			else
				bottomMenuLayout.setAlpha(0.5f);
			bottomMenuLayout.setEnabled(enabled);
			bottomMenuLayout.setClickable(enabled);
			saveLayout.setEnabled(enabled);
			saveLayout.setClickable(enabled);
			shareLayout.setEnabled(enabled);
			shareLayout.setClickable(enabled);
			deleteLayout.setEnabled(enabled);
			deleteLayout.setClickable(enabled);
			moveLayout.setEnabled(enabled);
			moveLayout.setClickable(enabled);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets selectionMode even without an adapter, but shows the bars only when an adapter exists.
	 * The actions start disabled until updateSelectionState receives a non-empty selection, and
	 * the camera button is hidden while selecting.
	 */
	public void showSelectionRow() {
		try {
			selectionMode = true;
			if (folderAdapter != null) {
				folderAdapter.setSelectionMode(true,true);
				bottomMenuLayout.setVisibility(View.VISIBLE);
				selectionLayout.setVisibility(View.VISIBLE);
				startCamImage.setVisibility(View.GONE);
				setActionButtonsEnabled(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * For a non-empty list, shows count/total and enables the actions. With 2 of 5 folders
	 * selected the label reads "2/5" with "Select All"; with 5 of 5 it reads "5/5" with "Deselect
	 * All". A null or empty list clears the count and disables the actions but keeps the bars and
	 * selectionMode.
	 */
	public void updateSelectionState(ArrayList<String> selectedFiles) {
		try {
			if (selectedFiles != null && !selectedFiles.isEmpty()) {
				selectionMode = true;
				int selectedCount = selectedFiles.size();
				if (selectedCount > 0) {
					selectedCountView.setText(selectedCount + "/" + folderNames.length);
					selectAllView.setText(selectedCount == folderNames.length ? "Deselect All" : "Select All");
					setActionButtonsEnabled(true);
				}
			} else {
				selectAllView.setText("Select All");
				selectedCountView.setText("");
				setActionButtonsEnabled(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Leaves selection mode and brings the camera button back; the adapter's own selection is not
	 * touched here.
	 */
	public void resetSelection() {
		try {
			selectAllView.setText("Select All");
			selectionMode = false;
			bottomMenuLayout.setVisibility(View.GONE);
			selectionLayout.setVisibility(View.GONE);
			startCamImage.setVisibility(View.VISIBLE);
			selectedCountView.setText("");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Every handled item returns true; other ids go to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.action_appStore) {
			try {
				Intent appStoreIntent = new Intent(StartActivity.this, AppsStoreActivity.class);
				startActivity(appStoreIntent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}
		else if (id == R.id.action_newFolder) {
			try {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				ViewGroup viewgroup = findViewById(android.R.id.content);
				View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dialog_enter_name, viewgroup, false);
				final EditText input = view.findViewById(R.id.input);
				Button btnOk = view.findViewById(R.id.btOk);
				Button btnCancel = view.findViewById(R.id.btCancel);
				builder.setView(view);

				final AlertDialog dialog = builder.create();
				input.requestFocus();
				// The keyboard is toggled before the dialog shows, with focus already on the
				// input.
				UiHelper.toggleKeyboard(StartActivity.this);

				btnOk.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						String folderName = input.getText().toString();
						// The name is trimmed before use, and the literal text "null" is rejected
						// like a blank name. An existing folder keeps the dialog open with a
						// message; a new one is created, the list reloaded and the dialog closed.
						if (folderName != null && !folderName.trim().isEmpty() && !folderName.equalsIgnoreCase("null")) {
							String rootPath = StoragePaths.scanAppDir;
							File folder = new File(rootPath + "/" + folderName.trim());
							if (!folder.exists()) {
								folder.mkdirs();
								loadFolders();
								dialog.dismiss();
							} else
								Logger.showMessage(StartActivity.this, "Already Exists!");
						} else
							Logger.showMessage(StartActivity.this, "Please Enter Valid Folder Name!");
					}
				});

				btnCancel.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		} else if (id == R.id.action_importFromGallery) {
			try {
				if (!UiHelper.isDoubleClick()) {
					UiHelper.vibrate(this);
					try {
						DoneShareActivity.folderName = "";
						// The scan works in the app's private files directory.
						ScanActivity.tempPath = getFilesDir().getAbsolutePath();
						// A document scan, whichever camera tab was used last
						ScanActivity.scanSource = 0;
						Intent initScanIntent = new Intent(StartActivity.this, ScanActivity.class);
						initScanIntent.putExtra("selectContent", 5);
						startActivityForResult(initScanIntent, 100);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		} else if (id == R.id.action_select) {
			try {
				if (!UiHelper.isDoubleClick()) {
					UiHelper.vibrate(this);
					showSelectionRow();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}
		else if (id == R.id.action_rateus) {
			try {
				String appPackageName = getApplicationContext().getPackageName();
				try {
					// The market scheme goes to an installed store app; if no activity handles it,
					// the store's web page is opened instead.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
				} catch (ActivityNotFoundException anfe) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		} else if (id == R.id.action_share) {
			try {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
				String shareMessage = "\nLet me recommend you this application\n\n";
				shareMessage = shareMessage + "https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName() + "\n\n";
				intent.putExtra(Intent.EXTRA_TEXT, shareMessage);
				startActivity(Intent.createChooser(intent, "choose one"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}
		else if (id == R.id.action_more) {
			try {
				Intent myAppsIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Studio"));
				startActivity(myAppsIntent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		} else if (id == R.id.action_policy) {
			try {
				Intent policyIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("https://sites.google.com/view/sample-docs-terms/home"));
				startActivity(policyIntent);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Lists the scan directory, sorts it newest first and rebuilds the adapter from the names. If
	 * listFiles returns null, folderNames keeps its previous value, so an earlier list can be
	 * shown again. With modification times 100, 300 and 200 the order becomes 300, 200, 100.
	 */
	public void loadFolders() {
		try {
			Logger.logScreen(StartActivity.this,"middle");
			String rootPath = StoragePaths.scanAppDir;
			File rootFile = new File(rootPath);
			File[] folderFiles = rootFile.listFiles();
			if (folderFiles != null) {
				if (folderFiles.length > 0)
					Arrays.sort(folderFiles, new Comparator<File>() {
						public int compare(File o1, File o2) {

							long lastModified1 = o1.lastModified();
							long lastModified2 = o2.lastModified();

							// newest first
							long difference = (lastModified1
									- lastModified2);

							if (difference > 0) {
								return -1;
							} else if (difference == 0) {
								return 0;
							} else {
								return 1;
							}

						}
					});

				folderNames = new String[folderFiles.length];

				for (int i = 0; i < folderFiles.length; i++) {
					folderNames[i] = folderFiles[i].getName();
				}
			}
			if (folderNames != null && folderNames.length > 0) {
				noDataView.setVisibility(View.GONE);
				folderList.setVisibility(View.VISIBLE);
				// A new adapter on every reload drops any previous selection.
				folderAdapter = new SubfolderAdapter(this, folderNames);
				folderList.setHasFixedSize(true);
				folderList.setNestedScrollingEnabled(true);

				// A span count of 1 makes the grid a single-column list.
				GridLayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), 1);
				folderList.setLayoutManager(layoutManager);

				folderList.setAdapter(folderAdapter);
			} else {
				noDataView.setVisibility(View.VISIBLE);
				folderList.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * For every existing file in each selected folder, collects a FileProvider content URI with
	 * authority package name plus ".provider". All of them are sent in one ACTION_SEND_MULTIPLE
	 * chooser. If no selected folder had files, the empty-folder toast is shown instead, and the
	 * selection is cleared at the last folder.
	 */
	public final void shareSelected(ArrayList<String> selectedFiles) {

		try {
			if (selectedFiles != null && !selectedFiles.isEmpty() && selectedFiles.size() > 0) {
				ArrayList<Uri> imageUris = new ArrayList<>();
				if (!selectedFiles.isEmpty()) {
					boolean isShared = false;
					for (int i = 0; i < selectedFiles.size(); i++) {
						String folderName = selectedFiles.get(i);
						String saveFolderDirPath = StoragePaths.scanAppDir + "/" + folderName;
						Logger.logEvent();
						File savedFolder = new File(saveFolderDirPath);

						File[] savedImagesFiles = savedFolder.listFiles();
						if (savedImagesFiles != null && savedImagesFiles.length > 0) {
							for (int j = 0; j < savedImagesFiles.length; j++) {
								File imageFile = savedImagesFiles[j];
								if (imageFile != null && imageFile.exists()) {

									Uri imageUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", imageFile);
									imageUris.add(imageUri);

									// The share sheet is only started at the last file of the last
									// selected folder. URIs collected from all folders are sent
									// together in one intent.
									if (i == selectedFiles.size() - 1 && j == savedImagesFiles.length - 1) {
										try {

											if (imageUris.size() > 0) {

												Intent shareIntent = new Intent();
												shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
												shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Shared from " + getResources().getString(R.string.app_name));
												// A wildcard type, since a folder's files are not
												// limited to one format.
												shareIntent.setType("*/*");

												shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);

												// Grants the receiving app read access to the
												// content URIs; without it they could not be opened.
												shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
												String title = getResources().getString(R.string.share_using);
												Intent chooser = Intent.createChooser(shareIntent, title);
												startActivity(chooser);
											} else {
												Logger.showMessage(StartActivity.this, "Nothing to Share!");
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
										folderAdapter.clearSelection();
										break;
									}


								}
							}
							isShared = true;
						}

						try {
							if (i == selectedFiles.size() - 1) {
								try {
									if (!isShared && (selectedFiles.size() == 1 || !isShared))
										Toast.makeText(StartActivity.this, "Empty folder cant be Save!", Toast.LENGTH_SHORT).show();
									else if (imageUris.size() > 0) // the last selected folder was empty: share the earlier ones' files
										startActivity(Intent.createChooser(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*").putExtra(Intent.EXTRA_SUBJECT, "Shared from " + getResources().getString(R.string.app_name))
												.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION), getResources().getString(R.string.share_using)));
								} catch (Exception e) {
									e.printStackTrace();
								}
								folderAdapter.clearSelection();
								break;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing when the destination equals the source's parent, taken as the path up to its
	 * last "/". For "/a/b/c.jpg" the parent is "/a/b", so a destination of "/a/b" is skipped.
	 * Otherwise it copies the bytes with transferTo into a file of the same name, and when isCopy
	 * is false it deletes the source, which makes the call a move.
	 */
	public void copyFile(File sourceFile, File destFolder, boolean isCopy) {
		try {
			if (!destFolder.getPath().equalsIgnoreCase(sourceFile.getPath().substring(0, sourceFile.getPath().lastIndexOf("/")))) {
				File destFile = new File(destFolder, sourceFile.getName());
				FileChannel source = null;
				FileChannel destination = null;
				try {
					destination = new FileOutputStream(destFile).getChannel();
					source = new FileInputStream(sourceFile).getChannel();
					source.transferTo(0, source.size(), destination);
					source.close();
					// The source is deleted only after the transfer completed; an exception during
					// the copy skips the deletion and leaves the source in place.
					if (!isCopy) {
						Logger.logEvent();
						sourceFile.delete();

					}
				} finally {
					if (source != null) {
						source.close();
					}
					if (destination != null) {
						destination.close();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows a confirmation built from dialog_delete; only the OK button leads to
	 * deleteSelectedFolders.
	 */
	public final void showDeleteDialog() {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(StartActivity.this);
			View view = LayoutInflater.from(StartActivity.this).inflate(R.layout.dialog_delete, null, false);
			Button btnOk = view.findViewById(R.id.btOk);
			Button btnCancel = view.findViewById(R.id.btCancel);
			builder.setView(view);

			final AlertDialog dialog = builder.create();
			UiHelper.hideKeyboard(StartActivity.this);

			btnOk.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						// The dialog is closed before deleting, so the folder list reload inside
						// deleteSelectedFolders is not covered by the dialog.
						dialog.dismiss();
						deleteSelectedFolders(StartActivity.this);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			btnCancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes every selected name that is not blank and not the literal "null" under
	 * StoragePaths.scanAppDir, recursively. The list is reloaded when the last index is reached.
	 * Afterwards the selected list and the adapter's selection are cleared.
	 */
	public static void deleteSelectedFolders(StartActivity startActivity) {
		try {
			if (startActivity.folderAdapter != null) {
				ArrayList<String> selectedFiles = startActivity.folderAdapter.selected;
				Logger.logEvent();
				if (selectedFiles != null && !selectedFiles.isEmpty()) {
					for (int i = 0; i < selectedFiles.size(); i++) {
						String folderName = selectedFiles.get(i);
						if (folderName != null && !folderName.trim().isEmpty() && !folderName.equalsIgnoreCase("null")) {
							try {
								String saveFolderDirPath = StoragePaths.scanAppDir + "/" + folderName;
								File savedFolder = new File(saveFolderDirPath);
								deleteRecursively(savedFolder);
								if (i == selectedFiles.size() - 1) {
									startActivity.loadFolders();
									break;
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
				selectedFiles.clear();
				if (startActivity.folderAdapter != null)
					startActivity.folderAdapter.clearSelection();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRequestPermissionsResult(final int requestCode, String permissions[], final int[] grantResults) {
		// For request 100, the first denied result shows the warning once and returns without
		// checking the rest.
		if (requestCode == 100) {
			try {
				for (int result : grantResults) {
					if (result == PackageManager.PERMISSION_DENIED) {
						Toast.makeText(this, R.string.permission_warning, Toast.LENGTH_LONG).show();
						return;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For request 555 with RESULT_OK, resolves the picked PDF to a file path and opens it
		// read-only. Each page is rendered at its own size into an ARGB_8888 bitmap. A page is
		// closed before the next openPage, because PdfRenderer allows only one open page at a
		// time.
		if(requestCode == 555 && resultCode == RESULT_OK) {
			try {
				Uri selectedPdfUri = data.getData();
				ParcelFileDescriptor fileDescriptor = null;
				try {
					File file = new File(ImageUtils.getPath(selectedPdfUri, this));
					fileDescriptor = ParcelFileDescriptor.open(file,ParcelFileDescriptor.MODE_READ_ONLY);
					PdfRenderer renderer = new PdfRenderer(fileDescriptor);
					final int pageCount = renderer.getPageCount();
					for (int i=0; i<pageCount; i++){
						PdfRenderer.Page page = renderer.openPage(i);
						Bitmap bitmap = Bitmap.createBitmap(page.getWidth(),page.getHeight(), Bitmap.Config.ARGB_8888);
						page.render(bitmap,null,null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
						page.close();
					}



				}
				catch (Exception ex){
					ex.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}


	}

	@Override
	public void onBackPressed() {
		Logger.logEvent();
		try {
			// With exit ads on, exitApp runs from interstitialListener once the ad is shown or
			// closed; otherwise it runs right away.
			if (exitAdEnabled) {
				AdManager.showExitAd(this, interstitialListener, "","");
			} else
				exitApp();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
