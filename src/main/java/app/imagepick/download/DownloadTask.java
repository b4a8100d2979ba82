/*
 * Runs its work across the AsyncTask threads: onPreExecute resets the bar and text on the UI
 * thread, doInBackground downloads and unpacks on a worker thread, and publishProgress hands each
 * new percentage to onProgressUpdate back on the UI thread. onPostExecute turns the boolean result
 * into the toast and the listener call. The views, listener and context are held from
 * construction, so the task must be built with views that still exist when it runs.
 */
package app.imagepick.download;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Downloads the setup file (the scanner libraries zip) and unpacks it.
 * {@code execute(url, zipPath)}: fetches {@code url} into {@code zipPath} with the percentage shown in the
 * text and the bar, unzips it into {@code zipPath} less ".zip", deletes the zip, then calls the listener
 * (also after a failure, which a toast reports, so the caller's dialog always closes).
 */
public class DownloadTask extends AsyncTask<String, Integer, Boolean> {

    public interface Listener {
        void onFinished();
    }

    private static final String TAG = "DownloadTask";

    public final ProgressBar progressBar;
    public final TextView progressText;
    public final Listener listener;
    public final Context context;

    public DownloadTask(ProgressBar progressBar, TextView progressText, Listener listener, Context context) {
        this.progressBar = progressBar;
        this.progressText = progressText;
        this.listener = listener;
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        progressBar.setMax(100);
        progressBar.setProgress(0);
        progressText.setText("0%");
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // params must hold the URL first and the zip path second.
        String url = params[0];
        String zipPath = params[1];
        File zipFile = new File(zipPath);
        try {
            download(url, zipFile);
            // Cuts the last four characters, so the zip path is expected to end in ".zip":
            // "/data/libs.zip" unpacks into "/data/libs". A path shorter than four characters
            // throws here, which the catch turns into false.
            File targetDir = new File(zipPath.substring(0, zipPath.length() - ".zip".length()));
            unzip(zipFile, targetDir);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "Setup file download failed: " + url, e);
            return false;
        } finally {
            // Runs after success and after failure alike, so neither a finished zip nor a partial
            // one stays on disk.
            zipFile.delete();
        }
    }

    private void download(String url, File zipFile) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // A connect over 15 s or a read stalled over 30 s throws an IOException, reported as a
        // failed download.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            // Is -1 when the server sends no length; then no percentages are published until the
            // final 100.
            long total = connection.getContentLengthLong();
            zipFile.getParentFile().mkdirs();
            try (InputStream in = new BufferedInputStream(connection.getInputStream());
                 OutputStream out = new FileOutputStream(zipFile)) {
                byte[] buffer = new byte[64 * 1024];
                long done = 0;
                int lastPercent = -1;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (total > 0) {
                        // The product is taken in long to avoid overflow: with total 2,000,000 and
                        // done 65,536 the result is 3.
                        int percent = (int) (done * 100 / total);
                        // Publishes only when the whole percentage changes, so the UI gets at most
                        // one update per percent rather than one per buffer.
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            publishProgress(percent);
                        }
                    }
                }
            }
            // Fills the bar even when the length was unknown and no earlier percentage was sent.
            publishProgress(100);
        } finally {
            connection.disconnect();
        }
    }

    private static void unzip(File zipFile, File targetDir) throws IOException {
        targetDir.mkdirs();
        try (ZipInputStream zip = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)))) {
            byte[] buffer = new byte[64 * 1024];
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                // Entry names may contain folders ("lib/a.so"); the parent folders are made below
                // before the file is written.
                File out = new File(targetDir, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    int n;
                    // Returns -1 at the end of the current entry, not of the whole archive, so
                    // each file gets exactly its own bytes.
                    while ((n = zip.read(buffer)) != -1) {
                        os.write(buffer, 0, n);
                    }
                }
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        int percent = values[0];
        progressBar.setProgress(percent);
        progressText.setText(percent + "%");
    }

    @Override
    protected void onPostExecute(Boolean success) {
        // doInBackground only returns true or false, so the unboxing never sees null.
        if (!success) {
            Toast.makeText(context, "Download failed, please try again!", Toast.LENGTH_LONG).show();
        }
        listener.onFinished();
    }
}
