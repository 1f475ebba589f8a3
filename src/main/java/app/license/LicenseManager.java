/*
 * Decides whether the app counts as licensed and keeps that verdict in AppPrefs. It combines a
 * stored purchase flag, a stored in-app-purchase flag and a check against a separate license
 * package reached through a bound service. When LicenseServiceConnection receives its binder, it
 * compares the stored flag with whether the license package came from an accepted installer, then
 * clears the flag, runs verifyLicense or starts ValidateLicTask. verifyLicense sends a random
 * challenge through LicenseProtocol, decodes the reply with parseCheckResult and maps the result
 * digit to a verdict, while stored timestamps gate how often the online check repeats.
 */
package app.license;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;

import app.core.AppPrefs;
import app.dialog.IconUtils;
import app.ui.ColorUtil;
import app.ui.CollectionUtil;

import com.android.billingclient.api.Purchase;
import com.elrerex.app.privacygallery.BaseLicenseActivity;
import com.elrerex.app.privacygallery.Cons;
import com.elrerex.app.privacygallery.GalleryActivity;
import com.elrerex.app.privacygallery.R;
import com.elrerex.app.privacygallery.license.ValidateLicTask;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mikepenz.iconics.typeface.library.community.material.CommunityMaterial;

import dialog.StyledDialogBuilder;

import app.log.AppLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Abstract base; getInstance builds a LicenseManagerImpl, whose init fills prefs and context
 * before any instance method can run.
 */
public abstract class LicenseManager {

  // module constants
  public static String licensePackage = "com.elrerex.app.privacygallery.license";
  public static String licenseCheckAction = "com.elrerex.app.privacygallery.license.check";
  private static String logTag = "LicMgr";
  /**
   * Alphabet for randomString, which picks an index with nextInt(20), so the array must keep at
   * least 20 entries.
   */
  private static String[] nonceChars = new String[]{"a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t"};

  // instance vars
  AppPrefs prefs;
  /**
   * Set by LicenseManagerImpl.init together with prefs; showGuideForLicNotWorking builds its
   * dialog and its market intent from it.
   */
  Context context;

  /**
   * True when either stored flag is set; a build with both AppLog.TEST and AppLog.DEBUG returns
   * true without reading prefs.
   */
  public static boolean hasLicense(Context ctx) {
    if (AppLog.TEST && AppLog.DEBUG) {
      return true;
    }
    return hasPurchasedLicense(ctx) || isInAppPurchaseLicensed(ctx);
  }

  public static boolean isInAppPurchaseLicensed(Context ctx) {
    return new AppPrefs(ctx).getLicensedByInAppPurchase().get();
  }

  public static void setInAppPurchaseStatus(Context ctx, boolean isLicensed) {
    new AppPrefs(ctx).getLicensedByInAppPurchase().put(isLicensed);
    AppLog.debug(logTag, "setByInAppPurchaseLicenseStatusInPref: " + isLicensed);
  }

  public static boolean hasPurchasedLicense(Context ctx) {
    return new AppPrefs(ctx).getLicensed().get();
  }

  /**
   * Looks only at the installer of the license package and ignores both stored flags.
   */
  public static boolean isMarketLicensed(Activity act) {
    if (isInstalledFromMarket(act, licensePackage)) {
      return true;
    }
    return false;
  }

  /**
   * On the positive button the dialog opens the purchase screen and logs the click with category
   * to analytics; cancel just dismisses it.
   */
  public static void showUnhideDialog(final GalleryActivity act, final String category) {
    StyledDialogBuilder dlg = new StyledDialogBuilder(act);
    dlg.setTitleRes(R.string.license)
        .setMessageRes(R.string.only_for_paid_version)
        .setColor(ColorUtil.getColorValue(act, R.color.crown))
        .setIcon(IconUtils.getDialogIcon(act, CommunityMaterial.Icon.cmd_crown))
        .setPositiveTextRes(R.string.license)
        .setPositiveListener(new DialogInterface.OnClickListener() {

          @Override
          public void onClick(DialogInterface dialog, int which) {
            AppLog.debug(logTag, "clicked unhide dialog");
            LicenseManager.openMainPage(act);
            logLicenseEvent(act, category);
          }
        })
        .setHighlightedButton(-1)
        .setNegativeTextRes(android.R.string.cancel)
        .setCancelable(true)
        .show();
  }

  static String getLogTag() {
    return logTag;
  }

