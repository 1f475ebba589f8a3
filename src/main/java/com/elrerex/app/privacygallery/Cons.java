/*
 * Holds shared string keys, an ad prefix, an empty char array, the three lock modes and two
 * exception types with no fields, all used as plain constants across the app.
 */
package com.elrerex.app.privacygallery;

public abstract class Cons {

    public static String emptyString = "";
    public static String hideFolderKey = "hide_folder";
    public static String hideFileKey = "hide_file";
    public static String hideSharedFileKey = "hide_shared_file";
    public static String downloadGirlPhotoKey = "download_girl_photo";
    public static String openExploreFolderKey = "open_explore_folder";
    public static String imageKey = "image";
    public static String videoKey = "video";
    public static String clickLicenseButtonKey = "click_license_btn";
    public static String intAdPrefix = "int_ad_";
    public static final char[] emptyCharArray = new char[] {};

    /**
     * The order of the constants sets their ordinals: Pattern 0, Number 1, Finger 2.
     */
    public static enum LockMode {
        Pattern,
        Number,
        Finger
    }

    public static class UsefulInforException extends Exception
    {
    }

    public static class HDSMTHException extends Exception
    {
    }
}
