/*
 * Decides whether a banner ad may show, loads it into the activity's adview_wrapper container,
 * tears it down, and stops an opened ad from triggering the app lock. On the display path,
 * showBannerAd passes a null unit id to showBannerAdWithUnit, which checks canShowAd and then runs
 * loadBannerAd; loadBannerAd sizes the banner through getAdaptiveSize. Each loaded view carries an
 * AdOpenListener, whose open event reaches resumeLockAfterAd. Teardown runs destroyAdView, then
 * destroyAdInWrapper, then destroyAdChild. Apart from the Android view tree and the AppPrefs
 * lock-once preference, the class holds no state of its own.
 */
package app.ui;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;

import com.elrerex.app.privacygallery.GalleryActivity;
import com.elrerex.app.privacygallery.PrivacyGalleryApp;
import com.elrerex.app.privacygallery.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import app.core.AppPrefs;
import app.license.LicenseManager;
import app.log.AppLog;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

public abstract class AdUtil {

    // 当前时间是否早于截止时间
    private static boolean isBeforeCutoff() {
        // A negative difference means the current wall-clock time is still before the fixed
        // epoch-millisecond constant; the result turns false once that instant passes, and it
        // follows the device clock.
        return (System.currentTimeMillis() - 1609430400000L) < 0L;
    }

    // 是否可以显示广告 : true 可以显示，false 不能显示
    public static boolean canShowAd(Activity activity) {
        // When AppLog.DEBUG or AppLog.TEST is set, ads are allowed whatever the license or device;
        // otherwise the two gates below apply in order.
        if (!AppLog.DEBUG && !AppLog.TEST) {
            // A true isAdAllowed() (isHuawei() before the cutoff) suppresses ads before the
            // license is even looked at.
            if (isAdAllowed()) {
                return false;
            }
            // Past that gate, an ad shows only when LicenseManager reports no license for this
            // activity.
            return !LicenseManager.hasLicense(activity);
        }
        return true;
    }

    // 是否符合加载广告的条件 : true 符合条件，false 不符合条件
    public static boolean isAdEligible(Activity activity) {
        // Unlike canShowAd, this ignores the cutoff and the debug/test flags: any isHuawei()
        // device or licensed user is ineligible.
        return (!LicenseManager.hasLicense(activity)) && (!PrivacyGalleryApp.isHuawei());
    }

    // isHuawei() 且早于截止时间 : true 时不显示广告
    public static boolean isAdAllowed() {
        return PrivacyGalleryApp.isHuawei() && isBeforeCutoff();
    }

    // 比较日期，是否在给定日期之后
    public static boolean isAfterDate(String afterDate) {
        final LocalDate today = LocalDate.now();
        final DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
        try {
            final LocalDate targetDate = LocalDate.parse(afterDate, formatter);
            // The comparison is strictly after, so the target day itself gives false.
            return today.isAfter(targetDate);
        } catch (Throwable e) {
            AppLog.error("AU", "afterDate: 输入的日期格式不正确，请使用 'yyyy-MM-dd' 格式。");
            // Any parse failure, including a null or wrongly formatted argument, is logged and
            // treated as already past, so the caller gets true.
            return true;
        }
    }

    // 加载广告
    private static void loadBannerAd(final Activity context, String adUtilUnitIdStr) {
        final LinearLayout adContainerView = context.findViewById(R.id.adview_wrapper);
        // A screen without the adview_wrapper container gets no view and sends no request.
        if (adContainerView == null) {
            return;
        }
        final AdSize adSize = getAdaptiveSize(context);
        final AdManagerAdView adView;
        // A single existing AdManagerAdView child is reused, so repeated calls reload one banner
        // instead of stacking new ones; the size computed above is then left unused.
        if ((adContainerView.getChildCount() == 1) && (adContainerView.getChildAt(0) instanceof AdManagerAdView)) {
            adView = (AdManagerAdView) adContainerView.getChildAt(0);
        } else {
            adView = new AdManagerAdView(context);
            // Size and unit id can be set only once, so only a new view gets them.
            adView.setAdSize(adSize);
            if (adUtilUnitIdStr == null) {
                // A null unit id falls back to this built-in default, which is always the case via
                // showBannerAd.
                adUtilUnitIdStr = "ca-app-pub-0000000000000000/0000000000";
            }
            adView.setAdUnitId(adUtilUnitIdStr);
        }
        final AdListener adListener = new AdOpenListener(context);
        // The listener is replaced on every call, so an open event reaches resumeLockAfterAd with
        // the current activity.
        adView.setAdListener(adListener);
        // A reused view is already in the container.
        if (adView.getParent() == null) {
            adContainerView.addView(adView);
        }
        final AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();
        // Every call sends a fresh request, including on a reused view.
        adView.loadAd(adRequest);
    }

