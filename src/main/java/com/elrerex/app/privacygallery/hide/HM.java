/*
 * Hides and restores photos and videos on device storage in two modes. In rename mode (hideType
 * 0), files are moved into a per-folder directory under a ".pg" folder at the external storage
 * root, with a tag in their names, and each folder is tracked by a Configure record in
 * ConfigureDao. In media-store mode (hideType 1), files are renamed in place with the tag, listed
 * in ImageStoreDAO or VideoStoreDAO, and their MediaStore rows are deleted. Hiding runs
 * hideFolders → hideFolderFiles → hideByRename or hideMediaFiles. Unhiding runs unhideFolders →
 * unhideFiles → unhideByRename or unhideByMediaStore, then a blocking media scan and re-hiding of
 * any file the scanner still does not list. One shared instance holds the application context and
 * preferences, and posts progress percentages, throttled captions and folder events on the default
 * EventBus.
 */
package com.elrerex.app.privacygallery.hide;

import android.app.Activity;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Pair;
import android.webkit.MimeTypeMap;

import app.dialog.ExpiryTimer;
import app.dialog.SystemUtil;

import com.elrerex.app.privacygallery.Cons;
import com.elrerex.app.privacygallery.R;
import com.elrerex.app.privacygallery.model.Configure;
import com.elrerex.app.privacygallery.model.Folder;
import com.elrerex.app.privacygallery.model.MediaFile;
import com.elrerex.app.privacygallery.model.MediaStoreItem;
import com.elrerex.app.privacygallery.model.Photo;
import com.elrerex.app.privacygallery.model.Video;
import com.elrerex.tool.util.IOUtil;

import app.core.AppPrefs;
import app.core.Caption;
import app.core.PercentValue;

import app.dao.ConfigureDao;
import app.dao.ImageStoreDAO;
import app.dao.MediaDao;
import app.dao.VideoStoreDAO;

import de.greenrobot.event.EventBus;

import app.log.AppLog;
import app.log.CrashHandler;

import app.ui.CollectionUtil;
import app.ui.DateUtil;
import app.ui.SafUtil;
import app.ui.StorageUtil;

import app.util.DirectoryDeleter;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.regex.Pattern;

import lombok.SneakyThrows;

/**
 * Obtained through getInstance. Its synchronized members (hideFolderFiles, addHiddenCount and the
 * block in unhideFiles) all lock this instance, so a hide and an unhide run through the same HM
 * never overlap.
 */
public class HM {
   /**
    * Created lazily under the HM.class lock in getInstance. It keeps an application context rather
    * than the caller's Activity.
    */
   private static HM instance = null;
   /**
    * The file names passed to IOUtil.deleteDirIfOnlyThoseFilesExist when
    * updateFolderConfigAndDeleteDir removes an emptied hide directory.
    */
   private static final String[] noMediaNames = new String[] { ".nomedia" };
   /**
    * Name of an empty marker file that ensurePgFolderIn tries to create in every .pg folder it
    * returns. A failure to create it is ignored.
    */
   private static String keepFileName = "do NOT delete!! by Example Studio";
   /**
    * Gate for notifyFileProcessed. A caption is posted only when isExpired reports true, and the
    * timer is then restarted, so captions that arrive sooner are dropped, not queued.
    */
   private ExpiryTimer throttle = new ExpiryTimer(200L);
   /**
    * Resolved once in the constructor. Because ensurePgFolder throws IllegalStateException when
    * the folder cannot be made, building the singleton fails in that case.
    */
   private File pgFolder;
   private Context context;
   private AppPrefs prefs;

   /**
    * ensurePgFolder is static and needs no context, so it can run before the fields are set. Only
    * getInstance calls this, passing the application context.
    */
   protected HM(Context context) {
      this.pgFolder = ensurePgFolder();
      this.context = context;
      this.prefs = new AppPrefs(context);
   }

   /**
    * Resolves the .pg folder under the default external storage root (ensurePgFolderIn with null).
    * It turns IOException into an unchecked IllegalStateException, so callers such as
    * getShareFolder and tryRecoverConfigFile need no throws clause.
    */
   public static File ensurePgFolder() {
      try {
         return ensurePgFolderIn(null);
      } catch (IOException e) {
         AppLog.error("HM", "oh... can't create .pg folder. big problem!");
         throw new IllegalStateException("Can't create app folder. Make sure WRITE permission is granted.", e);
      }
   }

   /**
    * The given folder is used only if it is an existing directory. Otherwise the call falls back
    * to the external storage root without any warning. Example: a folder "/x" that does not exist
    * yields "<external root>/.pg".
    */
   public static File ensurePgFolderIn(String folder) throws IOException {
      File pgFolder = Environment.getExternalStorageDirectory();
      if (folder != null && new File(folder).isDirectory()) {
         pgFolder = new File(folder);
      }

      pgFolder = new File(pgFolder, ".pg");
      // A regular file named ".pg" would block mkdirs, so it is renamed aside to ".pg_conflict_"
      // plus a number from 0 to 99998. If that rename fails, the call aborts with IOException
      // before any directory is attempted.
      if (pgFolder.isFile()) {
         AppLog.notice("HM", "rename file .pg to .pg1! .pg is a file!!!");
         File rename = new File(pgFolder.getParentFile(), ".pg_conflict_" + randomSuffix());
         if (!pgFolder.renameTo(rename)) {
            AppLog.error("HM", "rename file .pg for conflict failed!");
            throw new IOException("rename file .pg for conflict failed!");
         }
      }

      if (!pgFolder.isDirectory()) {
         // The result of mkdirs is only logged. The isDirectory check below decides, so a
         // directory that another caller created at the same moment still counts as success.
         if (!pgFolder.mkdirs()) {
            AppLog.error("HM", "make dir fail!");
         }

         // The call fails only if no directory exists at the path after the attempt.
         if (!pgFolder.isDirectory()) {
            throw new IOException("make dir fail!! " + pgFolder.getAbsolutePath());
         }
      }

      File keepFile = new File(pgFolder, keepFileName);
      if (!keepFile.exists()) {
         try {
            // Any error from creating the marker is swallowed, so a missing marker never fails
            // this method.
            keepFile.createNewFile();
         } catch (Throwable ignored) {
         }
      }

      return pgFolder;
   }

   /**
    * Only builds the path ".pg/.share". The .share directory itself is not created here, though
    * the .pg folder is.
    */
   public static File getShareFolder() {
      return new File(ensurePgFolder(), ".share");
   }

   /**
    * The hide tag is stripped first so the real extension is found. Example: "a.jpg.img.pg" →
    * "a.jpg" → "jpg" → image MIME type. The result can be null, for instance when
    * getFileExtensionFromUrl returns no extension; scanMicroSdcardHiddenFiles handles that case.
    */
   public static String getMimeType(String filePath) {
      String extension = MimeTypeMap.getFileExtensionFromUrl(stripHideTagFile(new File(filePath)).getAbsolutePath());
      String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
      AppLog.info("HM", "MimeType: " + mimeType + ", FileExt: " + extension);
      return mimeType;
   }

   /**
    * The getMediaDeletionSafe preference holds -1 when no storage mode has been chosen.
    * isStorageModeFile reads 1 as file mode and isStorageModeMediaStore reads 0 as media-store
    * mode.
    */
   public static boolean isStorageModeUnset(Context context) {
      AppPrefs appPrefs = createPrefs(context);
      return appPrefs.getMediaDeletionSafe().get().intValue() == -1;
   }

   private static AppPrefs createPrefs(Context context) {
      return new AppPrefs(context);
   }

   /**
    * Compares exact absolute paths, case-sensitively, against each record's hideFolderPath.
    * Records with a null hideFolderPath never match. findConfigureByPath, by contrast, ignores
    * case.
    */
   private boolean containsHideFolder(File dir, List configures) {
      for (Configure configureItem : (List<Configure>) configures) {
         if (configureItem.hideFolderPath != null && configureItem.hideFolderPath.equals(dir.getAbsolutePath())) {
            return true;
         }
      }

      return false;
   }

   /**
    * The context of the first caller, reduced to its application context, is the one kept.
    * Contexts passed on later calls are ignored.
    */
   public static HM getInstance(Context context) {
      synchronized(HM.class) {
         if (instance == null) {
            instance = new HM(context.getApplicationContext());
         }

         return instance;
      }
   }

   /**
    * The first candidate has no prefix. Each later candidate gets a fresh random number prefix,
    * e.g. "4711_IMG.img.pg.jpg" under format 2, until no file of that name exists. The loop has no
    * retry limit; it ends only when a free name is found.
    */
   public File uniqueHideFile(File parentDir, File forVisibleFile, String postfix) {
      File hidedFile;
      for(hidedFile = this.buildHiddenFile(parentDir, forVisibleFile, postfix, null); hidedFile.exists(); hidedFile = this.buildHiddenFile(parentDir, forVisibleFile, postfix, "" + randomSuffix())) {
      }

      return hidedFile;
   }

   /**
    * Splits the list into photos and videos; entries of any other type are ignored. Images are
    * processed first, and a failed image batch throws before videos are touched. The hidden-file
    * counter grows by a batch's full size, not by the number of files that were actually renamed.
    */
   private void hideMediaFiles(Activity context, ArrayList toBeHidedFilesNop) throws IOException {
      AppLog.info("HM", "hideByChangeNameSuffixThenDelInMediaStore");
      ArrayList imgs = new ArrayList();
      ArrayList vids = new ArrayList();

      for (Object item : toBeHidedFilesNop) {
         MediaFile mediaFile = (MediaFile)item;
         boolean isPhoto = mediaFile instanceof Photo;
         boolean isVideo = mediaFile instanceof Video;
         if (isPhoto) {
            imgs.add(mediaFile);
         } else if (isVideo) {
            vids.add(mediaFile);
         }
      }

      if (!imgs.isEmpty()) {
         if (!hideMediaStoreItems(context, imgs, 0)) {
            AppLog.warning("HM", "hideByMediaStore: hide image failed.");
            throw new IOException(context.getString(R.string.cant_read_image));
         }

         addHiddenCount(imgs.size());
         AppLog.info("HM", "hide imgs succeed #:" + imgs.size());
      }

      if (!vids.isEmpty()) {
         if (!hideMediaStoreItems(context, vids, 1)) {
            AppLog.warning("HM", "hideByMediaStore: hide video failed.");
            throw new IOException(context.getString(R.string.sdcard_is_readonly));
         }

         addHiddenCount(vids.size());
         AppLog.info("HM", "hide vids succeed #:" + vids.size());
      }

   }

   /**
    * Wraps bare paths as Photo or Video with id -1, so hideMediaStoreItems renames and records
    * them but deletes no MediaStore row for them. A mediaType that is neither image nor video
    * gives an empty list, and then nothing is hidden and nothing is thrown.
    */
   private void hideMediaStorePaths(Activity context, List filePaths, int mediaType) throws IOException {
      ArrayList fileList = new ArrayList();

      for(int i = 0; i < filePaths.size(); ++i) {
         MediaFile mediaFile = null;
         if (Folder.isImage(mediaType)) {
            mediaFile = new Photo();
         } else if (Folder.isVideo(mediaType)) {
            mediaFile = new Video();
         }

         if (mediaFile != null) {
            mediaFile.id = -1;
            mediaFile.filePath = (String)filePaths.get(i);
            fileList.add(mediaFile);
         }
      }

      this.hideMediaFiles(context, fileList);
   }

