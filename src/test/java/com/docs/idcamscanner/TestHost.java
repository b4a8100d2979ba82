package com.docs.idcamscanner;

import androidx.core.content.FileProvider;

import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.Map;

import app.imagepick.StoragePaths;
import app.progress.UiHelper;

/**
 * Puts back what Robolectric's shared sandbox carries from one test into the next, as a fresh app start has it.
 */
public final class TestHost {

    /**
     * Call this at the start of a test, before any activity is built, so the app sees this test's
     * storage, provider roots and clock.
     */
    public static void reset() throws Exception {
        // StoragePaths was fixed under the first test's external storage, but each test gets a new one: point it back
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(StoragePaths.externalDir));
        // FileProvider keeps its roots per authority in a static map that outlives a test's data folder
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field, so it is reached by reflection. Once it is cleared,
        // FileProvider rebuilds its roots from this test's folders.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // the last tap time outlives the clock Robolectric resets per test: take it from this test's clock
        UiHelper.isDoubleClick();
    }
}
