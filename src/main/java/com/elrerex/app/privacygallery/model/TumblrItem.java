/*
 * Carries one Tumblr image with its size, titles, source and post links, and makes field-by-field
 * copies of single items or whole lists.
 */
package com.elrerex.app.privacygallery.model;

import java.io.Serializable;
import java.util.ArrayList;

public class TumblrItem implements Serializable {
	public String url;
	public int width = 0;
	public int height = 0;
	public String title;
	public String sourceTitle;
	public String sourceUrl;
	public String blogName;
	public String postUrl;

	@Override
	protected TumblrItem clone() {
		TumblrItem c = new TumblrItem();
		c.url = this.url;
		c.width = this.width;
		c.height = this.height;
		c.title = this.title;
		c.sourceTitle = this.sourceTitle;
		c.sourceUrl = this.sourceUrl;
		c.blogName = this.blogName;
		c.postUrl = this.postUrl;
		return c;
	}

	/**
	 * Each element is copied through clone, so the new list holds no TumblrItem objects from src,
	 * only the same String values.
	 */
	public static ArrayList<TumblrItem> cloneList(ArrayList<TumblrItem> src) {
		ArrayList<TumblrItem> dst = new ArrayList<TumblrItem>(src.size());
		for (TumblrItem img : src) {
			dst.add(img.clone());
		}
		return dst;
	}
}