   /**
    * Renames each file in place, adding the tag with format 1 (name + extension + tag) whatever
    * the preference says. It then saves the new paths in the image or video store and deletes the
    * MediaStore rows. Android 11 and later use File.renameTo; older versions need a SafUtil with a
    * persisted URI permission, and if neither is available it throws. It returns true once at
    * least one rename succeeded and the records were saved, even if the MediaStore delete failed;
    * it returns false when nothing was renamed or saving threw.
    */
   private boolean hideMediaStoreItems(Activity context, ArrayList mediaFiles, int mediaType) throws IOException {
      boolean isImage = mediaType == 0;
      boolean isVideo = mediaType == 1;
      AppLog.info("HM", "hideByChangeNameSuffixThenDelInMediaStore type:" + (isImage ? "image" : "video") + " #" + mediaFiles.size());
      boolean useFileApi = SystemUtil.isAndroid11OrLater();
      SafUtil safUtil = null;
      if (!useFileApi && StorageUtil.hasPersistedUriPermission(context)) {
         try {
            safUtil = SafUtil.getInstance(context);
         } catch (IOException e) {
            AppLog.errorWithCause("HM", "hideMicroSdcardItems: safUtil can't init.", e);
         }
      }

      boolean useSafUtil = safUtil != null;
      AppLog.info("HM", "Use API :" + (useFileApi ? "useFileApi" : "") + (useSafUtil ? "useSafUtil" : ""));
      if (!useFileApi && !useSafUtil) {
         throw new IOException("No rename API (file or saf) can be used.");
      }

      ArrayList toSaveCfgItemList = new ArrayList();
      ArrayList finishedToDeleteId = new ArrayList();

      for(int i = mediaFiles.size() - 1; i >= 0; --i) {
         MediaFile mediaFile = (MediaFile)mediaFiles.get(i);
         File orig = new File(mediaFile.filePath);
         // A file that is missing on disk is logged and skipped, not counted as a failure.
         if (!orig.isFile()) {
            AppLog.info("HM", "要被隐藏的文件不存在" + mediaFile.filePath);
         } else {
            // Example: "IMG_1.jpg" as an image becomes "IMG_1.jpg.img.pg". findAvailableFile may
            // choose another name if that one is taken, so newFileName is read back from hid for
            // the SAF rename.
            String newFileName = buildHiddenFileName(orig.getName(), getHideTagByMediaType(mediaType), null, 1);
            File hid = IOUtil.findAvailableFile(new File(orig.getParentFile(), newFileName));
            newFileName = hid.getName();
            if (useFileApi) {
               if (!orig.renameTo(hid)) {
                  AppLog.warning("HM", "rename failed -> " + hid.getAbsolutePath());
                  continue;
               }
            } else if (useSafUtil) {
               try {
                  // SAF errors are only logged. Whether the rename worked is decided by the disk
                  // check below.
                  safUtil.renameFile(orig, newFileName);
               } catch (Throwable e) {
                  AppLog.errorWithCause("HM", "hideMicroSdcardItems: failed to rename by saf", e);
               }
            }

            // Success is judged from the filesystem for both APIs: the original must be gone and
            // the tagged file present. A rename whose API call fails leaves this false.
            if (!orig.isFile() && hid.isFile()) {
               // Setting the modification time to now matters because filesToMediaFiles later uses
               // lastModified as dateTaken.
               hid.setLastModified(System.currentTimeMillis());
               String filePath = hid.getAbsolutePath();
               AppLog.info("HM", "micro sdcard file renamed succeed. " + orig.getAbsolutePath() + " -> " + filePath);
               MediaStoreItem cfgItem = new MediaStoreItem();
               cfgItem.filePath = filePath;
               cfgItem.folderName = cfgItem.genFolderName();
               toSaveCfgItemList.add(cfgItem);
               int id = mediaFile.id;
               // id -1 marks items built from bare paths, which have no MediaStore row to delete.
               if (id != -1) {
                  finishedToDeleteId.add(Long.valueOf(id));
               }
            } else {
               AppLog.warning("HM", "rename failed to " + hid.getAbsolutePath());
            }
         }
      }

      // The store records are written before the MediaStore rows are deleted. If the delete then
      // fails, the renamed files remain tracked in the store.
      if (!toSaveCfgItemList.isEmpty()) {
         try {
            if (isImage) {
               ImageStoreDAO.getInstance().addAll(toSaveCfgItemList);
            } else if (isVideo) {
               VideoStoreDAO.getInstance().addAll(toSaveCfgItemList);
            }

            AppLog.info("HM", "保存到.mediastore cfg. #" + toSaveCfgItemList.size());
            Long[] toDeleteIdLongArray = CollectionUtil.toLongArray(finishedToDeleteId);
            if (isImage && toDeleteIdLongArray.length > 0 && MediaDao.deleteImages(context, toDeleteIdLongArray)) {
               AppLog.notice("HM", "在mediastore中删除image #" + toDeleteIdLongArray.length);
               return true;
            }

            if (isVideo && toDeleteIdLongArray.length > 0 && MediaDao.deleteVideos(context, toDeleteIdLongArray)) {
               AppLog.notice("HM", "在mediastore中删除video #" + toDeleteIdLongArray.length);
               return true;
            }

            return true;
         } catch (Throwable e) {
            AppLog.errorWithCause("HM", "save, remove media from db items failed. ", e);
            return false;
         }
      }

      // Reached when no file was renamed. hideMediaFiles turns this into an IOException.
      return false;
   }

   @SneakyThrows
   private void hideByRename(Activity activity, Folder visibleFolder, ArrayList toBeHidedFilesNop) {
      AppLog.info("HM", "hideByFileRenameToInteralStorage");
      if (!this.isValidFolder(visibleFolder)) {
         throw new IllegalArgumentException("visible folder is wrong:" + visibleFolder);
      }

      if (!this.isValidHideList(toBeHidedFilesNop)) {
         throw new IllegalArgumentException("to be hidden files is wrong:" + toBeHidedFilesNop);
      }

      // Reusing the recorded directory means hiding the same visible folder again adds to the same
      // hidden folder instead of creating a second one.
      Configure configureItem = findConfigureByPath(visibleFolder.getFolderPath());
      File hidedDir;
      if (configureItem != null) {
         hidedDir = configureItem.getHideFolderFilePath();
      } else {
         hidedDir = resolveHideFolder(new File(visibleFolder.getFolderPath()));
      }

      AppLog.info("HM", "hide from origDir to hideDir: " + visibleFolder.getFolderPath() + " -> " + hidedDir.getAbsolutePath());
      AppLog.info("HM", "Try making hide dir " + hidedDir);
      // The hide directory must exist before any file is moved. mkdirsOrThrow aborts the whole
      // call otherwise.
      IOUtil.mkdirsOrThrow(hidedDir);
      IOUtil.createNoMediaFile(hidedDir);
      ArrayList imgIdList = new ArrayList();
      ArrayList vidIdList = new ArrayList();
      int vidHidFailCount = 0;
      int imgHidSuccessCount = 0;
      int imgHidFailCount = 0;
      int vidHidSuccessCount = 0;

      for (Object item : toBeHidedFilesNop) {
         MediaFile file = (MediaFile)item;
         boolean isPhoto = file instanceof Photo;
         // An empty path counts as a failure for its type, but it does not throw.
         if (TextUtils.isEmpty(file.filePath)) {
            AppLog.warning("HM", "Skip: filePath is " + file.filePath);
            if (isPhoto) {
               ++imgHidFailCount;
            } else {
               ++vidHidFailCount;
            }
            continue;
         }

         this.notifyFileProcessed(file.filePath);
         File f = new File(file.filePath);
         boolean fileExist = f.isFile();
         boolean canWrite = false;
         // Only existing, writable files are moved. Any other file falls through to the "Skip" log
         // below and counts as a failure.
         if (fileExist) {
            canWrite = f.canWrite();
            if (canWrite) {
               if (isPhoto) {
                  File dest = this.uniqueHideFile(hidedDir, f, ".img.pg");

                  try {
                     // Move errors are only logged here. The check below decides the outcome from
                     // the disk state.
                     DirectoryDeleter.move(f, dest);
                     dest.setLastModified(System.currentTimeMillis());
                  } catch (IOException e) {
                     AppLog.errorWithCause("HM", "moving files failed from " + f.getAbsolutePath() + " -> " + dest.getAbsolutePath(), e);
                  }

                  // The move succeeded if the destination is a file and the source is gone. A
                  // failure throws only while no image has moved yet; once one has, later failures
                  // are just counted. The throw skips the MediaStore deletes and the record update
                  // below, including those for videos that were already moved.
                  if (dest.isFile() && !f.exists()) {
                     AppLog.info("HM", "moved file " + file + " -> " + dest);
                     int id = file.id;
                     // Rows of items built from bare paths (id -1) are not deleted from
                     // MediaStore.
                     if (id != -1) {
                        imgIdList.add(Long.valueOf(id));
                     } else {
                        AppLog.info("HM", "hideByRename: id is -1. Don't delete in db.");
                     }

                     ++imgHidSuccessCount;
                  } else {
                     ++imgHidFailCount;
                     if (imgHidSuccessCount == 0) {
                        throw new IOException("can't find moved file. fromVisibleFile " + (f.isFile() ? " exist" : "do not exist"));
                     }
                  }
               } else {
                  File dest = this.uniqueHideFile(hidedDir, f, ".vid.pg");

                  try {
                     DirectoryDeleter.move(f, dest);
                     dest.setLastModified(System.currentTimeMillis());
                  } catch (IOException e) {
                     AppLog.errorWithCause("HM", "try hide by renaming failed.", e);
                  }

                  if (dest.isFile() && !f.exists()) {
                     AppLog.info("HM", "moved file " + file + " -> " + dest);
                     int id = file.id;
                     if (id != -1) {
                        vidIdList.add(Long.valueOf(id));
                     } else {
                        AppLog.info("HM", "hideByRename: id is -1. Don't delete in db.");
                     }

                     ++vidHidSuccessCount;
                  } else {
                     ++vidHidFailCount;
                     // Works like the image case: only the first video failure before any video
                     // success aborts the call.
                     if (vidHidSuccessCount == 0) {
                        throw new IOException("can't find moved file. origFile " + (f.isFile() ? " exist" : "do not exist"));
                     }
                  }
               }
               // Skips the "Skip" log that follows, which applies only to missing or unwritable
               // files.
               continue;
            }
         }

         AppLog.warning("HM", "Skip: fileExist " + fileExist + ", canWrite " + canWrite + ", Original file:" + file.filePath);
         if (isPhoto) {
            ++imgHidFailCount;
         } else {
            ++vidHidFailCount;
         }
      }

      // MediaStore rows are deleted in one batch per type after all moves are done. The result of
      // the delete is not checked.
      if (!imgIdList.isEmpty()) {
         MediaDao.deleteImages(activity, CollectionUtil.toLongArray(imgIdList));
      }

      if (!vidIdList.isEmpty()) {
         MediaDao.deleteVideos(activity, CollectionUtil.toLongArray(vidIdList));
      }

      AppLog.info("HM", "hideByRename: result: imgSuccessCount:" + imgHidSuccessCount + ", vidSuccessCount:" + vidHidSuccessCount + ", imgFailCount:" + imgHidFailCount + ", vidFailCount:" + vidHidFailCount);
      // The record is touched only if something moved. When no record existed, a new one is built
      // from the hide directory and the visible folder path.
      if (imgHidSuccessCount > 0 || vidHidSuccessCount > 0) {
         AppLog.debug("HM", "Update cfg: " + configureItem);
         if (configureItem == null) {
            configureItem = new Configure();
            configureItem.hideFolderName = hidedDir.getName();
            configureItem.hideFolderPath = hidedDir.getAbsolutePath();
            configureItem.origFolderPath = visibleFolder.getFolderPath();
         }

         // Counts and covers are rebuilt from a disk listing rather than incremented, so stale
         // counts are corrected here. The cover is the last listed file. The unread counters, by
         // contrast, are incremented.
         File[] imgs = listImageHideFiles(hidedDir);
         File[] vids = listVideoHideFiles(hidedDir);
         configureItem.imgCount = imgs.length;
         configureItem.vidCount = vids.length;
         configureItem.imgCoverFilePath = imgs.length > 0 ? imgs[imgs.length - 1].getAbsolutePath() : null;
         configureItem.vidCoverFilePath = vids.length > 0 ? vids[vids.length - 1].getAbsolutePath() : null;
         configureItem.imgUnread += imgHidSuccessCount;
         configureItem.vidUnread += vidHidSuccessCount;
         ConfigureDao.getInstance().addOrReplace(configureItem);
         AppLog.info("HM", "Saved updates to cfg: " + configureItem);
         // The counter stored in preferences grows only by the files that actually moved.
         addHiddenCount(imgHidSuccessCount + vidHidSuccessCount);
      }
   }

   private void rollbackHideByRename(Activity context, File orig, List filesPath, int mediaType) {
      Folder fakeVisibleFolder = new Folder();
      fakeVisibleFolder.origFolderPath = orig.getAbsolutePath();
      ArrayList fileList = new ArrayList();

      for(int i = 0; i < filesPath.size(); ++i) {
         MediaFile mediaFile = null;
         if (Folder.isImage(mediaType)) {
            mediaFile = new Photo();
         } else if (Folder.isVideo(mediaType)) {
            mediaFile = new Video();
         }

         if (mediaFile != null) {
            mediaFile.id = -1;
            mediaFile.filePath = (String)filesPath.get(i);
            fileList.add(mediaFile);
         }
      }

      this.hideByRename(context, fakeVisibleFolder, fileList);
   }

   public static boolean isImageHidden(File origFile) {
      // This is a substring test on the whole absolute path, so a file inside a directory whose
      // name contains ".img.pg" also counts as hidden.
      return origFile.getAbsolutePath().contains(".img.pg");
   }

   public static boolean isVideoHidden(File origFile) {
      return origFile.getAbsolutePath().contains(".vid.pg");
   }

   /**
    * The read, add and write of the stored total happen under this instance's lock, so two
    * concurrent additions from this HM cannot lose an update.
    */
   private synchronized void addHiddenCount(int count) {
      AppPrefs appPrefs = new AppPrefs(this.context);
      int total = appPrefs.getHiddenFileCount().get().intValue() + count;
      appPrefs.getHiddenFileCount().put(total);
   }