  /**
   * Keeps purchases whose SKU list has either license SKU and whose state is 1 (PURCHASED in the
   * billing library); others are skipped with a log line. Null input returns null and an empty
   * list returns an empty list, so a premium purchase in state 2 is dropped.
   */
  public static List filterLicensePurchases(List purchases) {
    if (purchases == null) {
      return null;
    }
    List results = new ArrayList();
    for (Purchase purchase : (List<Purchase>) purchases) {
      AppLog.debug(logTag, "onPurchasesUpdated: purchase:" + CollectionUtil.listToJoinedString(purchase.getSkus()));
      if (purchase.getSkus().contains("sku_premium") || purchase.getSkus().contains("sku_license_monthly")) {
        if (1 == purchase.getPurchaseState()) {
          AppLog.debug(logTag, "onPurchasesUpdated: your are a license user!");
          results.add(purchase);
        } else {
          AppLog.debug(logTag, "purchase state is pending " + purchase.getPurchaseState());
        }
      }
    }
    return results;
  }

  // Answer layout: 11 padding chars, then Base64 of 5 padding chars, the marker, one result digit and a timestamp.
  public static int parseCheckResult(String resultMessage) {
    // Each failure path returns its own negative code: -10001 for null or under 11 chars, -10002
    // for a wrong marker, -10003 for a stale timestamp, and -10004 for any exception from
    // decoding, substring or number parsing; otherwise the single digit 0–9.
    if (resultMessage == null || resultMessage.length() < 11) {
      return -10001;
    }
    try {
      // After the 11 padding chars the rest is decoded with Base64 flag 0 (DEFAULT), and the bytes
      // are read with the platform charset.
      String resultBase64 = resultMessage.substring(11);
      byte[] resultBytes = Base64.decode(resultBase64, 0);
      String resultString = new String(resultBytes);
      // A decoded string shorter than 5 chars throws here and ends as -10004.
      resultString = resultString.substring(5);
      if (!resultString.startsWith("annalovedavid")) {
        return -10002;
      }
      resultString = resultString.substring(13);
      // After the 13-char marker, index 0 is the result digit and everything after it is the
      // millisecond timestamp.
      String expiryStr = resultString.substring(1);
      long expiryTime = Long.parseLong(expiryStr);
      // The window is 1,800,000 ms either side of the device clock; a stamp 31 minutes old gives
      // -10003 even with a good digit.
      if (expiryTime < System.currentTimeMillis() - 30 * 60 * 1000 || expiryTime > System.currentTimeMillis() + 30 * 60 * 1000) {
        return -10003;
      }
      String valueStr = resultString.substring(0, 1);
      return Integer.parseInt(valueStr);
    } catch (Throwable t) {
      return -10004;
    }
  }

  /**
   * Each call builds a fresh LicenseManagerImpl with new AppPrefs; nothing is cached.
   */
  public static LicenseManager getInstance(Context context) {
    return LicenseManagerImpl.create(context);
  }

  /**
   * Accepts only the two installer names below, compared case-insensitively; null, meaning no
   * recorded installer, gives false.
   */
  private static boolean isFromTrustedInstaller(String installerPkg) {
    AppLog.info(logTag, "detected pkg installed from " + installerPkg);
    if (installerPkg == null) {
      return false;
    }
    if (installerPkg.equalsIgnoreCase("com.google.android.feedback")) {
      return true;
    } else if (installerPkg.equalsIgnoreCase("com.android.vending")) {
      return true;
    }
    return false;
  }

  /**
   * True when the installer of pkgName is accepted or AppLog.DEBUG is set; getInstallerPackageName
   * throws for a package that is not installed, which the catch turns into false.
   */
  public static boolean isInstalledFromMarket(Activity activity, String pkgName) {
    try {
      PackageManager pkgManager = activity.getPackageManager();
      String installerPackageName = pkgManager.getInstallerPackageName(pkgName);
      if (isFromTrustedInstaller(installerPackageName) || AppLog.DEBUG) {
        AppLog.info(logTag, "lic " + pkgName + " pkg installed from market. debug? " + AppLog.DEBUG);
        return true;
      } else {
        AppLog.info(logTag, "lic pkg installed, but not from market");
      }
    } catch (Throwable e) {
      AppLog.info(logTag, e.getMessage());
      AppLog.info(logTag, "lic pkg not installed");
    }
    return false;
  }

  /**
   * The call serves only to detect its exception; if it returns, even null, the package counts as
   * installed.
   */
  public static boolean isPackageInstalled(Activity activity, String pkgName) {
    try {
      PackageManager pkgManager = activity.getPackageManager();
      pkgManager.getInstallerPackageName(pkgName);
      return true;
    } catch (Throwable e) {
      AppLog.debug(logTag, "lic pkg not installed " + e.getMessage());
    }
    return false;
  }

