/*
 * Static helpers for file-system chores: creating marker files and directories, deleting
 * whitelisted directories, copying streams, listing and searching files, describing paths and
 * storage for logs, and writing text files through a temp-file-then-rename step. Most methods
 * stand alone and talk to the disk through java.io.File. Writes through writeFileAtomically take
 * the shared LOCK monitor, build a temp name with newTempFile and finish with renameWithRetry. The
 * storage-description helpers feed getStorageInfo, and describeFile also supplies the message for
 * mkdirsOrThrow. Several methods turn failures into boolean results or log lines; those marked
 * SneakyThrows raise checked exceptions without declaring them.
 */
package com.elrerex.tool.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import app.dialog.SystemUtil;

import com.elrerex.app.privacygallery.Cons;

import app.log.CrashReporter;
import app.log.CrashHandler;
import app.log.AppLog;

import app.ui.CollectionUtil;
import app.ui.StorageUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Random;

import lombok.SneakyThrows;

public abstract class IOUtil {

    /**
     * Lower-case extensions with the leading dot, so callers can compare them against the end of a
     * file name directly.
     */
    public static final String[] IMAGE_EXTENSIONS = {
        ".jpg", ".jpeg", ".png", ".bmp", ".webp",
        ".gif"
    };

    public static final String[] VIDEO_EXTENSIONS = {".3gp", ".mp4", ".webm", ".mkv"};

    /**
     * Accepts only names that start with ".sysdatax" and have at least one more character:
     * ".sysdatax" alone is 9 characters and fails the length check, while ".sysdatax1" (10)
     * passes.
     */
    private static FilenameFilter sysDataFilter = new FilenameFilter() {

        @Override
        public boolean accept(File f, String filename) {
            return filename.startsWith(".sysdatax") && filename.length() > 9;
        }
    };

    /**
     * Public monitor that writeFileAtomically holds for its whole write and rename; any other code
     * that synchronizes on it is serialized with those writes.
     */
    public static Object LOCK = new Object();


    /**
     * Unlike dirFilter, this guards against a null entry before calling isDirectory.
     */
    private static FileFilter nonNullDirFilter = new FileFilter() {
        @Override
        public boolean accept(File f) {
            return f != null && f.isDirectory();
        }
    };

    private static FileFilter dirFilter = new FileFilter() {
        @Override
        public boolean accept(File f) {
            return f.isDirectory();
        }
    };
    
    private static FilenameFilter cfgFilter = new FilenameFilter() {
        @Override
        public boolean accept(File dir, String filename) {
            // Matches the exact name ".cfg1" only; the comparison is case-sensitive.
            return ".cfg1".equals(filename);
        }
    };

    /** Creates a .nomedia file in the given dir if it does not exist yet. */
    @SneakyThrows
    public static void createNoMediaFile(File destDir) {
        File nomediaFile = new File(destDir, ".nomedia");
        // Only creates a missing file; an existing .nomedia is left untouched, and a failed create
        // raises IOException through SneakyThrows.
        if (!nomediaFile.exists())
            nomediaFile.createNewFile();
    }


    /** Deletes the given files and then the dir, unless the dir's first listed file
     * is not one of the given files.
     */
    public static boolean deleteDirIfOnlyThoseFilesExist(File dir, String[] whiteListFiles) {
        // A null or missing directory counts as already gone, so the call reports success without
        // touching the disk.
        if (dir == null || !dir.isDirectory())
            return true;

        File[] files = dir.listFiles();
        // listFiles returns null on an I/O error, which is reported as a failure rather than
        // treated as an empty directory.
        if (files == null)
            return false;
        boolean hasOtherFile = false;
        String fileName = null;
        if (files.length > 0) {
            File f = files[0];
            hasOtherFile = true;
            for (String name : whiteListFiles) {
                if (name == null) continue;

                // Whitelist names match case-insensitively, so "Thumbs.DB" matches an entry
                // "thumbs.db".
                if (name.equalsIgnoreCase(f.getName())) {
                    hasOtherFile = false;
                    break;
                }
            }
            if (hasOtherFile)
                fileName = f.getAbsolutePath();
        }

        if (hasOtherFile) {
            AppLog.debug("IOUtil", "deleteDirIfOnlyThoseFilesExist: can't delete because has files: " + fileName);
            return false;
        }

        // Only whitelisted entries that are regular files are removed; a whitelisted subdirectory
        // stays.
        for (String s : whiteListFiles) {
            if (s == null) continue;
            File f = new File(dir, s);
            if (f.isFile())
                f.delete();
        }

        // File.delete removes only empty directories, so any entry still present after the
        // whitelist pass makes this return false.
        boolean deleted = dir.delete();
        if (!deleted)
            AppLog.debug("IOUtil", "Delete folder failed.");
        return deleted;
    }