   private static String randomSuffix() {
      // Gives a decimal string from 0 to 99998. Nothing here makes it unique.
      return "" + (new Random()).nextInt(99999);
   }

   /**
    * Removes the .nomedia file in the given file's directory, so the media scanner will index the
    * file once it is restored. It tries the File API first, then SAF. It returns true when no
    * .nomedia is left afterwards, which includes the case where none existed. Exceptions are
    * swallowed.
    */
   private boolean deleteNoMediaFile(SafUtil safUtil, File file, boolean useSafUtil, boolean useFileApi) {
      File noMedia = new File(file.getParentFile(), ".nomedia");

      try {
         if (noMedia.isFile()) {
            if (useFileApi && noMedia.delete()) {
               AppLog.info("HM", "deleteNoMediaFileUnderSameDir: useFileApi: deleted .nomedia file.");
            } else if (useSafUtil && safUtil != null && safUtil.deleteFile(noMedia)) {
               AppLog.info("HM", "deleteNoMediaFileUnderSameDir: useSafUtil: deleted .nomedia file.");
            } else {
               AppLog.warning("HM", "deleteNoMediaFileUnderSameDir: delete .nomedia failed.");
            }
         }
      } catch (Throwable e) {
         AppLog.errorWithCause("HM", "deleteNoMediaFileUnderSameDir: delete .nomedia failed.", e);
      }

      return !noMedia.isFile();
   }

   /**
    * Builds hidden Photo or Video items from files on disk. The title drops the hide tag,
    * dateTaken comes from lastModified, and add(0) puts the items in reverse order of the input. A
    * null array gives an empty list.
    */
   public static ArrayList filesToMediaFiles(File[] files, boolean isImage) {
      ArrayList mediaFiles = new ArrayList();
      if (files != null) {
         for (File f : files) {
            MediaFile vo;
            if (isImage) {
               vo = new Photo();
               vo.filePath = f.getAbsolutePath();
               vo.title = stripHideTag(f.getName());
               vo.visible = false;
               vo.dateTaken = new Date(f.lastModified());
               vo.fileSize = f.length();
               mediaFiles.add(0, vo);
            } else {
               vo = new Video();
               vo.filePath = f.getAbsolutePath();
               vo.title = stripHideTag(f.getName());
               vo.visible = false;
               vo.dateTaken = new Date(f.lastModified());
               vo.fileSize = f.length();
               mediaFiles.add(0, vo);
            }
         }
      }

      return mediaFiles;
   }

   /**
    * Restores files hidden in media-store mode and returns a Pair of message and paths. The whole
    * batch is refused if any path has a segment starting with a dot, or if any file is missing.
    * Otherwise each file has its directory's .nomedia removed and is renamed without the tag, and
    * the store records of the renamed files are deleted. The restored files are then scanned, and
    * any the scanner did not add are hidden again; their paths come back in second only if that
    * re-hide fails.
    */
   private Pair unhideByMediaStore(Activity context, Folder hideFolder, File[] hidedFiles) {
      AppLog.info("HM", "unhideFilesByMediaStore " + hidedFiles.length + ", hideFolder:" + hideFolder);
      ArrayList all = CollectionUtil.filesToPaths(hidedFiles);
      ArrayList filePathsContainsDot = new ArrayList();
      ArrayList filesNonExisting = new ArrayList();

      for (Object item : all) {
         String path = (String)item;
         // The pattern matches a path separator followed by a literal dot anywhere in the path.
         // Both "/sdcard/.x/a.jpg.img.pg" and a file name such as "/a/.b.jpg" match.
         if (!TextUtils.isEmpty(path) && path.matches(".*" + File.separator + "\\..*")) {
            filePathsContainsDot.add(path);
         }

         if (!TextUtils.isEmpty(path) && !(new File(path)).isFile()) {
            filesNonExisting.add(path);
         }
      }

      if (!filePathsContainsDot.isEmpty()) {
         AppLog.info("HM", "unhideFilesByMediaStore: filePathsContainsDot #" + filePathsContainsDot.size());
         // The message names the parent directory of the first offending path only. The full list
         // of offending paths goes in the Pair's second element.
         File topDir = new File((String)filePathsContainsDot.get(0));
         return new Pair(context.getString(R.string.dot_folder_problem) + "\n" + topDir.getParentFile().getAbsolutePath(), filePathsContainsDot);
      } else if (!filesNonExisting.isEmpty()) {
         AppLog.info("HM", "unhideFilesByMediaStore: filesNonExisting #" + filesNonExisting.size());
         return new Pair(context.getString(R.string.file_cant_read), filesNonExisting);
      } else {
         boolean useFileApi = SystemUtil.isAndroid11OrLater();
         SafUtil safUtil = null;
         boolean useSafUtil = false;
         // If neither API is available, no rename is attempted. The disk check below then fails
         // every file, and all of them end up in failedList.
         if (!useFileApi) {
            try {
               safUtil = SafUtil.getInstance(context);
            } catch (Throwable e) {
               AppLog.info("HM", "unhideFilesByMediaStore: safUtil can't init." + e.getMessage());
            }

            useSafUtil = safUtil != null && StorageUtil.hasPersistedUriPermission(context);
         }

         AppLog.info("HM", "unhideFilesByMediaStore: Use API [" + (useFileApi ? "File Api" : "") + (useSafUtil ? "SafUtil" : "") + "]");
         ArrayList restoredList = new ArrayList();
         ArrayList failedList = new ArrayList();
         String err = null;

         for (Object item : all) {
            String path = (String)item;
            File f = new File(path);
            // A .nomedia that cannot be deleted fails this file and sets err, but the loop goes on
            // with the remaining files.
            if (!this.deleteNoMediaFile(safUtil, f, useSafUtil, useFileApi)) {
               File noMedia = new File(f.getParentFile(), ".nomedia");
               err = context.getString(R.string.operation_failed) + ": " + context.getString(R.string.delete) + ": " + noMedia.getAbsolutePath();
               failedList.add(path);
               continue;
            }

            // Example: "a.jpg.img.pg" → "a.jpg". If that name is taken, findAvailableFile picks a
            // free variant in the same directory.
            File dest = IOUtil.findAvailableFile(new File(f.getParentFile(), stripHideTag(f.getName())));
            if (dest == null) {
               AppLog.info("HM", "unhideFilesByMediaStore: rename to new name failed. " + f.getAbsolutePath());
               failedList.add(path);
            } else {
               if (useFileApi) {
                  if (!f.renameTo(dest)) {
                     AppLog.warning("HM", "rename failed -> " + dest.getAbsolutePath());
                     failedList.add(path);
                     continue;
                  }
               } else if (useSafUtil) {
                  safUtil.renameFile(f, dest.getName());
               }

               // As in hiding, success is read from the disk rather than from the rename call.
               if (!f.isFile() && dest.isFile()) {
                  AppLog.info("HM", "Rename succeed " + f.getAbsolutePath() + " -> " + dest.getAbsolutePath());
                  restoredList.add(dest.getAbsolutePath());
               } else {
                  failedList.add(path);
               }
            }
         }

         AppLog.info("HM", "unhideFilesByMediaStore: total #" + all.size() + ", to be scanned #" + restoredList.size() + ", can not hide #" + failedList.size());
         if (!failedList.isEmpty()) {
            // After this, all holds only the hidden paths that were restored, so only their store
            // records are deleted below.
            all.removeAll(failedList);
            AppLog.info("HM", "unhideFilesByMediaStore: removed can't unhidden files #" + all.size());
         }

         try {
            if (hideFolder.isImgType()) {
               ImageStoreDAO.getInstance().deleteRecords(all);
               AppLog.info("HM", "unhideFilesByMediaStore: deleted records in cfg img.");
            } else if (hideFolder.isVidType()) {
               VideoStoreDAO.getInstance().deleteRecords(all);
               AppLog.info("HM", "unhideFilesByMediaStore: deleted records in cfg vid.");
            }
         } catch (IOException e) {
            AppLog.errorWithCause("HM", "unhideFilesByMediaStore: can't delete unhidden items in cfg.", e);
            err = context.getString(R.string.sdcard_is_readonly) + ": " + e.getMessage();
         }

         File[] restoredFiles = CollectionUtil.stringsToFiles(restoredList);
         // An empty restored list counts as complete without starting a scan.
         boolean scanComplete = restoredFiles.length == 0 || this.scanFilesBlocking(context, restoredFiles);
         AppLog.info("HM", "unhideFilesByMediaStore: blockScan" + (scanComplete ? "Completed" : "NOT complete"));
         // These are files the scan left out of MediaStore. They are renamed back to hidden via
         // hideMediaStorePaths, so they do not end up visible on disk yet missing from the
         // gallery.
         List notInvisible = MediaDao.findPathsNotInMediaStore(context, restoredFiles, hideFolder.mediaType);
         if (!notInvisible.isEmpty()) {
            AppLog.warning("HM", "unhideFilesByMediaStore: scanned files, but still invisible:\n" + CollectionUtil.joinBracketed(notInvisible));

            String message;
            try {
               this.hideMediaStorePaths(context, notInvisible, hideFolder.mediaType);
               AppLog.info("HM", "unhideFilesByMediaStore: 再次隐藏这些无法扫描变visible的文件");
               message = context.getString(R.string.unrecognized_file) + " " + context.getString(R.string.check_file_extension);
               return new Pair(message, null);
            } catch (Throwable e) {
               AppLog.errorWithCause("HM", "unhideFilesByMediaStore: 再次隐藏这些无法扫描变visible的文件-失败.", e);
               message = context.getString(R.string.unrecognized_file) + " " + context.getString(R.string.check_file_extension);
               return new Pair(message, notInvisible);
            } finally {
               AppLog.info("HM", "unhideFilesByMediaStore: hideByMediaStore-> writeLogsToSdcard");
               CrashHandler.flushLogs();
            }
         } else {
            if (err != null) {
               AppLog.info("HM", "unhideFilesByMediaStore: has errors -> writeLogsToSdcard");
               CrashHandler.flushLogs();
            }

            // On full success both elements are null. err carries a .nomedia or store error if one
            // happened.
            return new Pair(err, null);
         }
      }
   }

   /**
    * Called after an unhide that moved files. It prefers the stored record over one built from the
    * Folder, recounts tagged files from disk and saves the counts and covers. When no tagged file
    * remains, it removes the record, resets the last-known folder counts to 0 if all three stores
    * are now empty, and tries to delete the hide directory.
    */
   protected void updateFolderConfigAndDeleteDir(Folder hideFolder) {
      Integer zero = 0;
      AppLog.info("HM", "updateFolderCfgAndDeleteDir: save changes to .cfg1");
      Configure cfgTemp = folderToConfigure(hideFolder);

      Configure cfgFromDb;
      try {
         cfgFromDb = (Configure)ConfigureDao.getInstance().find(cfgTemp);
      } catch (Exception e) {
         AppLog.errorWithCause("HM", "can't read .cfg1: ", e);
         cfgFromDb = null;
      }

      // If the lookup threw or found nothing, the record built from the Folder is saved instead.
      Configure toBeSaved = cfgFromDb != null ? cfgFromDb : cfgTemp;
      File[] imgs = listImageHideFiles(toBeSaved.getHideFolderFilePath());
      File[] vids = listVideoHideFiles(toBeSaved.getHideFolderFilePath());
      toBeSaved.imgCount = imgs.length;
      toBeSaved.vidCount = vids.length;
      toBeSaved.imgCoverFilePath = imgs.length > 0 ? imgs[imgs.length - 1].getAbsolutePath() : null;
      toBeSaved.vidCoverFilePath = vids.length > 0 ? vids[vids.length - 1].getAbsolutePath() : null;

      try {
         ConfigureDao.getInstance().addOrReplace(toBeSaved);
         AppLog.info("HM", "saved to .cfg1 " + toBeSaved);
      } catch (Exception e) {
         AppLog.errorWithCause("HM", "updateFolderCfgAndDeleteDir: failed to update folder in cfg", e);
      }

      // The directory counts as empty only when neither image-tagged nor video-tagged files
      // remain.
      if (imgs.length == 0 && vids.length == 0) {
         AppLog.info("HM", "hide dir is empty. no hide videos & imgs. delete whole hide folder.");

         try {
            Configure cfgToRemove = folderToConfigure(hideFolder);
            ConfigureDao.getInstance().removeConfigure(cfgToRemove);
            AppLog.info("HM", "deleted item in .cfg " + cfgToRemove);
         } catch (Exception e) {
            AppLog.errorWithCause("HM", "unhideFilesByRename: Failed remove record in .cfg", e);
         }

         try {
            // Any failure while reading the three stores is logged and skips only the reset of the
            // counts.
            if (ConfigureDao.getInstance().getItems().size() == 0 && VideoStoreDAO.getInstance().getItems().size() == 0 && ImageStoreDAO.getInstance().getItems().size() == 0) {
               AppLog.info("HM", "unhideFilesByRename: no folders at all. save it.");
               this.prefs.getLastKnownNumOfImageFolders().put(zero);
               this.prefs.getLastKnownNumOfVideoFolders().put(zero);
            }
         } catch (Throwable e) {
            AppLog.errorWithCause("HM", "unhideFilesByRename: check saveLastKnownNumOfFolders", e);
         }

         // A failed directory deletion is only logged; the record has already been removed above.
         if (!IOUtil.deleteDirIfOnlyThoseFilesExist(toBeSaved.getHideFolderFilePath(), noMediaNames)) {
            AppLog.error("HM", "unhideFilesByRename: Err: delete hide dir failed." + toBeSaved.getHideFolderFilePath());
         } else {
            AppLog.info("HM", "Delete hide dir " + toBeSaved.getHideFolderFilePath());
         }
      }

   }