    // 显示广告
    public static void showBannerAd(Activity activity) {
        showBannerAdWithUnit(activity, null);
    }

    public static void showBannerAdWithUnit(Activity activity, String adUtilUnitIdStr) { // 是否能显示广告
        // Only canShowAd decides here; isAdEligible is not consulted.
        if (canShowAd(activity)) {
            loadBannerAd(activity, adUtilUnitIdStr);
        }
    }

    // 删除广告
    public static void destroyAdView(Activity activity) {
        try {
            // Any failure while tearing down is swallowed, so the caller continues regardless.
            destroyAdInWrapper(activity);
        } catch (Throwable ignored) {
        }
    }

    /**
     * AdOpenListener 广告打开监听
    */
    public static class AdOpenListener extends AdListener {
        /**
         * Kept so that the open event can be routed to the activity that showed the banner.
         */
        private final Activity activity;
        public AdOpenListener(Activity activity) {
            this.activity = activity;
        }
        @Override
        public void onAdOpened() {
            super.onAdOpened();
            // Routes the open event to resumeLockAfterAd, whose logged intent is not to lock when
            // an ad opens.
            AdUtil.resumeLockAfterAd(activity);
        }
    }

    private static void destroyAdInWrapper(Activity activity) {
        final LinearLayout adContainerView = activity.findViewById(R.id.adview_wrapper);
        destroyAdChild(adContainerView);
    }

    private static void destroyAdChild(LinearLayout adContainerView) {
        // Only a container holding exactly one child is touched; a container with zero or several
        // children is left as it is.
        if ((adContainerView != null) && (adContainerView.getChildCount() == 1)) {
            try {
                final View adView = adContainerView.getChildAt(0);
                if (adView instanceof AdManagerAdView) {
                    ((AdManagerAdView) adView).destroy();
                }
            } catch (Throwable ignored) {
            }
            // Children are removed even if destroy threw, so a later loadBannerAd builds a new
            // view rather than reusing a destroyed one.
            adContainerView.removeAllViews();
        }
    }

    public static void resumeLockAfterAd(Activity activity) {
        if (activity instanceof GalleryActivity) {
            final GalleryActivity pba = (GalleryActivity) activity;
            // When userLeftApp is already set, the lock-once preference is written false;
            // otherwise the activity's dontExistOnLeaveThisTime hook is called instead.
            if (pba.userLeftApp) {
                AppLog.debug("AU", "don't lock on ad open 1");
                new AppPrefs(activity).getLockOnce().put(false);
            } else {
                AppLog.debug("AU", "don't lock on ad open 2");
                pba.dontExistOnLeaveThisTime();
            }
        } else {
            // Any activity other than GalleryActivity always takes the preference route.
            new AppPrefs(activity).getLockOnce().put(false);
        }
    }

    private static AdSize getAdaptiveSize(final Activity context) {
        final Display display = context.getWindowManager().getDefaultDisplay();
        final DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        final float density = outMetrics.density;
        final float adWidthPixels = outMetrics.widthPixels;
        // Converts the window width to dp for the adaptive banner call; for example, 1080 px at
        // density 2.625 gives 411 dp after truncation.
        final int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                context, adWidth);
    }

}
