package com.elrerex.app.privacygallery;

/**
 * The product flavor this build is. The "restricted" flavor leaves out the licence offer, the paid
 * folder style's gate, folder renaming and the Tumblr folder; this build is the full flavor.
 */
public final class BuildFlavor {
    public static final String FULL = "full";
    public static final String RESTRICTED = "restricted";
    public static final String FLAVOR = FULL;

    private BuildFlavor() {
    }

    public static boolean isRestricted() {
        return RESTRICTED.equals(FLAVOR);
    }
}