   /**
    * Returns the first record whose normalized original folder path equals folderPath, ignoring
    * case, or null if none does. Example: "/storage/emulated/0/DCIM/Camera" matches a record
    * holding ".../dcim/camera".
    */
   public static Configure findConfigureByPath(String folderPath) {
      ArrayList configList = ConfigureDao.getInstance().getItems();

      for (Object item : configList) {
         Configure config = (Configure)item;
         if (folderPath.equalsIgnoreCase(config.getNormalizedOrigFolderPath())) {
            return config;
         }
      }

      return null;
   }

   /**
    * Builds a partial record used as a lookup key and for removal. The cover goes into the image
    * slot for mediaType 0 and into the video slot for any other value. Counts stay at their
    * defaults.
    */
   public static Configure folderToConfigure(Folder folder) {
      if (folder == null) {
         return null;
      } else {
         Configure cfg = new Configure();
         if (folder.mediaType == 0) {
            cfg.imgCoverFilePath = folder.coverFilePath;
         } else {
            cfg.vidCoverFilePath = folder.coverFilePath;
         }

         cfg.hideFolderName = folder.displayName;
         cfg.hideFolderPath = folder.hideFolderPath;
         cfg.origFolderPath = folder.origFolderPath;
         return cfg;
      }
   }

   /**
    * Folders built here are always rename mode (hideType 0) and hidden. A mediaType other than 0
    * or 1 leaves fileCount, unread and cover unset.
    */
   public static Folder configureToFolder(Configure cfgItem, int mediaType) {
      if (cfgItem == null) {
         return null;
      } else {
         Folder folder = new Folder();
         folder.displayName = cfgItem.hideFolderName;
         folder.origFolderPath = cfgItem.origFolderPath;
         folder.hideType = 0;
         folder.visible = false;
         folder.mediaType = mediaType;
         folder.hideFolderPath = cfgItem.getHideFolderFilePath() != null ? cfgItem.getHideFolderFilePath().getAbsolutePath() : null;
         if (mediaType == 0) {
            folder.fileCount = cfgItem.imgCount;
            folder.unread = cfgItem.imgUnread;
            folder.coverFilePath = cfgItem.imgCoverFilePath;
         } else if (mediaType == 1) {
            folder.fileCount = cfgItem.vidCount;
            folder.unread = cfgItem.vidUnread;
            folder.coverFilePath = cfgItem.vidCoverFilePath;
         }

         return folder;
      }
   }

   /**
    * With attempt 0 the current date is appended, then "(1)", "(2)" and so on until the name is
    * unused, as in "Camera (1)". Recursion depth equals the number of names already taken.
    */
   private static String uniqueFolderName(String orig, int attempt) {
      String uniqueTag = attempt == 0 ? DateUtil.formatDate(new Date(), "yyyy-MM-dd") : "(" + attempt + ")";
      String newName = orig + " " + uniqueTag;

      try {
         boolean containsSameFolderName = ConfigureDao.getInstance().containsHideFolderName(newName);
         return containsSameFolderName ? uniqueFolderName(orig, attempt + 1) : newName;
      } catch (Exception e) {
         // If the store cannot be read, a random number from 0 to 99998 is appended without
         // checking whether that name is free.
         AppLog.errorWithCause("HM", ": can't read cfg1 to know if there's duplicated name or not", e);
         return orig + " " + (new Random()).nextInt(99999);
      }
   }

   /**
    * For each folder, it reads up to 99999 MediaStore entries and adds the path of the first entry
    * whose file is missing or whose path is null, so each folder contributes at most one path,
    * which may be null. The returned list holds file paths, not Folder objects. An error in one
    * folder is logged and that folder is skipped.
    */
   public static ArrayList findFoldersWithMissingFiles(Activity context, ArrayList visibleFolderList) {
      AppLog.info("HM", "checkFolderContainsNonExistingFiles");
      ArrayList foldersWithMissingFiles = new ArrayList();

      for(int i = 0; i < visibleFolderList.size(); ++i) {
         Folder folder = (Folder)visibleFolderList.get(i);

         try {
            List fileList;
            if (folder.mediaType == 0) {
               fileList = MediaDao.getImages(context, 0, 99999, folder.id);
            } else {
               fileList = MediaDao.getVideos(context, 0, 99999, folder.id);
            }

            for (Object item : fileList) {
               MediaFile mediaFile = (MediaFile)item;
               if (mediaFile.filePath != null && (new File(mediaFile.filePath)).isFile()) {
                  continue;
               }

               AppLog.info("HM", "file doesn't exist - " + mediaFile.filePath);
               foldersWithMissingFiles.add(mediaFile.filePath);
               break;
            }
         } catch (Throwable e) {
            AppLog.exception("HM", e);
         }
      }

      return foldersWithMissingFiles;
   }

   /**
    * Returns true as soon as any folder's path lies on secondary storage. An empty list gives
    * false.
    */
   public static boolean needsCopyToInternal(Context context, ArrayList hideFolders) {
      AppLog.info("HM", "checkHaveToCopyToInternalForHideOrNot");

      for (Object item : hideFolders) {
         Folder folderItem = (Folder)item;
         File origFolder = new File(folderItem.getFolderPath());
         if (StorageUtil.isOnSecondaryStorage(context, origFolder)) {
            return true;
         }
      }

      return false;
   }

   private boolean isValidFolder(Folder folder) {
      return folder != null && folder.getFolderPath() != null;
   }

   private boolean isValidHideList(ArrayList toBeHidedFiles) {
      // A null list is invalid, while an empty list passes. Any element that is neither Photo nor
      // Video rejects the whole list.
      if (toBeHidedFiles == null) {
         return false;
      } else {
         for (Object object : toBeHidedFiles) {
            if (!(object instanceof Photo) && !(object instanceof Video)) {
               AppLog.warning("HM", "checkHideByRenameArgument: mediaFile is not photo or video");
               return false;
            }
         }

         return true;
      }
   }

   /**
    * In media-store mode, it relabels the store records from the old display name to the new one.
    * In rename mode, it changes only hideFolderName in the stored record; the directory on disk
    * keeps its old name. If no record is found, or the hideType is any other value, nothing
    * changes.
    */
   public static void renameHiddenFolder(Folder hiddenFolder, String newHideFolderName) throws IOException {
      if (hiddenFolder.hideType == 1) {
         AppLog.info("HM", "Rename folder hide by media store");
         if (hiddenFolder.mediaType == 0) {
            ImageStoreDAO.getInstance().renameFolder(hiddenFolder.displayName, newHideFolderName);
            AppLog.info("HM", "Renamed media img cfg");
         } else if (hiddenFolder.mediaType == 1) {
            VideoStoreDAO.getInstance().renameFolder(hiddenFolder.displayName, newHideFolderName);
            AppLog.info("HM", "Renamed media vid cfg");
         }
      } else if (hiddenFolder.hideType == 0) {
         AppLog.info("HM", "Rename folder hide by rename");
         Configure cfgTemp = folderToConfigure(hiddenFolder);
         Configure cfgFromDb = (Configure)ConfigureDao.getInstance().find(cfgTemp);
         if (cfgFromDb != null) {
            cfgFromDb.hideFolderName = newHideFolderName;
            ConfigureDao.getInstance().addOrReplace(cfgFromDb);
            AppLog.info("HM", "Renamed folder by rename");
         }
      }

   }

   /**
    * Checks before a rename-mode unhide. The original folder must exist, created here if needed,
    * and be writable. The hide folder must exist and accept a probe file. Each failing case maps
    * to its own exception so callers can react differently.
    */
   private void checkUnhidable(Folder folder) throws ConfigureBrokenException, DirUnwritableException, HM.KitkatUnrecoveredSdcardFilesException, HM.SameNameOfFileExisting {
      AppLog.info("HM", "checkUnhidableByRename");
      File origFolder;
      if (folder != null && !TextUtils.isEmpty(folder.origFolderPath)) {
         origFolder = new File(folder.origFolderPath);
         if (origFolder.isDirectory()) {
            if (!origFolder.canWrite()) {
               throw new DirUnwritableException(origFolder);
            }
         } else if (origFolder.isFile()) {
            // A regular file sitting at the original folder path blocks the restore, because the
            // folder cannot be created there.
            throw new SameNameOfFileExisting(origFolder);
         }

         // Reached when the original path exists as a writable directory or does not exist at all.
         // In the second case mkdirs runs, and its failure is reported against the parent
         // directory.
         if (!origFolder.exists() && !origFolder.mkdirs()) {
            throw new DirUnwritableException(origFolder.getParentFile());
         } else {
            String hideFolderPath = folder.getFolderPath();
            File hidedDir = new File(hideFolderPath);
            if (!hidedDir.isDirectory()) {
               throw new ConfigureBrokenException("Hide folder doesn't exist:" + hideFolderPath);
            } else {
               // Probe whether the hide folder is writable.
               File testFile = new File(hideFolderPath, ".pg_" + randomSuffix());
               String externalStorageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();

               try {
                  // A false result, meaning the name already exists, is not treated as a failure.
                  // Only a thrown exception marks the folder unwritable.
                  if (testFile.createNewFile()) {
                     testFile.delete();
                  }

               } catch (Throwable e) {
                  // This is a substring test on the path. A hide folder outside the external
                  // storage root, such as one on a removable card, gets the Kitkat exception,
                  // which carries the folder for recovery.
                  if (hideFolderPath.contains(externalStorageRoot)) {
                     throw new DirUnwritableException(e);
                  } else {
                     throw new HM.KitkatUnrecoveredSdcardFilesException(e, folder);
                  }
               }
            }
         }
      } else {
         throw new ConfigureBrokenException("origFolderPath is empty. " + folder);
      }
   }

   /**
    * Hides every file of each folder, reading up to 99999 MediaStore entries per folder. Progress
    * starts at 0, grows by 100 / n per folder, and 100 is posted only from finally. Example: n = 3
    * gives 33, 66, 99. An IOException in one folder is recorded and the next folder still runs;
    * only the last error message is returned, and null means no error.
    */
   public String hideFolders(Activity context, ArrayList visibleFolders) {
      AppLog.info("HM", "hideFolders # " + visibleFolders.size());
      String err;

      try {
         EventBus.getDefault().post(new PercentValue(0));
         err = null;
         int totalPercent = 0;

         for(int i = 0; i < visibleFolders.size(); ++i) {
            Folder folder = (Folder)visibleFolders.get(i);
            // A folder with no path is skipped and adds no progress, so the percentages then stop
            // short of 99 before the final 100.
            if (folder.getFolderPath() == null) {
               AppLog.info("HM", "hideFolders: folder path is null: " + folder);
            } else {
               this.notifyFileProcessed(folder.getFolderPath());

               try {
                  ArrayList toBeHidedFilesNop;
                  if (folder.mediaType == 0) {
                     toBeHidedFilesNop = MediaDao.getImages(context, 0, 99999, folder.id);
                  } else {
                     toBeHidedFilesNop = MediaDao.getVideos(context, 0, 99999, folder.id);
                  }

                  // Only the last folder asks hideFolderFiles to post a FolderEvent, so listeners
                  // get a single event per batch.
                  this.hideFolderFiles(context, folder, toBeHidedFilesNop, i == visibleFolders.size() - 1);
                  AppLog.info("HM", "hided folder " + folder);
                  totalPercent += 100 / visibleFolders.size();
                  // Integer division can make the total exactly 100, e.g. with one folder. That
                  // value is capped at 99 so that 100 comes only from finally.
                  EventBus.getDefault().post(new PercentValue(totalPercent == 100 ? 99 : totalPercent));
               } catch (IOException e) {
                  AppLog.exception("HM", e);
                  err = "Error: " + e.getLocalizedMessage();
               }
            }
         }
      } finally {
         EventBus.getDefault().post(new PercentValue(100));
      }

      return err;
   }

