/*
 * Moves single files and whole directory trees by renaming when possible, otherwise by copying
 * with copyFile or copyDirectory and then removing the source with the recursive delete. sizeOf
 * totals a tree's file lengths the same recursive way. move and moveDirectory check the source
 * kind and refuse an existing destination before touching anything. They report every failure as
 * an IOException.
 */
package app.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File and directory moves, sizes and deletion: a rename where the file system allows it,
 * otherwise a copy followed by deleting the source.
 */
public abstract class DirectoryDeleter {

    public static void move(File src, File dest) throws IOException {
        if (!src.isFile()) {
            throw new IOException("source is not a file: " + src);
        }
        if (dest.exists()) {
            throw new IOException("destination exists: " + dest);
        }
        // A false result here, for instance when source and destination sit on different mounts,
        // falls through to copying the bytes.
        if (src.renameTo(dest)) {
            return;
        }
        copyFile(src, dest);
        if (!src.delete()) {
            // The copy is removed so the file does not end up in both places; whether that delete
            // succeeds is not checked.
            dest.delete();
            throw new IOException("can't delete " + src + " after copying it to " + dest);
        }
    }

    public static void moveDirectory(File srcDir, File destDir) throws IOException {
        if (!srcDir.isDirectory()) {
            throw new IOException("source is not a directory: " + srcDir);
        }
        if (destDir.exists()) {
            throw new IOException("destination exists: " + destDir);
        }
        if (srcDir.renameTo(destDir)) {
            return;
        }
        copyDirectory(srcDir, destDir);
        // When this returns false, part of the source tree may already be gone, while the full
        // copy in destDir is kept.
        if (!delete(srcDir)) {
            throw new IOException("can't delete " + srcDir + " after copying it to " + destDir);
        }
    }

    /**
     * Recurses into directories and sums file lengths; a directory that cannot be listed
     * contributes 0, and a missing path gives File.length's 0.
     */
    public static long sizeOf(File file) {
        if (file.isDirectory()) {
            long size = 0;
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    size += sizeOf(child);
                }
            }
            return size;
        }
        return file.length();
    }

    /** Deletes a file, or a directory with all it holds; true if nothing is left. */
    public static boolean delete(File file) {
        if (file == null) {
            return false;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
        // A child that failed to delete leaves the directory non-empty, so delete() fails and the
        // exists() check returns false; an already absent file counts as success.
        return file.delete() || !file.exists();
    }

    private static void copyDirectory(File srcDir, File destDir) throws IOException {
        // mkdirs returns false when the directory already exists, so isDirectory lets that case
        // through instead of throwing.
        if (!destDir.mkdirs() && !destDir.isDirectory()) {
            throw new IOException("can't create " + destDir);
        }
        File[] children = srcDir.listFiles();
        if (children == null) {
            throw new IOException("can't list " + srcDir);
        }
        for (File child : children) {
            File target = new File(destDir, child.getName());
            if (child.isDirectory()) {
                copyDirectory(child, target);
            } else {
                copyFile(child, target);
            }
        }
    }

    public static void copyFile(File src, File dest) throws IOException {
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
        // Runs after try-with-resources has closed both streams, so all data is written before the
        // time is copied; the result of setLastModified is ignored.
        dest.setLastModified(src.lastModified());
    }
}
