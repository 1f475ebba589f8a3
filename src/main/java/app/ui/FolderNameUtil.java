package app.ui;

import java.io.File;

/**
 * Checks for folder names typed by the user.
 */
public abstract class FolderNameUtil {

    private static final String FORBIDDEN_CHARS = "/\\:*?\"<>|";

    /**
     * Storage cards ignore case in names, so "Trips" and "trips" are the same folder.
     */
    public static boolean isSameFolder(File folder, File another) {
        if (folder == null || another == null) {
            return false;
        }
        return folder.getAbsolutePath().equalsIgnoreCase(another.getAbsolutePath());
    }

    public static boolean isValidName(String name) {
        if (name == null || name.trim().isEmpty() || name.length() > 255) {
            return false;
        }
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (c < 0x20 || FORBIDDEN_CHARS.indexOf(c) >= 0) {
                return false;
            }
        }
        return true;
    }
}
