/*
 * Process-wide static values: the default intruder photo folder on external storage, plus the
 * grid's photo list and selected position.
 */
package app.intruder;

import android.os.Environment;

/**
 * The default intruder photo folder, and the photos shown in the grid.
 */
public class DefaultPaths {

    public static String defaultPhotoFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Intruder Selfie";
    public static int selectedPosition;
    /**
     * Starts as an empty array, never null, so readers can loop over it before it is filled.
     */
    public static String[] photoUris = new String[0];
}
