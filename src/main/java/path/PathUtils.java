/*
 * Parent directory of a path; null when the path is null or has none.
 */
package path;

import java.io.File;

/**
 * Path string helpers.
 */
public abstract class PathUtils {

    public static String getParentPath(String path) {
        return path == null ? null : new File(path).getParent();
    }
}
