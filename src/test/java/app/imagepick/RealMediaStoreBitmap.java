package app.imagepick;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import java.io.IOException;

/**
 * Robolectric's own shadow of MediaStore.Images.Media.getBitmap returns a blank 100x100 bitmap under
 * native graphics; this one runs the platform's real method (decode the Uri's stream), so the
 * screens that hand images to each other as Uris get the real pixels.
 */
@Implements(value = MediaStore.Images.Media.class, isInAndroidSdk = false)
public class RealMediaStoreBitmap {

    @Implementation
    protected static Bitmap getBitmap(ContentResolver cr, Uri url) throws IOException {
        // @Direct calls past this shadow to the platform code, so the call does not come back
        // here.
        return reflector(MediaReflector.class).getBitmap(cr, url);
    }

    @ForType(MediaStore.Images.Media.class)
    interface MediaReflector {
        /**
         * getBitmap is a static method, so it is called on the class, not on an instance.
         */
        @Static
        @Direct
        Bitmap getBitmap(ContentResolver cr, Uri url) throws IOException;
    }
}
