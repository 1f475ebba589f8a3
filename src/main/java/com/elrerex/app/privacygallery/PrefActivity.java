/*
 * Builds the settings screen from the preferences XML and wires each entry to an action. The
 * actions are PIN or pattern setup, the PIN backup prompt, the store page, English locale, fake
 * mode, the calculator password dialog, disk cache clearing and lock type choice. The injected
 * AppPrefs object supplies theme, locale and lock values, and it is written when the locale or
 * lock type changes. Results of lock screens started here come back through onActivityResult to
 * LockResultHandler. Operation events from elsewhere open and close the wait and progress dialogs.
 */
package com.elrerex.app.privacygallery;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.elrerex.app.privacygallery.lock.FingerprintUtil;
import com.elrerex.app.privacygallery.lock.LockResultHandler;
import com.elrerex.app.privacygallery.lock.NumLockActivity;
import com.elrerex.app.privacygallery.lock.PatternInputActivity;
import com.elrerex.app.privacygallery.lock.PatternUtil;
import com.elrerex.app.privacygallery.settings.GooglePlusOneButtonPreference;
import app.calculator.CalculatorPasswordHelper;
import app.dialog.TimeLocker;
import com.elrerex.app.util.CacheManager;
import com.elrerex.app.util.ImageCache;
import app.dialog.SystemUtil;
import com.elrerex.app.util.ThumbCache;
import app.log.AppLog;
import com.elrerex.tool.util.UiUtils;
import app.core.AppPrefs;
import app.core.Caption;
import app.core.Label;
import app.core.OpEndEvent;
import app.ui.UiUtil;
import toast.AlertUtil;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity
public class PrefActivity extends PGPreferenceActivity {

    /**
     * Log tag passed to every AppLog call in this class.
     */
    protected String tag = "PreferenceActivity";

    @Pref
    AppPrefs prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale is applied before any preference or title text is loaded, so those strings
        // resolve in the chosen language; the English locale handler calls recreate() so this line
        // runs again.
        SystemUtil.setEnglishLocale(this, prefs.getUseEnglishLocale().get());

        // setup action bar
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(true);
        getActionBar().setTitle(R.string.settings);
        getActionBar().setDisplayShowTitleEnabled(true);

        // The theme color value gets a '#' prefix here, so Color.parseColor reads it as hex; it
        // must therefore be six or eight hex digits or parseColor throws.
        UiUtils.tintSystemBars(this, null,
                Color.parseColor("#" + UiUtil.getThemeColor(prefs.getThemeColor().get())), null);

        getActionBar().setDisplayShowTitleEnabled(true);

        // This must run before addPreferencesFromResource, so the preferences inflated next read
        // and save their values in the file named Prefs rather than the default shared
        // preferences.
        getPreferenceManager().setSharedPreferencesName("Prefs");
        addPreferencesFromResource(R.xml.preferences);

