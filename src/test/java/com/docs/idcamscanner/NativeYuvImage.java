package com.docs.idcamscanner;

import android.graphics.YuvImage;

import org.robolectric.annotation.Implements;

/** Lets the real YuvImage (native graphics) run, so a camera frame compresses to JPEG as on a device. */
@Implements(value = YuvImage.class, callNativeMethodsByDefault = true, isInAndroidSdk = false)
public class NativeYuvImage {
}