    public static boolean deleteFileIfExists(File targetForIPhoto) {
        // Returns false both when there is nothing to delete and when deletion fails, so callers
        // cannot tell the two apart.
        if (targetForIPhoto != null && targetForIPhoto.exists() && targetForIPhoto.isFile()) {
            return targetForIPhoto.delete();
        } else
            return false;
    }

    public static class NotWritableSrcDirException extends IOException {
    }

    /**
     * Drops nulls and duplicates while keeping the first-seen order; File.equals compares path
     * names, so the same path given twice is kept once. The array itself must not be null.
     */
    private static List uniqueFiles(File[] files) {
        ArrayList<File> list = new ArrayList<File>();
        for (File f : files) {
            if (f != null && !list.contains(f)) {
                list.add(f);
            }
        }
        return list;
    }
    
    public static String randomizedName(String extension) {
        // Produces a number from 0 to 99998 plus the extension, for example "4821.jpg" for
        // extension "jpg"; the extension is passed without its dot, and the name is not checked
        // against existing files.
        return new Random().nextInt(99999) + "." + extension;
    }
    
    public static String describeFile(File file) {
        // Returns "" for null; this is also where the recursion over parent directories stops.
        if (file == null) return "";
        StringBuffer buf = new StringBuffer();
        // Any exception, such as a SecurityException from a permission check, is swallowed and the
        // text built so far is returned.
        try {
            buf.append(file.getAbsolutePath());
            if (!file.exists()) {
                buf.append(" not exist");
            } else {
                buf.append("(");
                buf.append(file.isDirectory() ? "D" : "");
                buf.append(file.isFile() ? "F" : "");
                buf.append(file.canWrite() ? "+w" : "-w");
                buf.append(file.canRead() ? "+r" : "-r");
                buf.append(")");
            }
            
            buf.append(" P->[");
            // Recurses up to the root, so "/a/b" yields "/a/b(...) P->[/a(...) P->[/(...)
            // P->[]]]", with flags such as "D+w+r" inside the parentheses.
            buf.append(describeFile(file.getParentFile()));
            buf.append("]");
        } catch (Throwable e) {
            // ignore
        }

        return buf.toString();
    }

    public static String getFileName(String file) {
        // Returns null for a null or empty path; otherwise only the last path segment, e.g.
        // "/x/y/photo.jpg" gives "photo.jpg".
        if (!TextUtils.isEmpty(file)) {
            File f = new File(file);
            return f.getName();
        } else 
            return null;
    }

    public static String getStorageInfo(Context context) {
        // Either root may be unreadable, giving null; describeStorageDirs then prints an empty
        // list for it.
        File[] mntList = new File("/mnt").listFiles(nonNullDirFilter);
        File[] storageList = new File("/storage").listFiles(nonNullDirFilter);
        String mntDesp = describeStorageDirs("/mnt", mntList);
        String storageDesp = describeStorageDirs("/storage", storageList);
        
        String removableSdcard = StorageUtil.getRemovableSdcardPath(context);
        return mntDesp + storageDesp + "\nSystemInfo: " + (removableSdcard == null ? "None" : removableSdcard);
    }

    public static File findAvailableFile(File file) {
        String fileName = file.getName();
        File dir = file.getParentFile();
        // The counter only caps the attempts at 9999; each try prefixes a fresh random number,
        // e.g. "a.jpg" becomes "1234_a.jpg". If every attempt hits an existing file, the last
        // taken name is returned even though it exists.
        for (int suffix = 0; file.exists() && suffix < 9999; suffix++) {
            file = new File(dir, new Random().nextInt(9999) + "_" + fileName);
        }
        return file;
    }
    
