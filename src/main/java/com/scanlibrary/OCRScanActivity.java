/*
 * Shows OCR text from the OCR_DATA intent extra in an editable field and lets the user copy it,
 * save it to a text file or share it. onCreate wires the buttons, logs a Firebase Analytics event
 * and fills the field. When the field is still empty, it shows a dialog whose button finishes the
 * activity. Copy, save and share each read the field at click time, not the ocrData field.
 */
package com.scanlibrary;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.docs.idcamscanner.R;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class OCRScanActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * The raw extra as received; once onCreate has run, every action reads the field's text
     * instead of this value.
     */
    public String ocrData;
    public ImageView backButton;
    public TextView shareButton, saveButton, copyButton;
    public EditText resultText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ocr_scan);
        try {


            backButton = findViewById(R.id.imgBack);
            resultText = findViewById(R.id.textresult);
            copyButton = findViewById(R.id.imgCopy);
            saveButton = findViewById(R.id.imgSave);
            shareButton = findViewById(R.id.imgShare);


            copyButton.setOnClickListener(this);
            saveButton.setOnClickListener(this);
            shareButton.setOnClickListener(this);
            backButton.setOnClickListener(this);


            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "OCRScanActivity");
            mFirebaseAnalytics.logEvent("OCRScanActivity", bundle);

            Intent data = getIntent();

            ocrData = data.getStringExtra("OCR_DATA");
            if (ocrData != null) {
                // Null or whitespace-only text is never put in the field, so the empty check below
                // then tests the layout's initial text.
                if (!ocrData.trim().isEmpty()) {
                    resultText.setText(ocrData);
                }
            }
            // An empty field gets a dialog, and pressing its OK button finishes the activity.
            if (resultText.getText().toString().equals("")) {
                try {
                    AlertDialog alertDialog = new AlertDialog.Builder(OCRScanActivity.this).create();
                    alertDialog.setMessage("try again ! Select Valid Document for OCR Detection");
                    alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });

                    alertDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }


        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgCopy:
                try {
                    String text = resultText.getText().toString();
// Gets a handle to the clipboard service.
                    ClipboardManager clipboard = (ClipboardManager)
                            getSystemService(Context.CLIPBOARD_SERVICE);
// Creates a new text clip to put on the clipboard
                    ClipData clip = ClipData.newPlainText("label", text);
// Set the clipboard's primary clip.
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(this, "Text Copied!", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.imgSave:
                try {
                    // Saves the field as the user left it, edits included.
                    String data = resultText.getText().toString();
                    File folder = DoneShareActivity.getFolderFor("OCR");
                    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                    // The name has one-second resolution, and FileWriter truncates an existing
                    // file, so a second save within the same second replaces the first.
                    String fileName = "OCR_" + timeStamp + ".txt";
                    try {
                        File file = new File(folder, fileName);
                        // FileWriter uses the platform default charset, UTF-8 on Android;
                        // try-with-resources closes it before the toast, so "Saved!" appears only
                        // after the write and close succeed.
                        try (FileWriter writer = new FileWriter(file)) {
                            writer.write(data);
                        }
                        Toast.makeText(this, "Saved!", Toast.LENGTH_SHORT).show();
                    } catch (IOException e) {
                        // An I/O failure is shown to the user as a toast; any other exception
                        // reaches the outer catch and is only logged.
                        Toast.makeText(this, "Something wrong: " + e.toString(), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }

                break;
            case R.id.imgShare:
                try {
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("text/plain");
                    share.putExtra(Intent.EXTRA_TEXT, resultText.getText().toString());
                    // The chooser lists apps that accept plain text, and its title comes from the
                    // share_using string resource.
                    startActivity(Intent.createChooser(share, getString(R.string.share_using)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.imgBack:
                finish();

                break;
            // Any other view id also closes the screen.
            default:
                finish();

        }
    }
}