        // Get the custom preference
        Preference customPref = findPreference("setLockPattern");
        // Every key looked up in this method must exist in R.xml.preferences; findPreference would
        // return null and the listener call would throw.
        customPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                NumLockActivity.startSetNewPattern(PrefActivity.this);
                return true;
            }
        });

        Preference backupPwdPref = findPreference("backup_pattern");
        backupPwdPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                // The saved PIN is read at click time, so a PIN set after this screen opened is
                // the one offered for backup.
                NumLockActivity.showBackupDialog(PrefActivity.this, prefs.getSavedNumLock().get());
                return true;
            }
        });

        findPreference("rateIt").setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        String appPackage = PrefActivity.this.getPackageName();
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + appPackage)));
                        return true;
                    }
                }
        );

        final CheckBoxPreference engLocalPref = (CheckBoxPreference) findPreference("useEnglishLocale");
        engLocalPref
                .setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference,
                                                      Object newValue) {
                        // The new value is written to AppPrefs before recreate(), because onCreate
                        // reads the locale from there; returning true also lets the checkbox save
                        // its own state.
                        prefs.getUseEnglishLocale().put((Boolean) newValue);
                        recreate();

                        return true;
                    }
                });

        // Only switching fake mode on starts a setup screen: lock type 1 uses the
        // PatternInputActivity fake pattern flow, and any other value uses the PatternUtil
        // creation flow. Switching it off only saves false.
        findPreference("fakeModeEnabled").setOnPreferenceChangeListener((preference, newValue) -> {
            if ((Boolean) newValue) {
                if (prefs.getLockType().get() == 1) {
                    PatternInputActivity.startSetFakePattern(this);
                } else {
                    PatternUtil.startCreatePattern(this);
                }
            }
            return true;
        });

        findPreference("fake_app").setOnPreferenceClickListener(preference -> {
            CalculatorPasswordHelper.INSTANCE.showPasswordDialog(this);
            return true;
        });

        Preference cacheClean = findPreference("clean_disc_cache");
        cacheClean
                .setOnPreferenceClickListener(new OnPreferenceClickListener() {
                    public boolean onPreferenceClick(Preference preference) {
                        // cleanDiskCache is @Background, so the clearing runs off the main thread
                        // and this click returns at once.
                        cleanDiskCache();
                        return true;
                    }
                });

        Preference titleButton = findPreference("select_lock");
        titleButton.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                View selectLockView = createSelectLockView();
                // The options act directly when tapped and none of them dismisses the dialog; only
                // Cancel or a cancel gesture closes it.
                AlertDialog.Builder builder = new AlertDialog.Builder(PrefActivity.this);
                builder.setCancelable(true);
                builder.setTitle(getString(R.string.settings_lock));
                builder.setView(selectLockView);
                builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();

                return true;
            }
        });

        ListPreference lp = (ListPreference) findPreference("thumbLengthOpt");
        // The list's default becomes the option currently stored in AppPrefs.
        lp.setDefaultValue(prefs.getThumbLengthOpt().get());

        String[] entries = new String[]{getString(R.string.small), getString(R.string.medium), getString(R.string.big)};
        lp.setEntries(entries);

        // Labels and values pair by index: small is stored as "0", medium as "1", big as "2".
        String[] entriesValues = new String[]{"0", "1", "2"};
        lp.setEntryValues(entriesValues);

        UiUtils.setupWindow(this);
        applyColor((ViewGroup) findViewById(android.R.id.content), prefs.getThemeColor().get());
    }

    /**
     * The fingerprint option is shown only when FingerprintUtil reports it ready. Choosing it
     * writes lock type 2 at once and shows a toast. The pattern and PIN options only start their
     * setup screens and write no lock type here.
     */
    protected View createSelectLockView() {
        LayoutInflater inflater = getLayoutInflater();
        // Inflated with a null parent because the view is handed to AlertDialog.Builder.setView,
        // which attaches it.
        View contentView = inflater.inflate(R.layout.dialog_select_lock, null);
        final View patternChoice = contentView.findViewById(R.id.v_pattern);
        final View pinChoice = contentView.findViewById(R.id.v_num);
        final View fingerprintChoice = contentView.findViewById(R.id.v_fingerprint);
        fingerprintChoice.setVisibility(FingerprintUtil.isFingerprintReady(this) ? View.VISIBLE : View.GONE);
        fingerprintChoice.setOnClickListener(view -> {
            prefs.getLockType().put(2);
            showToast(getString(R.string.fingerprint_lock) + " - " + getString(R.string.done));
        });

        patternChoice.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                PatternUtil.startResetPattern(PrefActivity.this);
            }
        });

        pinChoice.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                NumLockActivity.startSetNewPattern(PrefActivity.this);
            }
        });

        return contentView;
    }

    @Background
    void cleanDiskCache() {
        ImageCache.clear(this);
        CacheManager.clear(this);
        ThumbCache.clear(this);

        AppLog.info(tag, "cleaned all disk caches.");
        showToast(getString(R.string.clean_cache) + " - " + getString(R.string.done));
    }

    @UiThread
    void showToast(String msg) {
        AlertUtil.info(this, msg).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow, enabled in onCreate, simply finishes this screen rather than navigating
        // to a parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public static void launch(Context fromAct) {
        // The same TimeLocker call comes before each activity start in NumLockActivity's static
        // starters too. The generated PrefActivity_ is started because the injection happens only
        // there.
        TimeLocker.prepareLeaveWithoutLock(fromAct);
        Intent intent = new Intent(fromAct, PrefActivity_.class);
        fromAct.startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The button preference is refreshed on every resume, not only once when the screen is
        // built.
        GooglePlusOneButtonPreference pref = (GooglePlusOneButtonPreference) findPreference("google_plus_button");
        pref.refresh();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Lock screens started from this screen return here, and LockResultHandler examines the
        // request and result codes. When it calls onVerified, the PIN verification screen starts
        // with the saved PIN.
        LockResultHandler.handleResult(this, requestCode, resultCode, data, new LockResultHandler.OnVerifiedListener() {

            @Override
            public void onVerified() {
                NumLockActivity.startVerify(PrefActivity.this, prefs.getSavedNumLock().get());
            }
        });
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Handles Label events on the main thread by showing the wait dialog.
     */
    public void onEventMainThread(Label event) {
        AppLog.info(tag, "onEventMainThread OpStartEvent");
        showWaitDialog();
    }

    public void onEventMainThread(Caption event) {
        AppLog.info(tag, "onEventMainThread OpWorkingEvent " + event.text);

        // For a Caption whose text is a.jpg, the message is the unhide string, a space, then
        // "a.jpg" in quotes.
        showProgressDialog(getString(R.string.unhide) + " \"" + event.text + "\"");
    }

    /**
     * Closes the progress dialog opened by the Caption handler.
     */
    public void onEventMainThread(OpEndEvent event) {
        AppLog.info(tag, "onEventMainThread OpEndEvent");

        dismissProgressDialog();
    }

}