    private static File newTempFile(File file) {
        // The random digits and ".tmp" go onto the full target path, e.g. "/d/cfg" gives
        // "/d/cfg4821937.tmp", so the temp file sits in the target's directory; the method
        // recurses until it finds a name not yet on disk.
        File tmpFile = new File(file.getAbsolutePath() + new Random().nextInt(9999999) + ".tmp");
        if (tmpFile.exists())
            return newTempFile(file);
        else 
            return tmpFile;
    }

    /**
     * Reads in 8192-byte chunks until read returns -1 and overwrites any existing file. The output
     * stream is always closed here; the input stream is left open for the caller.
     */
    public static void copyStreamToFile(InputStream is, File file) throws IOException {
        Date date = new Date();
        OutputStream os = new FileOutputStream(file);
        try {
            byte[] tmpBuffer = new byte[8192];
            while (true) {
                int len = is.read(tmpBuffer, 0, 8192);
                if (len == -1) {
                    break;
                }

                os.write(tmpBuffer, 0, len);
            }
            long lastDuration = System.currentTimeMillis() - date.getTime();
            AppLog.debug("IOUtil", "("+lastDuration+" ms)" + file.getAbsolutePath());
        } finally {
            os.close();
        }
    }
    
    /**
     * Searches only the direct children of each distinct root that is a directory; any regular
     * file whose name contains tag as a substring is returned, in root order.
     */
    public static File[] listFilesWithTag(final String tag, File... backupRoots) {
        AppLog.verbose("IOUtil", "listOnlyFilesWithTag " + tag + ", "
                + CollectionUtil.filesToString(backupRoots));
        List<File> uniqueRoots = uniqueFiles(backupRoots);
        FileFilter tagAndPhotoFilter = new FileFilter() {

            @Override
            public boolean accept(File f) {
                return f.isFile()
                        && (f.getName().contains(tag));
            }
        };

        ArrayList<File> collector = new ArrayList<File>();
        for (File backupRoot : uniqueRoots) {
            if (backupRoot.isDirectory()) {
                File[] files = backupRoot.listFiles(tagAndPhotoFilter);
                if (files != null) {
                    collector.addAll(Arrays.asList(files));
                }
            }
        }
        AppLog.verbose("IOUtil", "listOnlyFilesWithTag #" + collector.size());
        return collector.toArray(new File[0]);
    }
    