  /**
   * Result digits from parseCheckResult map as 2 valid, 4 failed, 3 invalid and 1 purchased; its
   * negative error codes match none of these checks.
   */
  public static boolean isValidLicense(int checkResult) {
    if (2 == checkResult) {
      return true;
    }
    return false;
  }

  public static boolean isFailedLicense(int checkResult) {
    if (4 == checkResult) {
      return true;
    }
    return false;
  }

  public static boolean isInvalidLicense(int checkResult) {
    if (3 == checkResult) {
      return true;
    }
    return false;
  }

  public static boolean isPurchasedState(int checkResult) {
    if (1 == checkResult) {
      return true;
    }
    return false;
  }

  // 9 random chars followed by Base64 of 10 random chars, the marker and the current time.
  public static String createChallenge() {
    // The digit 0 sits between the marker and the time, giving the challenge the same marker,
    // digit and timestamp shape that parseCheckResult reads from answers.
    String p1 = randomString(9);
    String p2 = randomString(10) + "davidloveanna" + 0 + System.currentTimeMillis();
    // Flag 0 (DEFAULT) makes Android's encoder end the output with a newline; 37 input bytes (10 +
    // 13 + 1 + a 13-digit time) give 52 Base64 chars plus that newline.
    String p3 = Base64.encodeToString(p2.getBytes(), 0);
    return new StringBuffer()
        .append(p1)
        .append(p3)
        .toString();
  }

  /**
   * Uppercasing maps a–t to A–T; each call makes a new Random, and length 0 gives an empty string.
   */
  public static String randomString(int length) {
    StringBuffer resultString = new StringBuffer();
    Random rand = new Random();
    for (int i = 0; i < length; i++) {
      resultString.append(nonceChars[rand.nextInt(20)]);
    }
    return resultString.toString().toUpperCase();
  }

  public static boolean isLicPkgInstalled(Activity activity) {
    if (isPackageInstalled(activity, licensePackage)) {
      return true;
    }
    return false;
  }

