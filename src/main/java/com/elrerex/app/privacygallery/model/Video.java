/*
 * Video media file whose thumbnail comes from the media store by id when the id is positive,
 * otherwise from its file path.
 */
package com.elrerex.app.privacygallery.model;

import android.net.Uri;

import java.io.File;

public class Video extends MediaFile {

	public String getThumbnailUriString() {
		if (id > 0) {
			return "content://media/external/video/media/" + id;
		}
		return filePath;
	}

	@Override
	public Uri getThumbnailUri() {
		if (id > 0) {
			return Uri.parse("content://media/external/video/media/" + id);
		} else {
			return Uri.fromFile(new File(filePath));
		}
	}

	public String toString() {
		return "[Video= " + super.toString() + "]";
	}
}
