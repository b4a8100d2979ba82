/*
 * Holds the external storage root path and its Scanner_App subfolder, fixed when the class loads.
 */
package app.imagepick;

import android.os.Environment;

public class StoragePaths {

  public static final String scanAppDir = Environment.getExternalStorageDirectory().getPath() + "/Scanner_App";
  public static final String externalDir = Environment.getExternalStorageDirectory().getPath();

}