  /**
   * source goes into the referrer unencoded; when no app handles the market scheme, startActivity
   * throws and the web store page is opened instead, and a failure there reaches the caller.
   */
  public static void openMarketPage(Context ctx, String source) {
    try {
      Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + licensePackage + "&referrer=utm_source%3Dhdsmth%26utm_medium%3D" + source));
      i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
      ctx.startActivity(i);
    } catch (Throwable e) {
      AppLog.exception(logTag, e);
      Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + licensePackage + "&referrer=utm_source%3Dhdsmth%26utm_medium%3D" + source));
      i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
      ctx.startActivity(i);
    }
  }

  public static void openMainPage(Activity ctx) {
    BaseLicenseActivity.startLicenseActivityWithPurchase(ctx);
  }

  /**
   * Logs under Cons.clickLicenseButtonKey with category as item_category.
   */
  public static void logLicenseEvent(Activity act, String category) {
    AppLog.info(logTag, "logLicenseEvent: " + category);
    Bundle bundle = new Bundle();
    bundle.putString("item_category", category);
    FirebaseAnalytics.getInstance(act).logEvent(Cons.clickLicenseButtonKey, bundle);
  }

  /**
   * The base method runs on the calling thread; LicenseManagerImpl overrides it to run on a
   * background executor. A RemoteException or any other throwable from the service is logged and
   * leaves prefs unchanged.
   */
  public void verifyLicense(LicenseProtocol service) {
    String challenge = createChallenge();
    try {
      AppLog.info(logTag, "ask: " + challenge);
      String origAnswer = service.answerChallenge(challenge);
      AppLog.info(logTag, "orig answer: " + origAnswer);
      int answer = parseCheckResult(origAnswer);

      if (isValidLicense(answer)) {
        AppLog.info(logTag, "check result: valid lic installed.");
        // 172800000 ms is 48 hours after the stored success time; before that, the online-check
        // flag stays set, so needsLicenseCheck keeps asking again.
        if (System.currentTimeMillis() - prefs.getFirstSuccessVerifyTime().get() > 172800000L) {
          AppLog.debug(logTag, "verify success. okay.. don't need online check any more.");
          prefs.getNeedToOnlineCheckLicense().put(false);
        }
      } else if (isFailedLicense(answer)) {
        AppLog.info(logTag, "check result: failed, bcs invalid lic");
      } else if (isInvalidLicense(answer)) {
        AppLog.info(logTag, "check result: oh, lic is invalid. set lic status false in pref");
        setLicenseStatus(false);
      } else {
        AppLog.info(logTag, "check result: unknown answer.  set lic status false in pref");
        setLicenseStatus(false);
      }

    } catch (Throwable t) {
      AppLog.error(logTag, "check result: contact lic pkg failed", t);
    }
  }

  /**
   * Writes the same flag that hasPurchasedLicense and isLicensed read.
   */
  public void setLicenseStatus(boolean isLicensed) {
    prefs.getLicensed().put(isLicensed);
  }

  public boolean isLicensed() {
    return prefs.getLicensed().get();
  }

  /**
   * The base builds an AlertDialog directly, so it needs a thread that can show UI; the OK button
   * opens the store page for the license package.
   */
  public void showGuideForLicNotWorking(final String source) {
    AppLog.debug(logTag, "showGuideForLicNotWorking");
    AlertDialog.Builder dialog = new AlertDialog.Builder(context);
    dialog.setTitle(R.string.license);
    dialog.setMessage(R.string.lic_fix_guide);
    dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

      @Override
      public void onClick(DialogInterface dialog, int which) {
        LicenseManager.openMarketPage(context, source);
      }
    });
    dialog.create().show();
  }

  /**
   * True when no success time is stored (value ≤ 0), or when online checks are still enabled and
   * over 48 hours have passed. Example: a time stored 50 hours ago with the flag still true
   * returns true; once verifyLicense clears the flag, only an unset time can return true.
   */
  public boolean needsLicenseCheck() {
    if (prefs.getFirstSuccessVerifyTime().get() <= 0) {
      AppLog.debug(logTag, "not verify before. need to online check.");
      return true;
    }
    if (prefs.getNeedToOnlineCheckLicense().get()
        && needsOnlineRecheck()) {
      AppLog.debug(logTag, "need to check lic");

      return true;
    }

    return false;
  }

  private boolean needsOnlineRecheck() {
    if (prefs.getFirstSuccessVerifyTime().get() > 0) {
      AppLog.debug(logTag, "verified before");
      if (System.currentTimeMillis() - prefs.getFirstSuccessVerifyTime().get() > 172800000L) {
        AppLog.debug(logTag, "okay. 48 hours passed, let's online verify again!");
        return true;
      }
    }
    return false;
  }

  /**
   * Overwrites the stored time on each call, so the 48-hour window counts from the latest call.
   */
  public void updateVerifyTime() {
    prefs.getFirstSuccessVerifyTime().put(System.currentTimeMillis());
  }

  /**
   * Android delivers ServiceConnection callbacks on the main thread; verifyLicense from
   * getInstance moves its remote call off it.
   */
  public static class LicenseServiceConnection implements ServiceConnection {

    Activity activity;

    public LicenseServiceConnection(Activity activity) {
      this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
      AppLog.debug(LicenseManager.getLogTag(), "onServiceConnected");
      try {
        // Stored flag set without a market-installed license package clears the flag; both set
        // verifies only when needsLicenseCheck says so; only a market-installed package hands off
        // to ValidateLicTask; neither does nothing.
        if (activity != null) {
          LicenseManager licenseManager = LicenseManager.getInstance(activity);
          boolean isOldLicensedUser = licenseManager.isLicensed();
          boolean isNewLicensedUser = LicenseManager.isMarketLicensed(activity);

          LicenseProtocol myService = LicenseProtocol.LicenseCheckStub.asInterface(service);

          if (isOldLicensedUser) {
            if (!isNewLicensedUser) {
              AppLog.debug(LicenseManager.getLogTag(), "cheat user!");
              licenseManager.setLicenseStatus(false);
            } else {
              AppLog.debug(LicenseManager.getLogTag(), "lic user");
              // cool. you are a license user.
              // check if we need to contact and verify.
              if (licenseManager.needsLicenseCheck()) {
                licenseManager.verifyLicense(myService);
              }
            }
          } else {
            if (isNewLicensedUser) {
              // okay, we will check it anyway.
              AppLog.debug(LicenseManager.getLogTag(), "new lic purchase user");
              new ValidateLicTask(activity, myService).execute();
            } else {
              AppLog.debug(LicenseManager.getLogTag(), "no-lic user");
            }
          }
        }
      } catch (Throwable t) {
        // Any throwable, including from prefs or the binder, is logged so the callback itself
        // never throws.
        AppLog.exception(LicenseManager.getLogTag(), t);
      }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
      // Logs only; the state decided in onServiceConnected is kept.
      AppLog.debug(LicenseManager.getLogTag(), "ServiceDisconnected");
    }

  }
}
