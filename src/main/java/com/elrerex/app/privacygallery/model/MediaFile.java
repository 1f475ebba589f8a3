/*
 * Base type for one image or video file: its path, size, dimensions, MIME type, date, rating and
 * visibility, with subclasses supplying the thumbnail URI. Helpers derive the parent folder path,
 * test the stored dimensions, detect GIFs and recognise the ".img.pg" and ".vid.pg" suffixes.
 */
package com.elrerex.app.privacygallery.model;

import android.net.Uri;
import android.text.TextUtils;

import app.dialog.SystemUtil;

import java.io.File;
import java.io.Serializable;
import java.util.Date;
import java.util.List;

public abstract class MediaFile implements Serializable {

    public int id = -1;
    /**
     * Width and height, read as wnh[0] and wnh[1]; isWnHValid requires both to be positive.
     */
    public int[] wnh;

    public String filePath;

    public Date dateTaken;

    public String title;

    public long fileSize;

    /**
     * image: image/jpeg, video/mp4
     */
    public String mimeType;

    public String bucketDisplayName;

    public int rating = 0;

    /**
     * where the file in the same folder will be shown or not.
     */
    public boolean visible = true;

    public static final int TYPE_IMG = 0;
    public static final int TYPE_VID = 1;
    public static final int TYPE_UNKNOWN = -1;
    private static final long serialVersionUID = -4316323494666654732L;

    /**
     * Appends each file's toString followed by ". ", including after the last entry; an empty list
     * gives an empty string.
     */
    public static String toListString(List<MediaFile> files) {
        StringBuffer sb = new StringBuffer();
        for (MediaFile f : files) {
            sb.append(f);
            sb.append(". ");
        }
        return sb.toString();

    }

    public abstract String getThumbnailUriString();

    public abstract Uri getThumbnailUri();

    public String getParentFolderPath() {
        if (TextUtils.isEmpty(filePath)) return null;
        return new File(filePath).getParent();
    }

    /**
     * Reads two elements, so a non-null array must hold at least two entries.
     */
    public boolean isWnHValid() {
        return wnh != null && wnh[0] > 0 && wnh[1] > 0;
    }

    public boolean isGif() {
        return SystemUtil.isGifFile(filePath);
    }

    /**
     * The suffix check is case-sensitive, so "a.IMG.PG" does not match.
     */
    public boolean isEndWithPgTag() {
        return filePath != null &&
                (filePath.endsWith(".vid.pg") || filePath.endsWith(".img.pg"));
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("id:").append(id).append(", ");
        sb.append("visible:").append(visible).append(", ");
        sb.append("filePath:").append(filePath).append(", ");
        sb.append("dateTaken:").append(dateTaken).append(", ");
        sb.append("title:").append(title).append(", ");
        sb.append("fileSize:").append(fileSize).append(", ");
        sb.append("mimeType:").append(mimeType).append(", ");
        sb.append("bucketDisplayName:").append(bucketDisplayName).append(", ");
        sb.append("wnh:" + wnh);

        return sb.toString();
    }
}