   /**
    * Synchronized on this instance, the same monitor unhideFiles locks, so hides and unhides
    * through this HM do not interleave. It works on a copy of the Folder. When the folder can be
    * renamed into internal storage, files are moved to .pg and the event type is 0; otherwise they
    * are renamed in place with their MediaStore rows deleted, and the type is 1.
    */
   public synchronized void hideFolderFiles(Activity context, Folder visibleFolder, ArrayList toBeHidedFilesNop, boolean enableEventTrigger) throws IOException {
      AppLog.info("HM", "hideFiles " + visibleFolder + ", toBeHidedFiles: " + toBeHidedFilesNop.size());
      if (visibleFolder.getFolderPath() == null) {
         throw new IOException("Hide folder's path is null");
      } else {
         Folder cloneFolder = visibleFolder.copy();
         if (IOUtil.testCanRenameToInternalStorage(new File(cloneFolder.getFolderPath()))) {
            AppLog.info("HM", "Hide files by rename to .pg folder for internal storage files.");
            this.hideByRename(context, cloneFolder, toBeHidedFilesNop);
            if (enableEventTrigger) {
               EventBus.getDefault().post(new FolderEvent(0, cloneFolder.getFolderPath()));
            }
         } else {
            AppLog.info("HM", "Hide files by change file name suffix, and delete in mediaStore. For micro sdcard files.");
            this.hideMediaFiles(context, toBeHidedFilesNop);
            if (enableEventTrigger) {
               EventBus.getDefault().post(new FolderEvent(1, cloneFolder.getFolderPath()));
            }
         }

      }
   }

   /**
    * Runs a ScanThread and joins it, blocking the caller until every file has been scanned or the
    * thread's timeout passes. It returns scanDone; the join guarantees that the write from the
    * callback thread is visible here. A null file array or context returns true with no scan. If
    * the join is interrupted, the result may be false.
    */
   public boolean scanFiles(Activity context, File[] files, boolean sendEvent) {
      if (files != null && context != null) {
         AppLog.info("HM", "blockingScan: " + files.length + (sendEvent ? "sendEvent" : ""));
         ScanThread st = new ScanThread(context, files, sendEvent);
         st.start();

         try {
            st.join();
            AppLog.info("HM", "Scan restored photos completed!");
         } catch (Throwable e) {
            AppLog.errorWithCause("HM", "blockingScan: failed", e);
         }

         return st.scanDone;
      } else {
         return true;
      }
   }

   public boolean scanFilesBlocking(Activity context, File[] files) {
      // Passes sendEvent true, so each completed file posts a "(k/n) path" caption through the
      // throttle.
      return this.scanFiles(context, files, true);
   }

   /**
    * Renames every file of each rename-mode hidden folder to the file name format currently set in
    * preferences. getAllHiddenFolders yields only folders built by configureToFolder, which are
    * hideType 0. The first failed rename throws and stops the run, and files renamed before it
    * keep their new names.
    */
   public void changeAllHiddenFilesFormat() throws IOException {
      AppLog.info("HM", "changeAllHiddenFilesFormatByPrefs: ");
      List allFolders = this.getAllHiddenFolders();

      for (Object folderItem : allFolders) {
         Folder folder = (Folder)folderItem;
         List records = getHiddenItems(this.context, folder);

         for (Object record : records) {
            MediaFile mediaFile = (MediaFile)record;
            File orig = new File(mediaFile.filePath);
            // A file that already carries the name this format gives stays as it is.
            if (this.buildHiddenFile(orig.getParentFile(), stripHideTagFile(orig), getHideTagByMediaType(folder.mediaType), null).equals(orig)) {
               continue;
            }
            // Example: "IMG.jpg.img.pg" under format 2 is stripped to "IMG.jpg" and rebuilt as
            // "IMG.img.pg.jpg". If that name exists, a random prefix is added.
            File dest = this.uniqueHideFile(orig.getParentFile(), stripHideTagFile(orig), getHideTagByMediaType(folder.mediaType));
            if (!orig.renameTo(dest)) {
               throw new IOException("Renaming failed for " + orig.getAbsolutePath() + "-> " + dest.getAbsolutePath());
            }

            AppLog.info("HM", "changeAllHiddenFilesFormatByPrefs: " + orig.getAbsolutePath() + "-> " + dest.getAbsolutePath());
         }
      }

   }

   /**
    * Only the name of forVisibleFile is used; its directory is replaced by parentDir.
    */
   private File buildHiddenFile(File parentDir, File forVisibleFile, String postfix, String prefix) {
      String newFileName = forVisibleFile.getName();
      String newFileNameWithHideTag = this.buildHiddenFileNameWithPrefs(newFileName, postfix, prefix);
      return new File(parentDir, newFileNameWithHideTag);
   }

   private String buildHiddenFileNameWithPrefs(String origFileName, String mediaTag, String prefix) {
      // The format option is read from preferences on every call, so a change takes effect on the
      // next name built.
      int formatOpt = this.prefs.getHideFileNameFormat().get();
      return buildHiddenFileName(origFileName, mediaTag, prefix, formatOpt);
   }

   /**
    * Media type 0 gives ".img.pg" and 1 gives ".vid.pg". Any other value throws
    * IllegalStateException.
    */
   public static String getHideTagByMediaType(int mediaType) {
      if (mediaType != 0) {
         if (mediaType == 1) {
            return ".vid.pg";
         } else {
            throw new IllegalStateException("getMediaTagByFolderMediaType: not support: " + mediaType);
         }
      } else {
         return ".img.pg";
      }
   }

   /**
    * Builds a tagged file name. Names longer than 100 characters keep their last 100, which
    * preserves the extension. Any existing tag is removed so re-hiding never doubles it. The
    * extension is taken from the last dot; with no dot, or with an extension (dot included) longer
    * than 5 characters, ".mp4" is used for video and ".jpg" otherwise. Example: "holiday.jpeg" as
    * an image gives "holiday.jpeg.img.pg" with format 1 and "holiday.img.pg.jpeg" with format 2;
    * "README" gives "README.jpg.img.pg" with format 1.
    */
   private static String buildHiddenFileName(String origFileName, String mediaTag, String prefix, int formatOpt) {
      if (origFileName.length() > 100) {
         origFileName = origFileName.substring(origFileName.length() - 100);
      }

      if (origFileName.contains(".img.pg")) {
         origFileName = origFileName.replaceAll("\\.img\\.pg", "");
      }

      if (origFileName.contains(".vid.pg")) {
         origFileName = origFileName.replaceAll("\\.vid\\.pg", "");
      }

      int dotIndex = origFileName.lastIndexOf(".");
      String defExt = ".vid.pg".equals(mediaTag) ? ".mp4" : ".jpg";
      String name;
      String ext;
      if (dotIndex != -1) {
         name = origFileName.substring(0, dotIndex);
         ext = origFileName.substring(dotIndex);
      } else {
         name = origFileName;
         ext = defExt;
      }

      if (ext.length() < 1 || ext.length() > 5) {
         ext = defExt;
         AppLog.info("HM", "getNewFileNameForHideByPrefNameFormat: ext is uncommon, set it to default");
      }

      // A prefix is joined with an underscore, e.g. "4711" and "IMG" give "4711_IMG".
      String newFileName = (prefix != null ? prefix + "_" : "") + name;
      return joinName(formatOpt, newFileName, ext, mediaTag);
   }

   /**
    * Format 1 puts the tag last. Format 2, and any other value, puts it before the extension.
    */
   private static String joinName(int formatOpt, String newFileName, String ext, String mediaTag) {
      switch(formatOpt) {
      case 1:
         return newFileName + ext + mediaTag;
      case 2:
         return newFileName + mediaTag + ext;
      default:
         return newFileName + mediaTag + ext;
      }
   }

   public static String stripHideTag(String fileName) {
      // Removes every occurrence of the image tag if there is one, otherwise every occurrence of
      // the video tag; a name is never stripped of both kinds. Example: "a.img.pg.jpg" → "a.jpg".
      // null returns null.
      return fileName == null ? null : (fileName.contains(".img.pg") ? fileName.replaceAll(Pattern.quote(".img.pg"), "") : (fileName.contains(".vid.pg") ? fileName.replaceAll(Pattern.quote(".vid.pg"), "") : fileName));
   }

   private static File stripHideTagFile(File visibleShadowOfHidedFile) {
      // Only computes the untagged path in the same directory. Nothing is renamed on disk.
      return visibleShadowOfHidedFile == null ? null : new File(visibleShadowOfHidedFile.getParentFile(), stripHideTag(visibleShadowOfHidedFile.getName()));
   }

   public static File getLogFile() {
      // Only builds the path ".pg_log" at the external storage root; nothing is created here.
      return new File(Environment.getExternalStorageDirectory(), ".pg_log");
   }

   /**
    * Moves hidden files into another hidden folder. If the list is empty, the destination is null,
    * or a rename-mode destination has no hide path, it only logs and returns. In media-store mode,
    * only the store records are relabelled to the destination's display name and the files stay
    * where they are. In rename mode, the files are renamed into the destination directory. Folder
    * records and counts are not updated here.
    */
   public void moveFilesToFolder(ArrayList files, Folder destGallery) throws HM.RenameFailureException, IOException {
      if (files != null && !files.isEmpty() && destGallery != null && (!destGallery.isHideTypeRename() || !TextUtils.isEmpty(destGallery.getHideFolderPath()))) {
         AppLog.info("HM", "moveFilesToFolder #" + CollectionUtil.listToString(files) + " -> " + destGallery);
         if (destGallery.hideType == 1) {
            if (destGallery.mediaType == 0) {
               ImageStoreDAO.getInstance().moveFiles(files, destGallery.displayName);
            } else if (destGallery.mediaType == 1) {
               VideoStoreDAO.getInstance().moveFiles(files, destGallery.displayName);
            }
         } else if (destGallery.hideType == 0) {
            String destFolderName = destGallery.getHideFolderPath();
            File destDir = new File(destFolderName);
            if (!destDir.isDirectory()) {
               AppLog.info("HM", "moveFilesToFolder: mkdirs hide folder: " + destFolderName);
               IOUtil.mkdirsOrThrow(destDir);
            }

            AppLog.info("HM", "hide by rename: move to folder -> " + destFolderName);

            for (Object item : files) {
               MediaFile mediaFile = (MediaFile)item;
               File source = new File(mediaFile.filePath);
               File dest = new File(destFolderName, source.getName());
               dest = IOUtil.findAvailableFile(dest);
               // File.renameTo cannot move a file across storage volumes. The first failure throws
               // and stops the loop, and files already moved stay in the destination.
               if (!source.renameTo(dest)) {
                  AppLog.warning("HM", "Rename failed. on different storage.");
                  throw new HM.RenameFailureException();
               }

               // As in hiding, the modification time becomes the move time, and it later serves as
               // dateTaken.
               dest.setLastModified(System.currentTimeMillis());
               AppLog.info("HM", "Rename succeed. on internal storage. " + mediaFile.filePath + " -> " + dest.getAbsolutePath());
            }
         }

      } else {
         AppLog.info("HM", "moveFilesToFolder: illegal arguments. quit -> " + destGallery);
      }
   }

   public static ArrayList getHiddenItems(Context context, Folder hideFolder) throws IOException {
      // Same as listInvisibleItems without the repair step.
      return listInvisibleItems(context, hideFolder, false);
   }

   /**
    * In rename mode, it lists tagged files found on disk in the folder's recorded hide directory.
    * In media-store mode, it reads the store records for the folder's display name. With fix set,
    * it also repairs records whose file is missing. Any other hideType throws
    * IllegalArgumentException.
    */
   public static ArrayList listInvisibleItems(Context context, Folder hideFolder, boolean fix) throws IOException {
      if (hideFolder.hideType == 0) {
         return getInstance(context).getHideMediaFiles(hideFolder, hideFolder.mediaType != 0 ? 1 : 0);
      }

      if (hideFolder.hideType != 1) {
         throw new IllegalArgumentException("unknown hideType:" + hideFolder.hideType);
      }

      ArrayList invisibleItems;
      if (hideFolder.mediaType == 0) {
         invisibleItems = ImageStoreDAO.getInstance().getFolderFiles(hideFolder.displayName);
      } else {
         invisibleItems = VideoStoreDAO.getInstance().getFolderFiles(hideFolder.displayName);
      }

      // Repair records whose file name no longer matches what is on disk.
      if (fix && invisibleItems != null) {
         for (Object item : invisibleItems) {
            MediaFile mediaFile = (MediaFile)item;
            // Only records with a path whose file is missing are examined for repair.
            if (TextUtils.isEmpty(mediaFile.filePath) || (new File(mediaFile.filePath)).isFile()) {
               continue;
            }

            File hidedFile = new File(mediaFile.filePath);
            // If the recorded path does not end in a tag, the repair looks for the format-1 tagged
            // name beside it, e.g. "a.jpg" → "a.jpg.img.pg". If that file exists, the record and
            // the in-memory item are pointed to it.
            if (!mediaFile.filePath.endsWith(".img.pg") && !mediaFile.filePath.endsWith(".vid.pg")) {
               String newHidFileName = buildHiddenFileName(hidedFile.getName(), getHideTagByMediaType(hideFolder.mediaType), null, 1);
               File newHidFile = new File(hidedFile.getParentFile(), newHidFileName);
               if (newHidFile.isFile()) {
                  boolean changeResult;
                  if (hideFolder.mediaType == 0) {
                     changeResult = ImageStoreDAO.getInstance().updatePath(mediaFile.filePath, newHidFile.getAbsolutePath());
                  } else {
                     changeResult = VideoStoreDAO.getInstance().updatePath(mediaFile.filePath, newHidFile.getAbsolutePath());
                  }

                  AppLog.info("HM", "getInvisibleItemsByFolder: fixed Pie saf issue pg: -> " + newHidFile.getAbsolutePath() + ", result:" + changeResult);
                  mediaFile.filePath = newHidFile.getAbsolutePath();
               }
            } else {
               // If the recorded path does end in a tag, the repair looks for the untagged
               // original. If that file exists, the record is pointed to the visible file.
               String origFileName = stripHideTag(hidedFile.getName());
               File file = new File(hidedFile.getParentFile(), origFileName);
               if (file.isFile()) {
                  boolean changeResult;
                  if (hideFolder.mediaType == 0) {
                     changeResult = ImageStoreDAO.getInstance().updatePath(mediaFile.filePath, file.getAbsolutePath());
                  } else {
                     changeResult = VideoStoreDAO.getInstance().updatePath(mediaFile.filePath, file.getAbsolutePath());
                  }

                  AppLog.info("HM", "getInvisibleItemsByFolder: fixed Pie saf issue o: -> " + file.getAbsolutePath() + ", result:" + changeResult);
                  mediaFile.filePath = file.getAbsolutePath();
               }
            }
         }
      }

      return invisibleItems;
   }

