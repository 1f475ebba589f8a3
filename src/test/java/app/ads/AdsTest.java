/*
 * Robolectric tests of the ad helpers on a bare AppCompatActivity. They cover an interstitial that
 * is shown, dismissed, preloaded and shown again, the consent request, and the banner added to and
 * removed from its wrapper. Each test idles the main looper after calls whose results arrive as
 * posted callbacks, then asserts.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import androidx.appcompat.app.AppCompatActivity;

import android.widget.LinearLayout;

import com.elrerex.app.privacygallery.Cons;
import com.elrerex.app.privacygallery.R;

import app.ui.AdUtil;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Test
    public void aDismissedAdIsReplacedByAFreshOne() {
        AppCompatActivity act = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ShadowLooper.idleMainLooper(); // the ads SDK finishes initializing
        InterstitialAdBean ads = InterstitialAdBean.create(act);
        ShadowLooper.idleMainLooper();

        ads.show("hide_file");
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first.isShowing());
        // Showing under a name is expected to log an analytics event named Cons.intAdPrefix
        // followed by that name.
        assertTrue(FirebaseAnalytics.getInstance(act).getLoggedEvents().contains(Cons.intAdPrefix + "hide_file"));
        first.dismiss();
        ShadowLooper.idleMainLooper();

        // After the dismissal, a preload must yield a new dialog rather than the old one, which
        // assertNotSame checks.
        ads.preload();
        ShadowLooper.idleMainLooper();
        ads.show("unhide_file");
        Dialog second = ShadowDialog.getLatestDialog();
        assertNotSame(first, second);
        assertTrue(second.isShowing());
    }

    @Test
    public void consentIsAskedAndNotRequiredOutsideTheEea() {
        AppCompatActivity act = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Starts as a marker string, so the null check below proves the callback ran and reported
        // no error.
        final Object[] result = {"not called"};
        ConsentManager.getInstance(act).requestConsentInfo(act, error -> result[0] = error);
        ShadowLooper.idleMainLooper();
        assertEquals(null, result[0]);
        assertEquals(false, ConsentManager.getInstance(act).isPrivacyOptionsRequired());
    }

    @Test
    public void theBannerIsReusedAndDestroyed() {
        AppCompatActivity act = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        LinearLayout wrapper = new LinearLayout(act);
        // The wrapper carries the id that the banner helper is expected to fill.
        wrapper.setId(R.id.adview_wrapper);
        act.setContentView(wrapper);
        AdUtil.showBannerAd(act);
        // The second call must still leave one child, so the banner is reused, not added twice.
        AdUtil.showBannerAd(act);
        ShadowLooper.idleMainLooper();
        assertEquals(1, wrapper.getChildCount());
        // Destroying the ad view is expected to remove it from the wrapper as well.
        AdUtil.destroyAdView(act);
        assertEquals(0, wrapper.getChildCount());
    }
}
