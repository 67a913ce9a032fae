/*
 * Relative directory paths, each ending in a separator so they can be joined to a storage root: a
 * pictures folder, plus cache and folders directories under Android/data.
 */
package app.intruder;

import java.io.File;

public class StoragePaths {

    public static final String picturesDirPath = "Pictures" + File.separator;
    public static final String cacheDirPath = "Android" + File.separator + "data" + File.separator + "com.calculator.vault.hide.lock" + File.separator + "cache" + File.separator;
    public static final String foldersDirPath = "Android" + File.separator + "data" + File.separator + "com.calculator.vault.hide.lock" + File.separator + "Folders" + File.separator;
}
