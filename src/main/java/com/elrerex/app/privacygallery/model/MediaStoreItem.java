/*
 * Pairs a media file path with the folder name it belongs to; equality and hashing use only the
 * path, so items with the same path but different folder names count as one in sets and maps.
 */
package com.elrerex.app.privacygallery.model;

import android.text.TextUtils;

import java.io.File;

import path.PathUtils;

public class MediaStoreItem {
	private static final String DEFAULT_FOLDER_NAME = "General";
	public String filePath;
	public String folderName;

	public MediaStoreItem() {
	}

	public MediaStoreItem(String path, String folder) {
		this.filePath = path;
		this.folderName = folder;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof MediaStoreItem) {
			String p = ((MediaStoreItem)o).filePath;
			if (p != null && p.equals(filePath)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int hashCode() {
		return filePath != null ? filePath.hashCode() : 0;
	}

	/**
	 * Takes the last segment of the parent path, e.g. /sdcard/DCIM/Camera/a.jpg gives "Camera"; an
	 * empty parent, or one like "/" that splits into no segments, gives "General".
	 */
	public String genFolderName() {
		String parentPath = PathUtils.getParentPath(filePath);
		if (TextUtils.isEmpty(parentPath)) {
			return DEFAULT_FOLDER_NAME;
		}

		String[] names = parentPath.split(File.separator);
		if (names == null || names.length == 0) {
			return DEFAULT_FOLDER_NAME;
		}

		return names[names.length - 1];
	}
	
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("[").append("filePath=").append(filePath).append(",")
				.append("folderName=").append(folderName)
				.append("]");
		return sb.toString();
	}
}
