/*
 * Typed accessors over a single SharedPreferences file named "Prefs". Each getter binds one key to
 * the default a read returns while that key is absent, and hands back an AndroidAnnotations field
 * object through which callers read or write that one value. getEditor instead returns a chained
 * editor over the same file, limited to the two pattern keys. The getters reach the file only
 * through these keys, so two getters that name the same key read and write one stored value.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.LongPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class AppPrefs extends SharedPreferencesHelper {

    public AppPrefs(Context context) {
        // Mode 0 is Context.MODE_PRIVATE, so the file is private to this app; every AppPrefs built
        // from any Context opens the same named file.
        super(context.getSharedPreferences("Prefs", 0));
    }

    public LongPrefField getLastLoginTime() {
        return longField("lastLoginTime", 0);
    }

    public LongPrefField getLastTimePressedHome() {
        // Defaults to -1 rather than 0, so a reader can tell a key that was never written from any
        // stored non-negative time.
        return longField("lastTimePressedHome", -1);
    }

    public LongPrefField getLastTimeShareWithCopy() {
        return longField("lastTimeShareWithCopy", 0);
    }

    public LongPrefField getLastWeeklyPromptTime() {
        return longField("lastWeeklyPromptTime", 0);
    }

    public BooleanPrefField getLicensed() {
        return booleanField("licensed", false);
    }

    public BooleanPrefField getLockIsInStealthMode() {
        return booleanField("lockIsInStealthMode", false);
    }

    public BooleanPrefField getLockOnce() {
        return booleanField("lockOnce", false);
    }

    public StringPrefField getLockScreenBackground() {
        return stringField("lockScreenBackground", "#222222");
    }

    public IntPrefField getLockType() {
        return intField("lockType", 0);
    }

    public IntPrefField getMediaDeletionSafe() {
        // Like savedNumLock and savedNumLockFakeMode, this reads -1 until a value is stored, not
        // 0.
        return intField("mediaDeletionSafe", -1);
    }

    public IntPrefField getMediaFilterOption() {
        return intField("mediaFilterOption", 0);
    }

    public IntPrefField getMediaLayoutType() {
        return intField("mediaLayoutType", 0);
    }

    public BooleanPrefField getNeedToOnlineCheckLicense() {
        // Reads true until something stores false, the reverse of the licensed flags above, which
        // start false.
        return booleanField("needToOnlineCheckLicense", true);
    }

    public IntPrefField getSavedNumLock() {
        return intField("savedNumLock", -1);
    }

    public IntPrefField getSavedNumLockFakeMode() {
        return intField("savedNumLockFakeMode", -1);
    }

    public StringPrefField getSavedPattern() {
        // "savedPattern" and "savedPatternString" are two separate keys; writing one leaves the
        // other unchanged.
        return stringField("savedPattern", "");
    }

    public StringPrefField getSavedPatternForFakeMode() {
        return stringField("savedPatternForFakeMode", "");
    }

    public StringPrefField getSavedPatternStringPref() {
        // The method name carries a "Pref" suffix but the key is "savedPatternString", the same
        // key PrefsEditor.getSavedPatternString writes.
        return stringField("savedPatternString", "");
    }

    public BooleanPrefField getShowBrowser() {
        return booleanField("showBrowser", true);
    }

    public BooleanPrefField getShowTumblr() {
        return booleanField("showTumblr", true);
    }

    public IntPrefField getSlideshowEffectOption() {
        return intField("slideshowEffectOption", 0);
    }

    public IntPrefField getSlideshowInterval() {
        // One of the few int fields with a non-zero default; an unset key reads 5.
        return intField("slideshowInterval", 5);
    }

    public BooleanPrefField getSortByRatingFirst() {
        return booleanField("sortByRatingFirst", false);
    }

    public BooleanPrefField getSwipeViewActionbarPined1() {
        return booleanField("swipeViewActionbarPined1", true);
    }

    public IntPrefField getThemeColor() {
        return intField("themeColor", 0);
    }

    public StringPrefField getTreeUriWithPermissions() {
        return stringField("treeUriWithPermissions", "");
    }

    public StringPrefField getTumblrOAuthAccessToken() {
        return stringField("tumblrOAuthAccessToken", "");
    }

    public IntPrefField getAppVersion() {
        return intField("appVersion", 0);
    }

    public StringPrefField getTumblrOAuthAccessTokenSecret() {
        return stringField("tumblrOAuthAccessTokenSecret", "");
    }

    public StringPrefField getCalculatorPassword() {
        // Shares its key with getAutoLoginKey, so a write through either accessor changes what
        // both return.
        return stringField("calculatorPassword", "");
    }

    /**
     * The calculator password, read under the name the launcher checks an external login key by.
     */
    public StringPrefField getAutoLoginKey() {
        // Same key as getCalculatorPassword, not a key of its own.
        return stringField("calculatorPassword", "");
    }

    public StringPrefField getTumblrUserName() {
        return stringField("tumblrUserName", "");
    }

    public BooleanPrefField getChangeOfBookmarkOccured() {
        return booleanField("changeOfBookmarkOccured", false);
    }

    public IntPrefField getUnread() {
        return intField("unread", 0);
    }

    public BooleanPrefField getChangeOfFolderListItemPropertyOccured() {
        return booleanField("changeOfFolderListItemPropertyOccured", false);
    }

    public BooleanPrefField getUpgradedMediaStoreCfgToEndWithPgTag() {
        return booleanField("upgradedMediaStoreCfgToEndWithPgTag", false);
    }

    public BooleanPrefField getChangeOfFolderListOccured() {
        return booleanField("changeOfFolderListOccured", false);
    }

    public BooleanPrefField getUseEnglishLocale() {
        return booleanField("useEnglishLocale", false);
    }

    /** Thumbnail size chosen in the settings' list: "0" small, "1" medium, "2" big. */
    public StringPrefField getThumbLengthOpt() {
        // Kept as a string rather than an int, so readers compare or parse the text; an unset key
        // reads "1".
        return stringField("thumbLengthOpt", "1");
    }

    public BooleanPrefField getChangeOfMediaListOccured() {
        return booleanField("changeOfMediaListOccured", false);
    }

    public BooleanPrefField getChangeOfUnreadTotalCountOccured() {
        return booleanField("changeOfUnreadTotalCountOccured", false);
    }

    public IntPrefField getDebugMode() {
        // Unlike most int fields here, which start at 0, an unset key reads 1.
        return intField("debugMode", 1);
    }

    public BooleanPrefField getDisablePwdReset() {
        return booleanField("disablePwdReset", false);
    }

    public BooleanPrefField getDontShowMsgMedia() {
        return booleanField("dontShowMsgMedia", false);
    }

    public BooleanPrefField getDontShowMsgRename() {
        return booleanField("dontShowMsgRename", false);
    }

    /**
     * Each call wraps the same SharedPreferences in a new PrefsEditor; writes queued through its
     * fields reach the file only when the chain's apply() runs.
     */
    public PrefsEditor getEditor() {
        return new PrefsEditor(getSharedPreferences());
    }

    public StringPrefField getEmail() {
        return stringField("email", "");
    }

    public BooleanPrefField getFakeModeEnabled() {
        return booleanField("fakeModeEnabled", false);
    }

    public IntPrefField getFilesSortBy() {
        return intField("filesSortBy", 0);
    }

    public LongPrefField getFirstLoginTime() {
        return longField("firstLoginTime", 0);
    }

    public LongPrefField getFirstSuccessVerifyTime() {
        return longField("firstSuccessVerifyTime", 0);
    }

    public IntPrefField getFolderViewType() {
        return intField("folderViewType", 0);
    }

    public IntPrefField getGirlPhotoDownloadCount() {
        return intField("girlPhotoDownloadCount", 0);
    }

    public BooleanPrefField getHadUncompleteHideByShare() {
        return booleanField("hadUncompleteHideByShare", false);
    }

    public IntPrefField getHiddenFileCount() {
        return intField("hiddenFileCount", 0);
    }

    public IntPrefField getHideFileNameFormat() {
        return intField("hideFileNameFormat", 0);
    }

    public BooleanPrefField getDarkMode() {
        // The stored key keeps the "is" prefix that the getter name drops; renaming the key would
        // orphan values already saved under "isDarkMode", and the same holds for the next two
        // getters.
        return booleanField("isDarkMode", false);
    }

    public BooleanPrefField getLicensedByInAppPurchase() {
        return booleanField("isLicensedByInAppPurchase", false);
    }

    public BooleanPrefField getWritePermissionGranted() {
        return booleanField("isWritePermissionGranted", false);
    }

    public IntPrefField getLastKnownNumOfImageFolders() {
        return intField("lastKnownNumOfImageFolders", 0);
    }

    public IntPrefField getLastKnownNumOfVideoFolders() {
        return intField("lastKnownNumOfVideoFolders", 0);
    }

    /**
     * Offers editor fields only for the two pattern keys; every other key is written through the
     * field object its getter returns.
     */
    public static final class PrefsEditor extends EditorHelper<PrefsEditor> {

        /**
         * Package-private, so code outside app.core gets an editor only through getEditor.
         */
        PrefsEditor(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        public StringPrefEditorField<PrefsEditor> getSavedPattern() {
            // Must use the same key as AppPrefs.getSavedPattern so that reads see what this editor
            // writes.
            return stringField("savedPattern");
        }

        public StringPrefEditorField<PrefsEditor> getSavedPatternString() {
            return stringField("savedPatternString");
        }
    }
}