   public static boolean isStorageModeFile(Context context) {
      // The feature flag forces media-store mode. Without it, preference value 1 means file mode,
      // and -1 means neither mode has been chosen.
      return !SystemUtil.isFeatureEnabled() && createPrefs(context).getMediaDeletionSafe().get() == 1;
   }

   public static boolean isStorageModeMediaStore(Context context) {
      return SystemUtil.isFeatureEnabled() || createPrefs(context).getMediaDeletionSafe().get() == 0;
   }

   /**
    * Moves tagged files back into the folder's original directory without the tag, under
    * collision-free names. An empty array returns null, which unhideFolders reads as no error.
    * checkUnhidable runs first, and its exceptions propagate. After the moves it updates the
    * record, scans the restored files, and re-hides those the scanner did not add.
    */
   public Pair unhideByRename(Activity context, Folder hideFolder, File[] hidedFiles) throws HM.ConfigureBrokenException, HM.DirUnwritableException, HM.KitkatUnrecoveredSdcardFilesException, HM.SameNameOfFileExisting {
      AppLog.info("HM", "unhideFilesByRename #" + hidedFiles.length + ", hidedFolder:" + hideFolder);
      if (hidedFiles.length == 0) {
         return null;
      } else {
         this.checkUnhidable(hideFolder);
         ArrayList restoredList = new ArrayList();
         File origFolder = new File(hideFolder.origFolderPath);
         // checkUnhidable normally creates this directory already; this is a second guard in case
         // it is still missing.
         if (!origFolder.isDirectory()) {
            boolean createResult = IOUtil.ensureDirectory(origFolder);
            if (!createResult) {
               AppLog.error("HM", "unhideFilesByRename: create orig from dir failed.");
               return new Pair(context.getString(R.string.cant_create, new Object[]{origFolder.getAbsolutePath()}), null);
            }
         }

         for (File file : hidedFiles) {
            String hidedFileName = file.getName();
            // Files without a tag are logged and skipped, and they count toward the
            // partial-failure number below.
            if (!isImageHidden(file) && !isVideoHidden(file)) {
               AppLog.warning("HM", "unhideFilesByRename: not supported hidden file:" + file.getAbsolutePath());
            } else {
               String origFileName = stripHideTag(hidedFileName);
               File dest = IOUtil.findAvailableFile(new File(origFolder, origFileName));
               // A destination equal to the source is skipped and also counts as a failure.
               if (file.equals(dest)) {
                  AppLog.error("HM", "unhideFilesByRename: rename to self." + dest.getAbsolutePath());
               } else {
                  try {
                     DirectoryDeleter.move(file, dest);
                  } catch (Throwable e) {
                     AppLog.errorWithCause("HM", "unhideFilesByRename: failed: " + file.getAbsolutePath() + " -> " + dest.getAbsolutePath(), e);
                     continue;
                  }

                  AppLog.info("HM", "unhided " + file.getAbsolutePath() + " -> " + dest.getAbsolutePath());
                  restoredList.add(dest);
               }
            }
         }

         AppLog.info("HM", "renamed hided files #" + restoredList.size() + " of total #" + hidedFiles.length);
         String err = null;
         // Example: 5 files with 3 restored reports 2 failures in the partial-failure message.
         if (restoredList.size() < hidedFiles.length) {
            AppLog.warning("HM", "unhideFilesByRename: some files can't be renamed:");
            err = context.getString(R.string.operation_partial_failed, new Object[]{hidedFiles.length - restoredList.size()});
         }

         // The record is recounted only when something moved, which can remove the record and the
         // directory once the folder is empty.
         if (restoredList.size() > 0) {
            this.updateFolderConfigAndDeleteDir(hideFolder);
         }

         File[] restoredFiles = (File[])restoredList.toArray(new File[0]);
         if (restoredFiles.length > 0) {
            boolean scanComplete = this.scanFilesBlocking(context, restoredFiles);
            AppLog.info("HM", "unhideFilesByRename: blockScan" + (scanComplete ? "Completed" : "NOT complete"));
            // Paths the scan did not add to MediaStore are moved back into hiding by
            // rollbackHideByRename. The Pair's second element is null if that worked, or those
            // paths if it threw.
            List notVisiblePaths = MediaDao.findPathsNotInMediaStore(context, restoredFiles, hideFolder.mediaType);
            if (notVisiblePaths.size() > 0) {
               AppLog.warning("HM", "unhideFilesByRename: scaned files can't be visible:\n" + CollectionUtil.joinBracketed(notVisiblePaths));
               AppLog.warning("HM", "Rollback and hide again.");

               Pair result;
               try {
                  this.rollbackHideByRename(context, origFolder, notVisiblePaths, hideFolder.mediaType);
                  err = context.getString(R.string.unrecognized_file) + " " + context.getString(R.string.check_file_extension);
                  result = new Pair(err, null);
               } catch (Throwable e) {
                  AppLog.errorWithCause("HM", "unhideFilesByRename: hide unrecognized restored files failed.", e);
                  err = context.getString(R.string.unrecognized_file) + " " + context.getString(R.string.check_file_extension);
                  result = new Pair(err, notVisiblePaths);
               } finally {
                  AppLog.info("HM", "unhideFilesByRename: hideByRename-> writeLogsToSdcard");
                  CrashHandler.flushLogs();
               }

               return result;
            }
         }

         if (err != null) {
            AppLog.info("HM", "unhideFilesByRename: has errors -> writeLogsToSdcard");
            CrashHandler.flushLogs();
         }

         return new Pair(err, null);
      }
   }

   public Pair unhideFiles(Activity context, Folder hidedFolder, File[] files) throws HM.ConfigureBrokenException, HM.DirUnwritableException, HM.KitkatUnrecoveredSdcardFilesException, HM.SameNameOfFileExisting {
      // Takes the same monitor as the synchronized hideFolderFiles, and works on a copy so the
      // caller's Folder is not changed. A hideType other than 0 or 1 returns null.
      synchronized(this) {
         hidedFolder = hidedFolder.copy();
         Pair errResult = null;
         if (hidedFolder.hideType == 0) {
            errResult = this.unhideByRename(context, hidedFolder, files);
         } else if (hidedFolder.hideType == 1) {
            errResult = this.unhideByMediaStore(context, hidedFolder, files);
         }

         return errResult;
      }
   }

   /**
    * Converts the items to File objects by filePath and delegates to unhideFiles, which holds the
    * instance lock.
    */
   public Pair unhideMediaFiles(Activity context, Folder hidedFolder, ArrayList mediaFiles) throws HM.ConfigureBrokenException, HM.DirUnwritableException, HM.KitkatUnrecoveredSdcardFilesException, HM.SameNameOfFileExisting {
      ArrayList tmp = new ArrayList();

      for (Object item : mediaFiles) {
         MediaFile mediaFile = (MediaFile)item;
         tmp.add(new File(mediaFile.filePath));
      }

      return this.unhideFiles(context, hidedFolder, (File[])tmp.toArray(new File[0]));
   }

   /**
    * For each folder, it collects the files to restore and calls unhideFiles. It stops at the
    * first error other than the "SCAN_NOT_COMPLETE" sentinel, while a later folder without error
    * resets err to null. Progress grows by 90 / n, e.g. 22, 44, 66, 88 for four folders, and
    * finally posts 100. Exceptions from unhideFiles propagate after that final 100.
    */
   public String unhideFolders(Activity context, ArrayList hiddenFolders) throws HM.ConfigureBrokenException, HM.DirUnwritableException, HM.KitkatUnrecoveredSdcardFilesException, HM.SameNameOfFileExisting {
      AppLog.info("HM", "unhideFolders # " + hiddenFolders.size());
      EventBus.getDefault().post(new PercentValue(0));
      String err = null;

      try {
         int totalPercent = 0;

         for (Object item : hiddenFolders) {
            Folder folder = (Folder)item;
            this.notifyFileProcessed(folder.getFolderPath());
            File[] files;
            if (folder.hideType == 0) {
               Configure cfgTemp = folderToConfigure(folder);
               File hideFolderFilePath = cfgTemp.getHideFolderFilePath();

               Configure cfgFromDb;
               try {
                  cfgFromDb = (Configure)ConfigureDao.getInstance().find(cfgTemp);
               } catch (Exception e) {
                  AppLog.errorWithCause("HM", "can't read .cfg1: ", e);
                  cfgFromDb = null;
               }

               // The stored record's hide path wins over the one built from the Folder, which may
               // be stale after a rename.
               if (cfgFromDb != null) {
                  hideFolderFilePath = cfgFromDb.getHideFolderFilePath();
               }

               if (hideFolderFilePath != null) {
                  if (folder.mediaType == 0) {
                     files = listImageHideFiles(hideFolderFilePath);
                  } else {
                     files = listVideoHideFiles(hideFolderFilePath);
                  }
               } else {
                  // With no hide path known, err is set and the check below ends the loop.
                  err = "hideFolder is null - cfgFromFolder:" + cfgTemp + ". cfg:" + cfgFromDb;
                  files = null;
               }
            } else {
               ArrayList<MediaFile> mediaFiles = folder.mediaFiles;
               // In media-store mode, the Folder's own list is used if present; otherwise the
               // paths are read from the store by display name.
               if (mediaFiles != null) {
                  files = CollectionUtil.mediaFilesToFiles(mediaFiles);
               } else {
                  AppLog.warning("HM", "Folder object mediaFiles is null");

                  try {
                     if (folder.mediaType == 0) {
                        files = (File[])ImageStoreDAO.getInstance().getFolderFileList(folder.displayName).toArray(new File[0]);
                     } else {
                        files = (File[])VideoStoreDAO.getInstance().getFolderFileList(folder.displayName).toArray(new File[0]);
                     }
                  } catch (IOException e) {
                     AppLog.errorWithCause("HM", "can't read .cfg1: ", e);
                     files = null;
                  }
               }
            }

            // A folder with no files changes nothing: err keeps its previous value and no unhide
            // runs.
            if (files != null && files.length > 0) {
               Pair result = this.unhideFiles(context, folder, files);
               if (result == null) {
                  err = null;
               } else {
                  err = (String)result.first;
               }
            }

            if (err != null && !err.equals("SCAN_NOT_COMPLETE")) {
               break;
            }

            totalPercent += 90 / hiddenFolders.size();
            EventBus.getDefault().post(new PercentValue(totalPercent == 100 ? 99 : totalPercent));
         }
      } finally {
         EventBus.getDefault().post(new PercentValue(100));
      }

      return err;
   }

