package app.imagepick;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.docs.idcamscanner.R;
import com.scanlibrary.ScanActivity;
import com.scanlibrary.cropper.CropImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.core.common.base.internal.storage.BitmapUriSaver;
import app.setupserver.SetupFileServer;

@RunWith(RobolectricTestRunner.class)
public class ScanPipelineTest {

    private static byte[] setupZip;

    /** Puts the setup file's two libraries where ScanActivity loads them from. */
    public static void installLibraries(Context ctx) throws Exception {
        if (setupZip == null) {
            SetupFileServer server = SetupFileServer.start(0);
            try {
                setupZip = Files.readAllBytes(server.getZipFile().toPath());
            } finally {
                server.stop();
            }
        }
        File dir = new File(BitmapUriSaver.getStorageDir(ctx));
        dir.mkdirs();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(setupZip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Files.copy(in, new File(dir, e.getName()).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    public static Bitmap page(int w, int h) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(Color.WHITE);
        Paint p = new Paint();
        p.setColor(Color.BLUE);
        c.drawRect(0, 0, w / 2f, h / 2f, p);
        return b;
    }

    public static File jpeg(File f, Bitmap b) throws Exception {
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return f;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void galleryPickOpensCropScreen() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        installLibraries(app);
        ScanActivity.scanSource = 0;
        Intent start = new Intent(app, ScanActivity.class).putExtra("selectContent", 5);
        ScanActivity activity = Robolectric.buildActivity(ScanActivity.class, start).setup().get();
        idle();
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        File picked = jpeg(new File(app.getCacheDir(), "picked.jpg"), page(300, 200));
        Uri uri = FileProvider.getUriForFile(app, app.getPackageName() + ".provider", picked);
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(uri));
        idle();
        CropImageView crop = activity.findViewById(R.id.crop_image_view);
        assertNotNull(crop);
        Bitmap shown = crop.overlayView.bitmap;
        assertNotNull(shown);
        assertEquals(300, shown.getWidth());
        assertEquals(200, shown.getHeight());
    }
}
