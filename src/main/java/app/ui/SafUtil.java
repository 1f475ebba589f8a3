/*
 * Maps java.io.File paths on the removable card onto a Storage Access Framework tree stored in
 * AppPrefs, so that files there can be deleted or renamed through DocumentFile. The constructor
 * pairs the tree root with the card's filesystem path, and findDocumentFile walks from one to the
 * other segment by segment.
 */
package app.ui;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import app.core.AppPrefs;
import androidx.documentfile.provider.DocumentFile;
import app.log.AppLog;

import java.io.File;
import java.io.IOException;

public class SafUtil {
	private final File rootFile;
	private DocumentFile rootDocument;
	private static final String TAG = "SAFUtil";

	private DocumentFile findDocumentFile(File rawFile) {
		DocumentFile parentFile = rootDocument;
		if (rawFile.getAbsolutePath().startsWith(rootFile.getAbsolutePath())) {
			// For example, rootFile /storage/sd and file /storage/sd/DCIM/a.jpg give sub
			// /DCIM/a.jpg; splitting yields an empty segment, which is skipped, then DCIM and
			// a.jpg, which are looked up in turn.
			String sub = rawFile.getAbsolutePath().substring(rootFile.getAbsolutePath().length());
			String[] subArray = sub.split(File.separator);
			for (String segment : subArray) {
				if (!TextUtils.isEmpty(segment)) {
					// findFile lists the children at each level, so a deep path costs one listing
					// per segment.
					parentFile = parentFile.findFile(segment);
					if (parentFile == null) {
						AppLog.info(TAG, "can't find file " + segment);
						return null;
					}
				}
			}
			return parentFile;
		} else {
			AppLog.info(TAG, "can't find file");
		}
		return null;
	}

	public static SafUtil getInstance(Context context) throws IOException {
		return new SafUtil(context);
	}

	private SafUtil(final Context context) throws IOException {
		String externalStoragePath = null;
		String uriStr = new AppPrefs(context).getTreeUriWithPermissions().get();
		if (!TextUtils.isEmpty(uriStr)) {
			rootDocument = DocumentFile.fromTreeUri(context,
					Uri.parse(uriStr));
			externalStoragePath = StorageUtil.getRemovableSdcardPath(context);
		}
		// Both the tree root and the card path are required; if either is missing, IOException is
		// thrown and no instance is built.
		if (rootDocument == null) {
			throw new IOException("can't get sdcard root treeUri. Not give permission yet?");
		}
		if (externalStoragePath == null) {
			throw new IOException("can't find sdcard root file path.");
		}
		rootFile = new File(externalStoragePath);
	}

	public boolean deleteFile(File file) {
		DocumentFile lastFile = findDocumentFile(file);
		if (lastFile != null) {
			lastFile.delete();
			// Success is judged by checking existence again, not by the return value of delete.
			return !lastFile.exists();
		}
		return false;
	}

	public boolean renameFile(File srcFile, String targetName) {
		DocumentFile lastFile = findDocumentFile(srcFile);
		boolean result = false;
		if (lastFile != null) {
			result = lastFile.renameTo(targetName);
		}
		boolean isSrcFileExist = srcFile.exists();
		boolean isTarFileExist = new File(srcFile.getParentFile(), targetName).exists();

		AppLog.debug(TAG, "safUtil rename: " + (result ? "succeed" : "failed") + ", srcFile " + (isSrcFileExist ? "exist" : "not exist") + ", targetFile " + (isTarFileExist ? "exist" : "not exist"));
		
		// The result is whether a file named targetName now exists beside the source on disk; the
		// return value of renameTo is only logged.
		return isTarFileExist;
	}
}