    /**
     * Appends "{root dirs->" then one bracket per entry, e.g. "[sdcard+W+R.pg+u1(3)]" when entry
     * sdcard is writable and readable and its ".pg" folder holds a directory u1 with 3 entries;
     * non-directory children of ".pg" get a name with no count.
     */
    private static String describeStorageDirs(String rootPath, File[] storageList) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("{"+rootPath + " dirs->");
        if (storageList != null) {
            for (int i = 0; i < storageList.length; i++) {
                File mnt = storageList[i];
                buffer.append("[");
                buffer.append(mnt.getName());
                buffer.append( (mnt.canWrite() ? "+W" : "") );
                buffer.append( (mnt.canRead() ? "+R" : "") );

                File photoSafeFolder = new File(mnt, ".pg");
                if (photoSafeFolder.isDirectory()) {
                    buffer.append(".pg");

                    File[] userfolders = photoSafeFolder.listFiles();
                    if (userfolders != null) {
                        for (int j = 0; j < userfolders.length; j++) {
                            File userdir = userfolders[j];
                            buffer.append("+");
                            buffer.append(userdir.getName());
                            if (userdir.isDirectory()) {
                                String[] files = userdir.list();
                                buffer.append("(");
                                // A directory that cannot be listed shows as "(0)", the same as an
                                // empty one.
                                buffer.append(files == null ? "0" : files.length);
                                buffer.append(")");
                            }
                        }
                    }
                }
                buffer.append("]");
            }
        }
        buffer.append("}");
        return buffer.toString();
    }

    /**
     * 
     * Create a folder or throw exception if it fails.
     */
    @SneakyThrows
    public static void mkdirsOrThrow(File folder) {
        // SneakyThrows lets the checked IOException escape although the method declares none; the
        // message carries describeFile output to show the permissions along the path.
        boolean ok = ensureDirectory(folder);
        if (!ok) {
            throw new IOException("Failed to create dir " + folder + " " + describeFile(folder));
        }
    }

    /**
     * Creates the directory if needed and returns whether it exists.
     */
    public static boolean ensureDirectory(File destFolder) {
        if (!destFolder.isDirectory()) {
            // The mkdirs result is ignored and the directory is checked again, so a directory
            // created at the same moment by another thread still counts as success.
            destFolder.mkdirs();
        }
        
        return destFolder.isDirectory();
    }


    /* Writes the content to a temp file first, then renames it over the target.
     */
    @SneakyThrows
    public static void writeFileAtomically(File targetFile, String content) {
        synchronized (LOCK) {
            // A null content is logged and skipped: no temp file is made and the target keeps its
            // old content.
            if (content != null) {
                AppLog.debug("IOUtil", "persistentFile " + targetFile + " #" + content.length());
            } else {
                AppLog.error("IOUtil", "input is null. skip persist.");
                return;
            }
            

            // The temp file lives in the target's directory, which keeps the rename below on one
            // storage volume.
            File tmpFile = IOUtil.newTempFile(targetFile);
            BufferedWriter os = new BufferedWriter(new FileWriter(tmpFile));
            try {
                os.write(content);
                os.flush();
                
                AppLog.verbose("IOUtil", "write to tmp success." + tmpFile.getAbsolutePath());
            } catch (Throwable e) {
                // On a write failure the writer is closed, the failure is reported and a new
                // IOException replaces the original error; the finally block closes the writer
                // again, which is harmless.
                try {
                    os.close();
                } catch (Throwable e1) {}
                
                CrashHandler.reportFailure();
                throw new IOException("persistentFile failed" + tmpFile.getAbsolutePath()
                        + " -> " + targetFile.toString());
            } finally {
                try {
                    if (os != null) os.close();
                } catch (Throwable e) {}
            }
            
            // The target is replaced only after the temp file is fully written and closed, so
            // readers see either the old or the new content.
            if (!renameWithRetry(tmpFile, targetFile)) {
                CrashHandler.reportFailure();
                throw new IOException("persistentFile failed" + tmpFile.getAbsolutePath()
                        + " -> " + targetFile.toString());
            }
        }
    }

    /* Read file at one go and ignore line breaks
     */
    @SneakyThrows
    public static String readFileToString(File f) {
        StringBuffer buffer = new StringBuffer();
        BufferedReader br = new BufferedReader(new FileReader(f));
        try {
            String line;
            while ((line = br.readLine()) != null) {
                // readLine strips line terminators and nothing is put back, so a file holding
                // "a\nb" reads as "ab".
                buffer.append(line);
            }
        } finally {
            br.close();
        }
        return buffer.toString();
    }

    /**
     * Overwrites the file with the given text and reports any failure, including a null argument,
     * as false after logging it.
     */
    public static boolean writeStringToFile(String uniqueDigest, File file) {
        boolean ok = true;
        FileWriter fw = null;
        try {
            fw = new FileWriter(file);
            fw.write(uniqueDigest);
            fw.flush();
        } catch (Throwable e) {
            ok = false;
            AppLog.logThrowable("IOUtil", e);
        } finally {
            if (fw != null)
                try {
                    fw.close();
                } catch (Throwable e) {} 
        }
        
        return ok;
    }
    
    public static List searchFilesRecursively(File rootfolder, FileFilter filter) {
        List maches = new ArrayList();
        // A root that is not a directory yields an empty list rather than an exception.
        if (!rootfolder.isDirectory()) {
            AppLog.error("IOUtil", "searchFilesInFolder: root is not directory.");
            return maches;
        }
        
        File[] files = rootfolder.listFiles(filter);
        if (files != null) {
            // Every entry the filter accepts is added, directories included if the filter lets
            // them through; the list holds whatever CollectionUtil.filesToNonNullPaths returns for
            // them.
            maches.addAll(CollectionUtil.filesToNonNullPaths(files));
        }
        
        // Every subdirectory is searched again whether or not the filter accepts it, so matches at
        // any depth are collected.
        File[] folders = rootfolder.listFiles(dirFilter);
        if (folders != null) {
            for (File folder : folders) {
                List folderFiles = searchFilesRecursively(folder, filter);
                if (folderFiles.size() > 0)
                    maches.addAll(folderFiles);
            }
        }
        
        return maches;
    }
    
    public static boolean testCanRenameToInternalStorage(File file) {
        AppLog.debug("IOUtil", "testCanRenameToInternalStorageWithFileAPI: " + file.getAbsolutePath());
        // Despite the variable name, this is the primary external storage directory; a path
        // already under it passes without any disk test.
        File internalStorage = Environment.getExternalStorageDirectory();
        if (file.getAbsolutePath().startsWith(internalStorage.getAbsolutePath())) {
                AppLog.debug("IOUtil", "Is on internal storage.");
            return true;
        }
        
        // A directory is tested in place, a file through its parent directory.
        File testDir = file.isDirectory() ? file : file.getParentFile();
        File tmpFileToRename = new File(testDir, ".pg_76518245617298612397586");
        boolean renameTestOK = false;
        try {
            if (!tmpFileToRename.isFile())
                tmpFileToRename.createNewFile();
            
            if (tmpFileToRename.isFile()) {
                File internalTarget = new File(internalStorage, tmpFileToRename.getName());
                // A marker file is moved into the storage root; a successful move is taken to mean
                // the path sits on that same storage, and the moved file is then deleted.
                renameTestOK = tmpFileToRename.renameTo(internalTarget);
                if (!renameTestOK || !internalTarget.isFile())
                    AppLog.debug("IOUtil", "NOT INTERNAL STORAGE - renameTo internal storage FAIL.");
                else {
                    AppLog.debug("IOUtil", "NOT INTERNAL STORAGE - renameTo succeed:" + tmpFileToRename.getAbsolutePath() + " -> " + internalTarget.getAbsolutePath());
                    boolean deleted = internalTarget.delete();
                    if (!deleted)
                        AppLog.debug("IOUtil", "delete test failed.");
                    // Success for a path outside "/storage/emulated/0/" is only logged with device
                    // details; the result is still true.
                    if (!file.getAbsolutePath().startsWith("/storage/emulated/0/")) {
                        AppLog.debug("IOUtil", "testByRenameTmpFile..: Path is on internal storage! " + file.getAbsolutePath()
                                + ": " + SystemUtil.getBasicDeviceInfo());
                    }
                    
                    return true;
                }
            } else {
                AppLog.debug("IOUtil", "NOT INTERNAL STORAGE - can't even create test file.");
            }
        } catch (IOException e) {
            AppLog.warn("IOUtil", "testCanRenameToInternalStorageWithFileAPI: test FAIL" + e.getMessage());
        }
        
        // Reaching here means the test failed; if the path still looks like a usual
        // internal-storage prefix, the case is recorded and reported before returning false.
        if (file.getAbsolutePath().startsWith("/storage/emulated/0/")
                || file.getAbsolutePath().startsWith("/storage/sdcard0/")) {
            String errMsg = "Did NOT treat common internal storage path as internal, rename test failed w/h " + file.getAbsolutePath();
            CrashHandler.recordError(errMsg);
            CrashReporter.report(errMsg
                     + ": " + SystemUtil.getBasicDeviceInfo(), new Cons.UsefulInforException());
        }
        return false;
    }
    
    private static boolean renameWithRetry(File tmpFile, File targetFile) {
        // Tries the rename up to 3 times and counts it done only when the target then exists; each
        // failed try sleeps 200 ms, the last one too, so a total failure takes at least about 600
        // ms.
        for (int retry = 0; retry < 3; retry ++) {
            try {
                if (tmpFile.renameTo(targetFile) && targetFile.exists()) {
                    AppLog.debug("IOUtil", "save cfg success -> " + targetFile.getAbsolutePath());
                    return true;
                }
            } catch (Throwable e) {
                AppLog.error("IOUtil", "rename cfg failed");
                AppLog.logThrowable("IOUtil", e);
            }
            
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                AppLog.logThrowable("IOUtil", e);
            }
        }
        
        return false;        
    }

}
