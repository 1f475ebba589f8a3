/*
 * Describes one hidden folder: its name, where its hidden copy lives and where it came from, plus
 * image and video counts, unread counts and cover paths. The hidden location comes from an
 * explicit hideFolderPath when set, otherwise from hideFolderName placed under
 * HM.ensurePgFolder(). Equality prefers the original folder path and falls back to the hide folder
 * name.
 */
package com.elrerex.app.privacygallery.model;

import android.os.Environment;
import android.text.TextUtils;

import com.elrerex.app.privacygallery.hide.HM;

import java.io.File;
import java.io.Serializable;

public class Configure implements Serializable {
	private static final long serialVersionUID = 1L;

	public String hideFolderName;
	public String hideFolderPath = null;
	public String origFolderPath;

	public int imgCount = 0;
	public int imgUnread = 0;
	public String imgCoverFilePath = null;
	public int vidCount = 0;
	public int vidUnread = 0;
	public String vidCoverFilePath = null;

	/**
	 * Joins the name as a child of the shared public Pictures directory and returns the absolute
	 * path, e.g. "Trip" becomes <Pictures>/Trip; nothing is created or checked on disk.
	 */
	public static String genAssumedOrigFolderPath(String hideFolderName) {
		File f = new File(
				Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				hideFolderName);
		return f.getAbsolutePath();
	}

	/**
	 * Null when hideFolderName is empty. Otherwise the name is placed under the folder returned by
	 * HM.ensurePgFolder().
	 */
	private File getHideFolderFilePathOnSdcard() {
		if (TextUtils.isEmpty(hideFolderName)) {
			return null;
		}
		File folderP = null;
		folderP = new File(HM.ensurePgFolder(), hideFolderName);

		return folderP;
	}

	/**
	 * The other object's fields choose the rule: if its origFolderPath is set, both paths are
	 * compared as File objects; otherwise its hideFolderName is compared as a string. When both of
	 * its fields are null the result is false.
	 */
	public boolean equals(Object o) {
		if (o instanceof Configure) {
			Configure c = (Configure) o;
			if (c.origFolderPath != null) {
				return this.origFolderPath != null
						&& new File(c.origFolderPath).equals(new File(
								this.origFolderPath));
			} else if (c.hideFolderName != null) {
				return c.hideFolderName.equals(this.hideFolderName);
			}
		}
		return false;
	}

	/**
	 * A null or empty hideFolderPath falls back to the sdcard location, which is itself null when
	 * hideFolderName is empty.
	 */
	public File getHideFolderFilePath() {
		if (TextUtils.isEmpty(hideFolderPath)) {
			return getHideFolderFilePathOnSdcard();
		}
		return new File(hideFolderPath);
	}

	public String getNormalizedOrigFolderPath() {
		if (origFolderPath == null) return null;
		return new File(origFolderPath).getAbsolutePath();
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("[Configure]{");
		sb.append("hideFolderName:").append(hideFolderName).append(", ");
		sb.append("hideFolderRoot:").append(hideFolderPath).append(", ");
		sb.append("origFolderPath:").append(origFolderPath).append(", ");
		sb.append("imgCount:").append(imgCount).append(", ");
		sb.append("imgUnread:").append(imgUnread).append(", ");
		sb.append("vidCount:").append(vidCount).append(", ");
		sb.append("vidUnread:").append(vidUnread).append(", ");
		sb.append("vidCoverFilePath:").append(vidCoverFilePath).append(", ");
		sb.append("imgCoverFilePath:").append(imgCoverFilePath);
		sb.append("}");

		return sb.toString();
	}
}
