/*
 * Models a gallery folder, either a local one (id -1) or one of the special folders marked by the
 * id constants, with its media type, hide method, cover and paths. Path lookups cascade:
 * getFolderPath uses the original path while visible and the hide path otherwise, and both fall
 * back to the cover file's parent directory. A shared Gson instance converts folders to and from
 * JSON while skipping the mediaFiles list, and copyAsParam likewise drops that list, so folders
 * passed along carry only metadata.
 */
package com.elrerex.app.privacygallery.model;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import app.ui.StorageUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

public class Folder implements Serializable {
    /**
     * Ids of the special folders; isLocalFolder treats only -1 as local, so any other id marks a
     * folder as non-local.
     */
    public static final int BROWSER_ID = 1;
    public static final int FAV_ID = 2;
    public static final int SHUFFLE_ID = 3;
    public static final int TUMBLR_ID = 0;
    public static final int FLICK_STARRED_ID = 4;
    /**
     * The hide types and the media types below share numeric values, so the field they are stored
     * in decides what a number means.
     */
    public static final int TYPE_HIDE_BY_RENAME = 0;
    public static final int TYPE_HIDE_BY_MEDIASTORE = 1;
    public static final int TYPE_IMG = 0;
    public static final int TYPE_VID = 1;
    public static final int TYPE_PICASA = 2;
    public static final int TYPE_IMG_INTERNET = 3;

    public static final String PIN_LIST = "pin_list";

    public int id = -1;
    public boolean visible = true;
    public String displayName = null;
    public String coverFilePath;
    public long coverFileId = -1;

    /**
     * media type, one of TYPE_IMG, TYPE_VID, TYPE_PICASA, TYPE_IMG_INTERNET
     */
    public int mediaType = TYPE_IMG;
    public int hideType = TYPE_HIDE_BY_RENAME;
    public int unread = 0;
    public int fileCount;
    public String origFolderPath = null;
    public String hideFolderPath = null;
    public Boolean _isOnMicroSdcard = Boolean.FALSE;
    public ArrayList<MediaFile> mediaFiles = null;
    public String picasaId;
    /**
     * Skips only the field named mediaFiles in both toJson and fromJson, so a folder read back
     * from JSON has mediaFiles null while the other instance fields are kept.
     */
    private static Gson gson = new GsonBuilder().setExclusionStrategies(
            new ExclusionStrategy() {
                public boolean shouldSkipClass(Class<?> clazz) {
                    return false;
                }

                public boolean shouldSkipField(FieldAttributes fieldAttr) {
                    if (fieldAttr.getName().equals("mediaFiles")) {
                        return true;
                    }

                    return false;
                }
            }).create();
    public boolean isPined = false;

    /**
     * Uses the path from getFolderPath, so the answer follows the visible flag rather than the
     * stored _isOnMicroSdcard field.
     */
    public boolean isOnMicroSdcard(Context context) {
        return StorageUtil.isPathOnSecondaryStorage(context, getFolderPath());
    }

    public static boolean isVideo(int type) {
        return type == TYPE_VID;
    }

    public static boolean isImage(int type) {
        return type == TYPE_IMG;
    }

    public static boolean isFormatedAsVideoId(String s) {
        return s != null && s.matches("file://\\d+");
    }

    public static Folder fromJson(String json) {
        Folder f = gson.fromJson(json, Folder.class);
        return f;
    }

    public boolean isLocalFolder() {
        return this.id == -1;
    }

    public boolean isImgType() {
        return this.mediaType == TYPE_IMG;
    }

    public boolean isVidType() {
        return this.mediaType == TYPE_VID;
    }

    public boolean isInternet() {
        return this.mediaType == TYPE_IMG_INTERNET;
    }

    public boolean isHideTypeRename() {
        return this.hideType == TYPE_HIDE_BY_RENAME;
    }

    public boolean isHideTypeMediaStore() {
        return this.hideType == TYPE_HIDE_BY_MEDIASTORE;
    }

    public boolean isShuffleFolder() {
        return this.id == Folder.SHUFFLE_ID;
    }

    public boolean isFavFolder() {
        return this.id == Folder.FAV_ID;
    }

    public boolean isStarredFlicksFolder() {
        return this.id == Folder.FLICK_STARRED_ID;
    }

    public static String removeUriPrefix(String url) {
        if (url != null && url.indexOf("://") != -1) {
            int separatorIndex = url.indexOf("://");
            return url.substring(separatorIndex + 3);
        }

        return url;
    }

