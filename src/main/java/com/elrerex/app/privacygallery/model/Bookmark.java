/*
 * Holds a bookmark's title and URL, derives a short host-style label from a URL, and treats two
 * bookmarks as equal when their URLs match ignoring case.
 */
package com.elrerex.app.privacygallery.model;

import android.text.TextUtils;

public class Bookmark {
	public String title;
	public String url;

	public static String genShortTitleByUrl(String url) {
		if (TextUtils.isEmpty(url))	return url;
		int idx = url.indexOf("://");
		if (idx != -1) {
			url = url.substring(idx + 3);
		}
		idx = url.indexOf("/");
		// a url without a path has no "/" after the host
		if (idx != -1) {
			url = url.substring(0, idx);
		}
		if (url.startsWith("www.")) {
			url = url.substring(4);
		}

		return url;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof Bookmark && url != null) {
			return url.equalsIgnoreCase(((Bookmark)obj).url);
		}
		return false;
	}
	
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("title:").append(title).append(", ");
		sb.append("url:").append(url);
		return sb.toString();
	}
}
