/*
 * Image media file whose thumbnail is the file itself, addressed as a file URI, and which can be
 * built directly from a File on disk.
 */
package com.elrerex.app.privacygallery.model;

import android.net.Uri;

import com.elrerex.app.privacygallery.hide.HM;

import java.io.File;

public class Photo extends MediaFile {

	public int orientation;

	public Photo() {
	}

	@Override
	public Uri getThumbnailUri() {
		File f = new File(filePath);
		return Uri.fromFile(f);
	}

	@Override
	public String getThumbnailUriString() {
		return "file://" + filePath;
	}
	
	/**
	 * bucketDisplayName receives the full parent path rather than just the folder name, and the
	 * MIME type comes from HM.getMimeType on the absolute path.
	 */
	public static Photo fromFile(File f) {
		Photo pf = new Photo();
		pf.bucketDisplayName = f.getParent();
		pf.filePath = f.getAbsolutePath();
		pf.fileSize = f.length();
		pf.title = f.getName();
		pf.mimeType = HM.getMimeType(f.getAbsolutePath());

		return pf;
	}

	public boolean isThumbUriGif() {
		return filePath != null && filePath.toLowerCase().endsWith("gif");
	}

	public String toString() {
		return new StringBuffer()
				.append("[Photo]{")
				.append(super.toString())
				.append(", orientation:").append(orientation)
				.append("]").toString();
	}

}