    /**
     * return hideFolderPath if it is not empty, otherwise returns
     * getCoverPhotoParentPath;
     */
    public String getHideFolderPath() {
        if (!TextUtils.isEmpty(hideFolderPath)) {
            return hideFolderPath;
        } else {
            return getCoverPhotoParentPath();
        }
    }

    public String getCoverPhotoParentPath() {
        if (coverFilePath != null) {
            return new File(coverFilePath).getParent();
        }

        return null;
    }

    /**
     * Visible folders use origFolderPath, else the cover's parent; hidden ones use
     * getHideFolderPath. E.g. a hidden folder with empty hideFolderPath and cover /x/y.jpg gives
     * /x.
     */
    public String getFolderPath() {
        if (visible) {
            if (origFolderPath != null) {
                return origFolderPath;
            }
            return getCoverPhotoParentPath();
        }

        return getHideFolderPath();
    }

    /**
     * getHideFolderPath must be non-null here, since new File(null) throws NullPointerException,
     * so hideFolderPath or coverFilePath has to be set.
     */
    public String getHideFolderName() {
        return new File(getHideFolderPath()).getName();
    }

    /**
     * Images use the cover file; videos prefer the media store content URI when coverFileId is
     * positive, then the cover file; Picasa folders parse coverFilePath as a URI. Any other type,
     * or a missing cover, gives null.
     */
    public Uri getThumbnailUri() {
        if (mediaType == TYPE_IMG || mediaType == TYPE_IMG_INTERNET) {
            if (coverFilePath == null) {
                return null;
            }
            return Uri.fromFile(new File(coverFilePath));
        } else if (mediaType == TYPE_VID) {
            if (coverFileId > 0) {
                return Uri.parse("content://media/external/video/media/" + coverFileId);
            }
            if (!TextUtils.isEmpty(coverFilePath)) {
                return Uri.fromFile(new File(coverFilePath));
            }
        } else if (mediaType == TYPE_PICASA) {
            return Uri.parse(coverFilePath);
        }
        return null;
    }

    /**
     * Identity key in order of preference: the folder path, the display name, then "id:" plus the
     * id, e.g. "id:2" for a favourites folder with no path or name.
     */
    public String getUniqueString() {
        if (!TextUtils.isEmpty(this.getFolderPath())) {
            return this.getFolderPath();
        } else if (!TextUtils.isEmpty(this.displayName)) {
            return this.displayName;
        }
        return "id:" + this.id;
    }

    /**
     * copy of the folder's fields; the mediaFiles list is shared, not duplicated.
     */
    public Folder copy() {
        Folder fo = new Folder();
        fo.id = id;
        fo.visible = visible;
        fo.fileCount = fileCount;
        fo.displayName = displayName;
        fo.coverFilePath = coverFilePath;
        fo.coverFileId = coverFileId;
        fo.mediaType = mediaType;
        fo.hideType = hideType;
        fo.unread = unread;
        fo.origFolderPath = origFolderPath;
        fo.hideFolderPath = hideFolderPath;
        fo.picasaId = picasaId;
        fo.mediaFiles = mediaFiles;
        fo.isPined = isPined;

        return fo;
    }

    /**
     * Clears the list reference on the copy only, so the original folder keeps its media files.
     */
    public Folder copyAsParam() {
        Folder c = copy();
        c.mediaFiles = null;
        return c;
    }

    public String toJson() {
        return gson.toJson(this);
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("[Folder]{");
        sb.append("id:").append(id).append(", ");
        sb.append("displayName:").append(displayName).append(", ");
        sb.append("fileCount:").append(fileCount).append(", ");
        sb.append("unread:").append(unread).append(", ");
        sb.append("mediaType:").append(mediaType == TYPE_IMG ? "IMG" : "VID").append(", ");
        sb.append("hideType:").append(hideType == TYPE_HIDE_BY_RENAME ? "RN" : "MED").append(", ");
        sb.append("coverPhotoFilePath:").append(coverFilePath).append(", ");
        sb.append("coverFileId:").append(coverFileId).append(", ");
        sb.append("origFolderPath:").append(origFolderPath).append(", ");
        sb.append("visible:").append(visible).append(", ");
        sb.append("picasaId:").append(picasaId).append(", ");
        sb.append("isPined:").append(isPined);
        sb.append("}");

        return sb.toString();
    }
}
