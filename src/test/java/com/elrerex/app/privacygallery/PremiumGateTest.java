/*
 * Tests the folder list's folder-style picker against the licence held in the billing class. setUp
 * clears the shared singletons and registers a media content provider and the app's uid, so the
 * folder list can start. pickStyle2 opens the list logged in and clicks the style-2 choice.
 * Without purchases the choice is refused with an upgrade message; with an owned monthly purchase
 * a licence is found and style 2 is stored. clearStore empties the owned purchases after every
 * test.
 */
package com.elrerex.app.privacygallery;

import static org.junit.Assert.assertEquals;
import de.greenrobot.event.EventBus;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.android.billingclient.api.PlayBillingStandIn;
import com.android.billingclient.api.Purchase;
import com.elrerex.app.privacygallery.hide.HM;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

import app.core.AppPrefs;
import app.license.LicenseManager;
import stubs.media.MediaStoreProvider;

/** The folder list's premium gate (folder style 2) with the Play billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PremiumGateTest {

    @Before
    public void setUp() {
        // EventBus.getDefault() outlives a test, and its main-thread poster can stay stuck on a message the looper reset dropped
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        // HM keeps a static instance; clearing it stops state from an earlier test leaking in.
        ReflectionHelpers.setStaticField(HM.class, "instance", null);
        // An external storage dir and a provider under the "media" authority give the folder
        // list's media queries something to answer them.
        ShadowEnvironment.addExternalDir("emulated");
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        Application app = RuntimeEnvironment.getApplication();
        // Maps the app's uid to its package name, so lookups of the calling package by uid
        // resolve.
        shadowOf(app.getPackageManager()).setPackagesForUid(app.getApplicationInfo().uid, app.getPackageName());
    }

    @After
    public void clearStore() {
        // Owned purchases are static and outlive a test, so each test starts from none.
        PlayBillingStandIn.setOwnedPurchases(Collections.emptyList());
    }

    /** Starts the launcher logged in (through the calculator's password) and picks folder style 2. */
    private static AppPrefs pickStyle2() {
        AppPrefs prefs = new AppPrefs(RuntimeEnvironment.getApplication());
        // The stored password and the calPassword extra must match for the list to open past the
        // calculator.
        prefs.getCalculatorPassword().put("77");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FolderListActivity_.class).putExtra("calPassword", "77");
        FolderListActivity_ fla = Robolectric.buildActivity(FolderListActivity_.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        fla.menuStyle();
        // The latest dialog is the style picker that menuStyle opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.v_style_wrapper_2).performClick();
        ShadowLooper.idleMainLooper();
        return prefs;
    }

    @Test
    public void unpaidFolderStyle2OffersTheUpgrade() {
        AppPrefs prefs = pickStyle2();
        // Any value other than 2 means the choice was refused.
        assertTrue(prefs.getFolderViewType().get() != 2);
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.md_styled_dialog_description);
        // The dialog now showing carries the paid-version text.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.only_for_paid_version), message.getText().toString());
    }

    @Test
    public void aPurchaseOpensFolderStyle2() throws Exception {
        // A purchased (state 0), acknowledged monthly licence with a fixed token and signature.
        PlayBillingStandIn.setOwnedPurchases(Collections.singletonList(new Purchase(
                "{\"productId\":\"sku_license_monthly\",\"purchaseState\":0,\"purchaseTime\":1700000000000,"
                        + "\"purchaseToken\":\"tok\",\"acknowledged\":true}", "sig")));
        AppPrefs prefs = pickStyle2();
        assertTrue(LicenseManager.hasLicense(RuntimeEnvironment.getApplication()));
        assertEquals(2, (int) prefs.getFolderViewType().get());
    }
}