   /**
    * Moves a whole hide directory into the public Pictures directory under the folder's display
    * name, deletes the .nomedia there, strips the tags from the files, scans them and removes the
    * folder's record. The space check compares sizeOf divided by 1024 plus a 51200 margin with
    * getAvailableKb. Example: 200000 + 51200 > 250000, so the move is refused with
    * NoFreeSpaceException.
    */
   public void unhideKitkatSdcardFiles(Activity context, Folder hiddenFolder) throws IOException {
      AppLog.info("HM", "unhideKitkatSdcardFiles " + hiddenFolder);
      File destDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
      if (!destDir.isDirectory()) {
         destDir.mkdirs();
      }

      File srcDir = new File(hiddenFolder.getFolderPath());
      long srcDirSize = DirectoryDeleter.sizeOf(srcDir) / 1024L;
      long destAvailableSize = StorageUtil.getAvailableKb(destDir.getAbsolutePath());
      AppLog.debug("HM", "srcDirSize: " + srcDirSize / 1024L + ", desDirAvailableSize: " + destAvailableSize / 1024L);
      if (srcDirSize + 51200L > destAvailableSize) {
         AppLog.info("HM", "there's no free space for move");
         throw new NoFreeSpaceException(destDir);
      }

      if (!TextUtils.isEmpty(hiddenFolder.displayName)) {
         destDir = new File(destDir, hiddenFolder.displayName);
         if (destDir.isDirectory()) {
            // If the name is taken, a random number is appended with no separator, e.g. "Camera" →
            // "Camera4711".
            destDir = new File(destDir.getParentFile(), hiddenFolder.displayName + randomSuffix());
         }
      }

      DirectoryDeleter.moveDirectory(srcDir, destDir);
      DirectoryDeleter.delete(new File(destDir, ".nomedia"));
      File[] imgs = listImageHideFiles(destDir);
      File[] vids = listVideoHideFiles(destDir);
      if (imgs != null && imgs.length > 0) {
         for(int i = 0; i < imgs.length; ++i) {
            File visibleFile = stripHideTagFile(imgs[i]);
            // If a rename fails, the tagged path stays in the array and is still scanned.
            if (imgs[i].renameTo(visibleFile)) {
               imgs[i] = visibleFile;
            }
         }

         AppLog.debug("HM", "removed img suffix");
         this.scanFilesBlocking(context, imgs);
      }

      if (vids != null && vids.length > 0) {
         for(int i = 0; i < vids.length; ++i) {
            File visibleFile = stripHideTagFile(vids[i]);
            if (vids[i].renameTo(visibleFile)) {
               vids[i] = visibleFile;
            }
         }

         AppLog.debug("HM", "removed vid suffix");
         this.scanFilesBlocking(context, vids);
      }

      // A failure to remove the record is only logged; the files have already moved.
      try {
         Configure cfg = folderToConfigure(hiddenFolder);
         ConfigureDao.getInstance().removeConfigure(cfg);
         AppLog.info("HM", "deleted cfg " + cfg);
      } catch (Exception e) {
         AppLog.exception("HM", e);
      }
   }

   /**
    * Finds the record by visible folder path, or starts a new one, and then overwrites its name
    * and both paths. Counts and covers are rebuilt from the files at prePath, and the unread
    * counters grow by the given increments. The record is saved with addOrReplace.
    */
   public void updateFolderConfig(String displayName, String prePath, String visibleFolderPath, int incrementImgCount, int incrementVidCount) {
      Configure newCfg = new Configure();
      newCfg.origFolderPath = visibleFolderPath;
      newCfg = (Configure)ConfigureDao.getInstance().find(newCfg);
      AppLog.debug("HM", "Update cfg: " + newCfg);
      if (newCfg == null) {
         newCfg = new Configure();
      }

      newCfg.hideFolderName = displayName;
      newCfg.hideFolderPath = prePath;
      newCfg.origFolderPath = visibleFolderPath;
      File[] imgs = listImageHideFiles(new File[]{new File(prePath)});
      File[] vids = listVideoHideFiles(new File[]{new File(prePath)});
      newCfg.imgCount = imgs.length;
      newCfg.vidCount = vids.length;
      newCfg.imgCoverFilePath = imgs.length > 0 ? imgs[imgs.length - 1].getAbsolutePath() : null;
      newCfg.vidCoverFilePath = vids.length > 0 ? vids[vids.length - 1].getAbsolutePath() : null;
      newCfg.imgUnread += incrementImgCount;
      newCfg.vidUnread += incrementVidCount;
      ConfigureDao.getInstance().addOrReplace(newCfg);
      AppLog.info("HM", "Saved updates to cfg: " + newCfg);
   }

   public void notifyFileProcessed(String message) {
      // Captions that come in while the throttle has not expired are dropped, so only the first of
      // a quick burst is shown.
      if (this.throttle.isExpired()) {
         EventBus.getDefault().post(new Caption(message));
         this.throttle.start();
      }

   }

   public ArrayList getAllHiddenFolders() {
      // Image folders come first, then video folders. A record with both images and videos appears
      // twice, once for each media type.
      ArrayList allHiddenFolders = this.getHideFolders(0);
      allHiddenFolders.addAll(this.getHideFolders(1));
      return allHiddenFolders;
   }

   /**
    * Combines rename-mode folders with the media-store folders of the same type. A mediaType other
    * than 0 or 1 returns an empty list.
    */
   public ArrayList getFoldersByType(int mediaType) throws IOException {
      ArrayList folders = this.getHideFolders(mediaType);
      if (mediaType == 0) {
         folders.addAll(ImageStoreDAO.getInstance().getFolders());
         return folders;
      } else {
         if (mediaType == 1) {
            folders.addAll(VideoStoreDAO.getInstance().getFolders());
         }

         return folders;
      }
   }

   /**
    * Only records with a positive count for the asked type are included, and add(0) reverses the
    * stored order. The counts come from the records, which may be stale until
    * fixConfigFolderAttributes runs.
    */
   public ArrayList getHideFolders(int mediaType) {
      ArrayList foldersList = new ArrayList();
      ArrayList configList = ConfigureDao.getInstance().getItems();

      for (Object item : configList) {
         Configure configItem = (Configure)item;
         if (mediaType == 0 && configItem.imgCount > 0 || mediaType == 1 && configItem.vidCount > 0) {
            foldersList.add(0, configureToFolder(configItem, mediaType));
         }
      }

      return foldersList;
   }

   /**
    * Lists tagged files from the stored record's hide directory. If no record is found, or the
    * lookup throws, the result is an empty list.
    */
   public ArrayList getHideMediaFiles(Folder hideFolder, int mediaType) {
      boolean isImage = mediaType == 0;
      Configure cfgTemp = folderToConfigure(hideFolder);

      Configure cfgFromDb;
      try {
         cfgFromDb = (Configure)ConfigureDao.getInstance().find(cfgTemp);
      } catch (Exception e) {
         AppLog.errorWithCause("HM", "can't read .cfg1: ", e);
         cfgFromDb = null;
      }

      AppLog.info("HM", "getHideMediaFilesByFolder for hideFolder: " + hideFolder + " with cfg:" + cfgFromDb);
      File[] allFiles = null;
      if (cfgFromDb != null) {
         allFiles = isImage ? listImageHideFiles(cfgFromDb.getHideFolderFilePath()) : listVideoHideFiles(cfgFromDb.getHideFolderFilePath());
      }

      return filesToMediaFiles(allFiles, isImage);
   }

   public static File[] listImageHideFiles(File... dirs) {
      return IOUtil.listFilesWithTag(".img.pg", dirs);
   }

   public static File[] listVideoHideFiles(File... dirs) {
      return IOUtil.listFilesWithTag(".vid.pg", dirs);
   }

   /**
    * Checks every record against the disk. Records whose directory is gone, or which hold no
    * tagged file, are removed. The others get counts and covers from a fresh listing. Unread
    * counters stay as they are, and the whole list is saved at once with setItems.
    */
   public void fixConfigFolderAttributes() {
      AppLog.info("HM", "fixCfgHideFoldersAttributes");
      ArrayList configList = ConfigureDao.getInstance().getItems();

      // Walking backwards keeps remove(i) from shifting records that have not been checked yet.
      for(int i = configList.size() - 1; i >= 0; --i) {
         Configure configItem = (Configure)configList.get(i);
         File hidedFolderPath = configItem.getHideFolderFilePath();
         AppLog.info("HM", "check folder: " + configItem);
         if (!hidedFolderPath.isDirectory()) {
            AppLog.info("HM", "Remove non-existing folder " + configItem);
            configList.remove(i);
         } else {
            File[] imgs = listImageHideFiles(new File[]{hidedFolderPath});
            File[] vids = listVideoHideFiles(new File[]{hidedFolderPath});
            int imgCountShouldBe = imgs.length;
            int vidCountShouldBe = vids.length;
            if (imgCountShouldBe == 0 && vidCountShouldBe == 0) {
               AppLog.info("HM", "remove empty folder from cfg. " + configItem);
               configList.remove(i);
            } else {
               configItem.imgCoverFilePath = imgs.length > 0 ? imgs[imgs.length - 1].getAbsolutePath() : null;
               configItem.vidCoverFilePath = vids.length > 0 ? vids[vids.length - 1].getAbsolutePath() : null;
               if (imgCountShouldBe != configItem.imgCount) {
                  if (imgCountShouldBe < configItem.imgCount) {
                     AppLog.info("HM", "imgs count changed " + configItem.imgCount + "->" + imgCountShouldBe);
                  }

                  configItem.imgCount = imgCountShouldBe;
               }

               if (vidCountShouldBe != configItem.vidCount) {
                  if (vidCountShouldBe < configItem.vidCount) {
                     AppLog.info("HM", "vid count changed " + configItem.vidCount + "->" + vidCountShouldBe);
                  }

                  configItem.vidCount = vidCountShouldBe;
               }
            }
         }
      }

      try {
         ConfigureDao.getInstance().setItems(configList);
         AppLog.info("HM", "saved fixed cfgs. size:" + configList.size());
      } catch (Exception e) {
         AppLog.warnException("HM", e);
      }

   }

   /**
    * If the records cannot be loaded, null is passed on. tryRecoverConfigFile then re-adds every
    * folder without checking for duplicates.
    */
   public int recoverMissingConfig() {
      AppLog.info("HM", "tryRecoverCfgFile_ByAddMissingPgInviFolders: ");

      ArrayList existingCfgs;
      try {
         existingCfgs = ConfigureDao.getInstance().getItems();
         AppLog.info("HM", "tryRecoverCfgFile_ByAddMissingPgInviFolders: loaded existing cfgs #" + existingCfgs.size());
      } catch (Exception e) {
         AppLog.errorWithCause("HM", "tryRecoverCfgFile_ByAddMissingPgInviFolders: failed to load .cfg", e);
         existingCfgs = null;
      }

      return this.tryRecoverConfigFile(existingCfgs);
   }

   /**
    * Scans the .pg root for subdirectories whose names do not start with a dot. It adds a record
    * for each one not already recorded, matching by exact path, with the original path guessed by
    * Configure.genAssumedOrigFolderPath. It returns the number of records added, or 0 when nothing
    * was added or saving failed.
    */
   public int tryRecoverConfigFile(List existingCfgs) {
      AppLog.info("HM", "tryRecoverCfgFile");
      ArrayList hidedDirPathList = new ArrayList();
      // Only the single .pg root is listed, so the return inside the loop ends the method after
      // that root.
      hidedDirPathList.add(ensurePgFolder().getAbsolutePath());

      for (Object item : hidedDirPathList) {
         String hidedDirPath = (String)item;
         AppLog.info("HM", "fix pgfolder: " + hidedDirPath);
         File hidedDir = new File(hidedDirPath);
         if (!hidedDir.isDirectory()) {
            AppLog.info("HM", "pgfolde doesn't exist.");
         } else {
            File[] hidedFolders = hidedDir.listFiles(new HM.FolderNameFilter());
            ArrayList configureList = new ArrayList();
            if (hidedFolders != null) {
               for (File hidedFolder : hidedFolders) {
                  if (existingCfgs != null && this.containsHideFolder(hidedFolder, existingCfgs)) {
                     AppLog.debug("HM", "has same folder in cfg. " + hidedFolder.getAbsolutePath());
                  } else {
                     Configure configure = new Configure();
                     configure.hideFolderName = hidedFolder.getName();
                     configure.hideFolderPath = hidedFolder.getAbsolutePath();
                     configure.origFolderPath = (new File(Configure.genAssumedOrigFolderPath(hidedFolder.getName()))).getAbsolutePath();
                     configureList.add(configure);
                     AppLog.debug("HM", "add invisible folder to .cfg1. " + hidedFolder.getAbsolutePath());
                  }
               }
            }

            if (configureList.size() > 0) {
               try {
                  ConfigureDao.getInstance().addAll(configureList);
                  AppLog.info("HM", "tryRecoverCfgFile done with #" + configureList.size());
                  return configureList.size();
               } catch (Exception e) {
                  AppLog.errorWithCause("HM", "Try to add invisible folders failed.", e);
               }
            }
         }
      }

      AppLog.info("HM", "tryRecoverCfgFile done with #0");
      return 0;
   }

   /**
    * Builds the Folder in memory only. Nothing is saved until files are moved into it through the
    * media-store store.
    */
   public Folder createMediaStoreFolder(String name, int mediaType) {
      AppLog.info("HM", "createNewMediaStoreFolder: name:" + name);
      Folder newGallery = new Folder();
      newGallery.hideType = 1;
      newGallery.mediaType = mediaType;
      newGallery.displayName = name;
      return newGallery;
   }

