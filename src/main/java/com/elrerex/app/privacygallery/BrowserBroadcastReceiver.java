/*
 * Handles the broadcast sent by the bookmark action button of a Custom Tab. It takes the page URL
 * from the intent data and does nothing more when that page is already stored. Otherwise it
 * appends a bookmark and raises the shared bookmark-changed preference, so the explorer's onStart
 * reloads its list.
 */
package com.elrerex.app.privacygallery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elrerex.app.privacygallery.model.Bookmark;

import app.core.AppPrefs;
import app.dao.BookmarkDao;

import app.log.AppLog;
import toast.AlertUtil;

import java.io.IOException;

public abstract class BrowserBroadcastReceiver extends BroadcastReceiver {

    AppPrefs bookmarkDirtyFlag;

    @Override
    public void onReceive(Context context, Intent intent) {
        String data = intent.getDataString();
        int seq = intent.getIntExtra("com.elrerex.app.privacygallery.customtab.ACTION_SOURCE", -1);
        // Only action 1 is handled, the value openInCustomTab gives its bookmark button; a missing
        // extra reads as -1 and an intent without a URL is dropped.
        if (data == null || seq != 1) {
            return;
        }
        Bookmark bookmark = new Bookmark();
        bookmark.title = Bookmark.genShortTitleByUrl(data);
        bookmark.url = data;
        try {
            // The lookup goes by a bookmark built from this URL, so starring the same page twice
            // only shows the already-starred message.
            if (BookmarkDao.getInstance().find(bookmark) != null) {
                AppLog.info("BrowserBroadcastReceive", "onReceive: already exist");
                AlertUtil.info(context, context.getString(R.string.page_is_already_starred)).show();
                return;
            }
            BookmarkDao.getInstance().append(bookmark);
            bookmarkDirtyFlag.getChangeOfBookmarkOccured().put(true);
            AppLog.info("BrowserBroadcastReceive", "onReceive: add new bookmark: " + data);
            AlertUtil.success(context, context.getString(R.string.page_is_starred)).show();
        } catch (Exception e) {
            AppLog.error("BrowserBroadcastReceive", "save bookmark to disk failed: ", e);
        }
    }
}
