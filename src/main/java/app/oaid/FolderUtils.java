package app.oaid;

import java.io.File;

/**
 * Folder helper.
 */
public class FolderUtils {
    /** Makes the folder and its parents when missing; null does nothing. */
    public static void createParentDirs(File dir) {
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
    }
}