   /**
    * Saves a record at once with zero counts and returns it as a rename-mode Folder. The hide
    * directory itself is not created here.
    */
   public Folder createRenameFolder(File file, File destFolderName, int mediaType) {
      AppLog.debug("HM", "createNewEmptyRenameFolder: name:" + file);
      Configure cfg = new Configure();
      cfg.hideFolderName = file.getName();
      cfg.hideFolderPath = file.getAbsolutePath();
      cfg.origFolderPath = destFolderName.getAbsolutePath();
      ConfigureDao.getInstance().addOrReplace(cfg);
      AppLog.info("HM", "created new Folder cfg: " + cfg);
      return configureToFolder(cfg, mediaType);
   }

   /**
    * Returns the recorded hide directory when the folder was hidden before. Otherwise it returns
    * ".pg/<folder name>", with the name made unique when a record or a directory already uses it,
    * e.g. "Camera" becomes "Camera" plus the date, then "Camera (1)". Only the .pg folder is
    * created, not the returned directory.
    */
   @SneakyThrows
   public static File resolveHideFolder(File origDir) {
      String newDirName = origDir.getName();
      Configure cfg = findConfigureByPath(origDir.getAbsolutePath());
      if (cfg != null) {
         AppLog.info("HM", "orig dir already hided before. hided dir:" + cfg);
         return cfg.getHideFolderFilePath();
      }

      // A renamed record keeps its old directory, so a directory already on disk counts as taken too.
      if (ConfigureDao.getInstance().containsHideFolderName(newDirName) || new File(ensurePgFolder(), newDirName).exists()) {
         AppLog.info("HM", "same dir name exist in hide root. need to change to another name.");
         newDirName = uniqueFolderName(newDirName, 0);
      }

      // Passing the external storage root explicitly resolves the same .pg folder as
      // ensurePgFolder, but lets the IOException escape through @SneakyThrows.
      File newHideFolder = ensurePgFolderIn(Environment.getExternalStorageDirectory().getAbsolutePath());
      File result = new File(newHideFolder, newDirName);
      AppLog.info("HM", "corrected hide dir path: " + result.getAbsolutePath());
      return result;
   }

   /**
    * Walks the removable SD card for files with a tag anywhere in their name and adds those not
    * yet recorded to the image or video store, using the parent directory's name as the folder
    * name. If any of them has the tag somewhere other than at the end, the upgrade flag in
    * preferences is reset. It returns the number of files found, or 0 without an SD card path or
    * mounted storage.
    */
   public int scanMicroSdcardHiddenFiles() {
      AppLog.info("HM", "scanMicroSdcardHiddenFiles: ");
      String microSdcardRoot = StorageUtil.getRemovableSdcardPath(this.context);
      if (TextUtils.isEmpty(microSdcardRoot)) {
         AppLog.error("HM", "scanMicroSdcardHiddenFiles: microSdcardRoot is null");
         return 0;
      } else if (!StorageUtil.isExternalMounted()) {
         AppLog.warning("HM", "scanMicroSdcardHiddenFiles: internal storage can't write.");
         return 0;
      } else {
         ArrayList hideRecordPathList = new ArrayList();

         try {
            hideRecordPathList.addAll(ImageStoreDAO.getInstance().getPaths());
         } catch (IOException e) {
            AppLog.errorWithCause("HM", "scanMicroSdcardHiddenFiles: ", e);
         }

         try {
            hideRecordPathList.addAll(VideoStoreDAO.getInstance().getPaths());
         } catch (IOException e) {
            AppLog.errorWithCause("HM", "scanMicroSdcardHiddenFiles: ", e);
         }

         AppLog.info("HM", "scanMicroSdcardHiddenFiles: cfg recorded micro sdcard hidden files #" + hideRecordPathList.size());
         List allHiddenFiles = IOUtil.searchFilesRecursively(new File(microSdcardRoot), new FileFilter() {
            @Override
            public boolean accept(File pathname) {
               return pathname.isFile() && (pathname.getName().contains(".img.pg") || pathname.getName().contains(".vid.pg"));
            }
         });
         ArrayList imageList = new ArrayList();
         ArrayList videoList = new ArrayList();
         boolean needToChangeOldName = false;

         for (Object item : allHiddenFiles) {
            String hidePath = (String)item;
            boolean existingCfg = false;

            // A file counts as recorded only on an exact, case-sensitive path match with one of
            // the stored records.
            for (Object recordItem : hideRecordPathList) {
               String recordPath = (String)recordItem;
               if (hidePath.equals(recordPath)) {
                  existingCfg = true;
                  break;
               }
            }

            if (!existingCfg) {
               AppLog.info("HM", "scanMicroSdcardHiddenFiles: Found lost file:" + hidePath);
               String mimeType = getMimeType(hidePath);
               File file = new File(hidePath);
               // Classification goes by MIME image, then MIME video, then the video tag. Anything
               // left is filed as an image, and a warning is recorded.
               if (!TextUtils.isEmpty(mimeType) && mimeType.contains("image")) {
                  imageList.add(new MediaStoreItem(hidePath, file.getParentFile().getName()));
               } else if (!TextUtils.isEmpty(mimeType) && mimeType.contains("video")) {
                  videoList.add(new MediaStoreItem(hidePath, file.getParentFile().getName()));
               } else if (hidePath.contains(".vid.pg")) {
                  // No MIME type from the name (spaces and other characters defeat it): the tag tells a video.
                  videoList.add(new MediaStoreItem(hidePath, file.getParentFile().getName()));
               } else {
                  imageList.add(new MediaStoreItem(hidePath, file.getParentFile().getName()));
                  CrashHandler.recordWarning("HM.scanMicroSdcardHiddenFiles() unknown type:" + mimeType + ", " + hidePath);
               }

               // A name with the tag before the extension, e.g. the format-2 "a.img.pg.jpg",
               // triggers the upgrade reset.
               if (!hidePath.endsWith(".img.pg") && !hidePath.endsWith(".vid.pg")) {
                  AppLog.info("HM", "scanMicroSdcardHiddenFiles: old format:" + hidePath);
                  needToChangeOldName = true;
               }
            }
         }

         if (imageList.size() > 0) {
            try {
               ImageStoreDAO.getInstance().addAll(imageList);
               AppLog.info("HM", "scanMicroSdcardHiddenFiles: saved to imgCfg #" + imageList.size());
            } catch (Exception e) {
               AppLog.errorWithCause("HM", "scanMicroSdcardHiddenFiles: save to mediaStore img cfg failed.", e);
            }
         }

         if (videoList.size() > 0) {
            try {
               VideoStoreDAO.getInstance().addAll(videoList);
               AppLog.info("HM", "scanMicroSdcardHiddenFiles: saved to vidCfg #" + videoList.size());
            } catch (Exception e) {
               AppLog.errorWithCause("HM", "scanMicroSdcardHiddenFiles: save to mediaStore vid cfg failed.", e);
            }
         }

         if (needToChangeOldName) {
            AppLog.info("HM", "scanMicroSdcardHiddenFiles: reset upgrade tag - file name upgrade is needed.");
            this.prefs.getUpgradedMediaStoreCfgToEndWithPgTag().put(Boolean.FALSE);
         }

         // The count includes files whose save failed above.
         return imageList.size() + videoList.size();
      }
   }

   /**
    * Thrown by checkUnhidable when a hide folder outside the external storage root cannot be
    * written. It carries the Folder so the caller can pass it to unhideKitkatSdcardFiles.
    */
   public static class KitkatUnrecoveredSdcardFilesException extends IOException {
      public Folder folder;

      public KitkatUnrecoveredSdcardFilesException(Throwable e, Folder folder) {
         super(e);
         this.folder = folder;
      }
   }

   /**
    * directory is the destination that lacked space.
    */
   public static class NoFreeSpaceException extends IOException {
      public File directory;

      public NoFreeSpaceException(File toDir) {
         this.directory = toDir;
      }
   }

   public static class NotMediaRemovalableException extends Cons.HDSMTHException {
   }

   /**
    * directory is set only by the File constructor. Built from a Throwable, it stays null.
    */
   public static class DirUnwritableException extends IOException {
      public File directory;

      public DirUnwritableException(File origFolder) {
         this.directory = origFolder;
      }

      public DirUnwritableException(Throwable e) {
         super(e);
      }
   }

   /**
    * A checked Exception but not an IOException, so it is listed on its own in the throws clauses.
    * As a non-static inner class it can only be created with an HM instance, as checkUnhidable
    * does.
    */
   public class SameNameOfFileExisting extends Exception {
      public File existingFile;

      public SameNameOfFileExisting(File origFolder) {
         this.existingFile = origFolder;
      }
   }

   public static class ConfigureBrokenException extends IOException {
      /**
       * The text passed in is a description such as "Hide folder doesn't exist:" followed by the
       * path, not just a path.
       */
      public ConfigureBrokenException(String origFolderPath) {
         super(origFolderPath);
      }
   }

   /**
    * Thrown by moveFilesToFolder when a rename into the destination fails.
    */
   public static class RenameFailureException extends IOException {
   }

   /**
    * Accepts directories whose names do not start with a dot. While name is null, every such
    * directory passes; otherwise the name must match exactly.
    */
   public static class FolderNameFilter implements FileFilter {
      private String name = null;

      @Override
      public boolean accept(File dir) {
         if (dir != null && dir.isDirectory() && !dir.getName().startsWith(".")) {
            return this.name == null ? true : dir.getName().equals(this.name);
         } else {
            return false;
         }
      }
   }

   /**
    * Connects a MediaScannerConnection and asks it to scan every file once connected. It counts
    * completions and, when all are done, disconnects, sets scanDone and wakes the waiting run
    * method. The run method waits at most (fileCount / 100 + 1) minutes.
    */
   protected class ScanThread extends Thread {
      MediaScannerConnection scanner = null;
      /**
       * Monitor shared by the scanner callback, which notifies, and run, which waits.
       */
      Object lock = new Object();
      /**
       * Written on the callback thread before the notify. scanFiles reads it after join, which
       * makes the write visible.
       */
      public boolean scanDone = false;
      private Activity activity;
      private File[] files;
      private int fileCount;
      private boolean sendEvent;

      public ScanThread(Activity context, File[] files, boolean enableEventTrigger) {
         this.activity = context;
         this.files = files;
         this.fileCount = files.length;
         this.sendEvent = enableEventTrigger;
      }

      @Override
      public void run() {
         AppLog.info("HM", "scan restored photos #" + this.fileCount);
         this.scanner = new MediaScannerConnection(this.activity.getApplicationContext(), new MediaScannerConnection.MediaScannerConnectionClient() {
            // Counts completions for this one connection; the callbacks increment it one at a
            // time.
            int scannedCount = 0;

            @Override
            public void onMediaScannerConnected() {
               for (File f : files) {
                  AppLog.debug("HM", "scan file " + f.getAbsolutePath());
                  ScanThread.this.scanner.scanFile(f.getAbsolutePath(), null);
               }

            }

            @Override
            public void onScanCompleted(String path, Uri uri) {
               if (sendEvent) {
                  HM.this.notifyFileProcessed("(" + (this.scannedCount + 1) + "/" + fileCount + ") " + path);
               }

               ++this.scannedCount;
               // The scan finishes only when the count reaches fileCount exactly. If some
               // completion never arrives, run falls back to its timeout.
               if (this.scannedCount == fileCount) {
                  AppLog.debug("HM", "scanner disconnect");
                  ScanThread.this.scanner.disconnect();
                  ScanThread.this.scanDone = true;
                  synchronized(ScanThread.this.lock) {
                     ScanThread.this.lock.notifyAll();
                  }
               }

            }
         });
         this.scanner.connect();

         try {
            AppLog.info("HM", "wait for scanning complete.");
            synchronized(this.lock) {
               // Example: 250 files → 250 / 100 + 1 = 3 minutes = 180000 ms. The loop waits again
               // with the time left after a wake-up that comes before scanDone is set.
               int minutes = this.fileCount / 100 + 1;
               long remaining = minutes * 60000L;
               long deadline = System.currentTimeMillis() + remaining;
               while (!this.scanDone && remaining > 0L) {
                  this.lock.wait(remaining);
                  remaining = deadline - System.currentTimeMillis();
               }
            }
         } catch (InterruptedException e) {
            AppLog.exception("HM", e);
         }

         // After a timeout the connection is closed here, and scanDone stays false for the caller.
         if (!this.scanDone) {
            this.scanner.disconnect();
         }

         AppLog.info("HM", "Scanning thread end.");
      }
   }

   /**
    * Posted by hideFolderFiles after the last folder of a batch is hidden. Type 0 follows a
    * rename-mode hide and type 1 a media-store hide, together with the folder path.
    */
   public static class FolderEvent {
      public int type;
      public String folderPath;

      public FolderEvent(int type, String folderPath) {
         this.type = type;
         this.folderPath = folderPath;
      }

      public boolean isVideo() {
         return this.type == 1;
      }

      public boolean isImage() {
         return this.type == 0;
      }
   }
}
