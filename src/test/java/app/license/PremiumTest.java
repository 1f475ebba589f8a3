/*
 * Opens LicenseActivity_ under Robolectric, with owned purchases set through PlayBillingStandIn,
 * and checks the premium screen. Without a purchase, the buy button opens a plan dialog, and a
 * failed yearly purchase leaves no licence and ads still on. With an owned sku_premium purchase,
 * the licence card shows and buying is disabled. The licence-key service bound from
 * LicenseAppStandIn clears a stored licence both on connection and when asked to verify.
 */
package app.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.IBinder;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.PlayBillingStandIn;
import com.android.billingclient.api.Purchase;
import com.elrerex.app.privacygallery.LicenseActivity_;
import com.elrerex.app.privacygallery.R;
import com.elrerex.app.privacygallery.license.LicenseAppStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import app.core.AppPrefs;
import app.ui.AdUtil;

@RunWith(RobolectricTestRunner.class)
public class PremiumTest {

    @After
    public void clearStore() {
        // Owned purchases are set through a static call, so each test resets them to empty and
        // they cannot carry into the next test.
        PlayBillingStandIn.setOwnedPurchases(Collections.emptyList());
    }

    private static LicenseActivity_ openPremium() {
        LicenseActivity_ act = Robolectric.buildActivity(LicenseActivity_.class).setup().get();
        // Idling the main looper lets work the activity queued during start-up run before the
        // views are checked.
        ShadowLooper.idleMainLooper();
        return act;
    }

    @Test
    public void premiumShowsPlansAndBuyingLeavesTheGatesShut() {
        LicenseActivity_ act = openPremium();
        View buy = act.findViewById(R.id.v_buy_btn);
        assertTrue("unpaid: the buy button is enabled", buy.isEnabled());
        // With nothing owned, the licence card stays gone.
        assertEquals(View.GONE, act.findViewById(R.id.v_license_card).getVisibility());

        buy.performClick();
        ShadowLooper.idleMainLooper();
        Dialog plans = ShadowDialog.getLatestDialog();
        assertEquals("$1.99", ((TextView) plans.findViewById(R.id.v_sub_monthly)).getText().toString());
        assertEquals("$9.99", ((TextView) plans.findViewById(R.id.v_sub_yearly)).getText().toString());

        // Choosing the yearly plan starts a purchase that is answered with an error toast; the
        // licence and ad checks confirm nothing was granted.
        plans.findViewById(R.id.v_yearly).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("ERROR CODE: 6"));
        assertFalse(LicenseManager.hasLicense(act));
        assertTrue("ads stay on", AdUtil.isAdEligible(act));
    }

    @Test
    public void aPurchaseInTheStoreShowsTheLicenceCard() throws Exception {
        // One acknowledged sku_premium purchase with purchaseState 0 is placed in the store before
        // the activity opens, so its first query finds it.
        PlayBillingStandIn.setOwnedPurchases(Collections.singletonList(new Purchase(
                "{\"productId\":\"sku_premium\",\"purchaseState\":0,\"purchaseTime\":1700000000000,"
                        + "\"purchaseToken\":\"tok\",\"acknowledged\":true}", "sig")));
        LicenseActivity_ act = openPremium();
        assertEquals(View.VISIBLE, act.findViewById(R.id.v_license_card).getVisibility());
        assertFalse(act.findViewById(R.id.v_buy_btn).isEnabled());
    }

    @Test
    public void theLicenceKeyAppRefuses() throws Exception {
        LicenseActivity_ act = openPremium();
        AppPrefs prefs = new AppPrefs(RuntimeEnvironment.getApplication());
        // The licensed flag is set first so that clearing it can be observed.
        prefs.getLicensed().put(true);
        // onBind(null) gives the one binder that both the service connection and the stub below
        // talk to.
        IBinder licenceApp = new LicenseAppStandIn().onBind(null);
        // not installed from Play: a stored licence is revoked
        new LicenseManager.LicenseServiceConnection(act).onServiceConnected(null, licenceApp);
        assertFalse(prefs.getLicensed().get());
        // and the app's answer to a challenge is a refusal
        prefs.getLicensed().put(true);
        LicenseManager.getInstance(act).verifyLicense(LicenseProtocol.LicenseCheckStub.asInterface(licenceApp));
        // verifyLicense completes off the calling thread, so the flag is polled every 10 ms for up
        // to 2 s.
        for (int i = 0; i < 200 && prefs.getLicensed().get(); i++) {
            Thread.sleep(10);
        }
        assertFalse(prefs.getLicensed().get());
        assertFalse(LicenseManager.hasLicense(act));
    }
}
