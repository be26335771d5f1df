/*
 * Robolectric tests of the ad library's slots. One builds the gallery and compares its slot's
 * banner and settings with the bundled ad_config.json; the other drives AdManager's caches through
 * fresh, expired, failed, AdMob-less and held-back placements. setUp resets the AdManager
 * singleton before each test, and the helpers add a slot to an activity's content and settle the
 * looper and task pool, read back the shown banner, or fetch the cached ad objects by placement.
 */
package draredor.lasque.org.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.elnetro.adloadhelper.AdManager;
import com.elnetro.adloadhelper.config.AdConfig;
import com.elnetro.adloadhelper.view.AdHolderLayout;
import com.elnetro.adloadhelper.view.AdSlotView;
import com.elnetro.adloadhelper.view.ads.AdMobAd;
import com.elnetro.adloadhelper.view.ads.FacebookAd;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;

/** Ad slots: a screen's slot shows the banner of its config; cached, expired, failed and held-back ads. */
@RunWith(RobolectricTestRunner.class)
public class AdSlotJobTest {

    private AdManager ads;

    @Before
    public void setUp() {
        // Reset before each test, since both tests use AdManager's static configMap and the ads it
        // caches per placement.
        AdManager.getInstance().destroy();
        ads = AdManager.getInstance();
    }

    /** The gallery's onResume puts a slot in its ad container, and the slot shows the configured banner. */
    @Test
    public void screenShowsTheConfiguredBanner() throws Exception {
        AppTestSupport.registerMedia();
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        AppTestSupport.settle();
        ViewGroup container = (ViewGroup) gallery.findViewById(R.id.ad_container);
        AdSlotView slot = (AdSlotView) container.getChildAt(0);
        JSONObject config;
        try (InputStream in = gallery.getAssets().open("ad_config.json")) {
            // The expected values come from the asset itself, so the check follows edits to
            // ad_config.json instead of fixed numbers.
            config = new JSONObject(new String(in.readAllBytes(), "UTF-8")).getJSONObject("YOUR_AD_VIEW_PLACEMENT_ID");
        }
        AdConfig slotConfig = AdManager.configMap.get("YOUR_AD_VIEW_PLACEMENT_ID");
        assertEquals(config.getString("admob"), slotConfig.getAdMobInfo().getId());
        assertEquals(config.getLong("cacheDuration"), slotConfig.getCacheDuration());
        View banner = banner(slot);
        // Either network's view may be the one shown, so the banner only has to be one of the two
        // cached for this placement, and it must be laid out and visible.
        assertTrue(banner == adMob("YOUR_AD_VIEW_PLACEMENT_ID").adView || banner == facebook("YOUR_AD_VIEW_PLACEMENT_ID").adView);
        assertTrue(banner.isShown() && banner.getWidth() > 0 && banner.getHeight() > 0);
        AppTestSupport.screenshot(gallery, "gallery-ad-slot");
    }

    /** Cached and fresh: shown again without a request; expired (old banners released), failed or without an AdMob id: requested again; held back while allowedId differs, loaded once it matches. */
    @Test
    public void cachedExpiredFailedAndHeldBackAds() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With the 5 ms sleeps below, 60000 keeps 'fresh' valid for the whole test while 0 lets
        // 'stale' and 'fbonly' expire; 'fbonly' has an empty AdMob id.
        AdManager.configMap.put("fresh", new AdConfig(60000, "admob-fresh", "fb-fresh"));
        AdManager.configMap.put("stale", new AdConfig(0, "admob-stale", "fb-stale"));
        AdManager.configMap.put("fbonly", new AdConfig(0, "", "fb-only"));

        assertTrue(banner(show(activity, "fresh")) != null);
        AdMobAd cachedAdMob = adMob("fresh");
        FacebookAd cachedFacebook = facebook("fresh");
        // A second slot on a fresh placement must show a banner without settling, and the maps
        // must still hold the very same ad objects.
        AdSlotView again = new AdSlotView(activity, new AdHolderLayout(activity), "fresh", null);
        ((FrameLayout) activity.findViewById(android.R.id.content)).addView(again);
        View cached = banner(again); // at once, from the cache
        assertTrue(cached == cachedAdMob.adView || cached == cachedFacebook.adView);
        assertSame(cachedAdMob, adMob("fresh"));
        assertSame(cachedFacebook, facebook("fresh"));

        show(activity, "stale");
        AdMobAd expired = adMob("stale");
        FacebookAd expiredFacebook = facebook("stale");
        // The sleep lets the zero duration pass, so the next show must create a new AdMob ad, null
        // the old ads' views and leave the new one at state 1.
        Thread.sleep(5);
        assertTrue(banner(show(activity, "stale")) != null);
        assertNotSame(expired, adMob("stale"));
        assertNull(expired.adView);
        assertNull(expiredFacebook.adView);
        assertEquals(1, adMob("stale").state);

        cachedAdMob.state = 2; // as the ad services report a failure
        cachedFacebook.state = 2;
        // With both cached ads in state 2, 'fresh' is requested again despite its 60000 duration,
        // so new instances replace them.
        assertTrue(banner(show(activity, "fresh")) != null);
        assertNotSame(cachedAdMob, adMob("fresh"));
        assertNotSame(cachedFacebook, facebook("fresh"));
        // Shown once, allowed to expire and shown again, the placement with no AdMob id must still
        // end with a banner.
        show(activity, "fbonly");
        Thread.sleep(5);
        assertTrue(banner(show(activity, "fbonly")) != null);

        // While allowedId differs from the id given to init, the slot stays empty and the AdMob ad
        // stays at state 0; init with the matching id lets the same placement load.
        ads.release();
        ads.allowedId = "other";
        ads.init(activity, "fresh");
        assertNull(banner(show(activity, "fresh")));
        assertEquals(0, adMob("fresh").state);
        ads.init(activity, "other");
        assertTrue(banner(show(activity, "fresh")) != null);
    }

    private static AdSlotView show(Activity activity, String posId) {
        AdSlotView slot = new AdSlotView(activity, new AdHolderLayout(activity), posId, null);
        ((FrameLayout) activity.findViewById(android.R.id.content)).addView(slot);
        AppTestSupport.settle();
        return slot;
    }

    /** The banner the slot shows, or null while it shows nothing or only its loading view. */
    private static View banner(AdSlotView slot) {
        // The last child is what the slot shows now; a child containing the library's progress bar
        // counts as loading, otherwise its first child is the banner.
        View shown = slot.getChildAt(slot.getChildCount() - 1);
        return shown == null || shown.findViewById(com.elnetro.adloadhelper.R.id.progressbar) != null ? null : ((ViewGroup) shown).getChildAt(0);
    }

    private AdMobAd adMob(String posId) {
        return (AdMobAd) ads.adMobAds.get(posId);
    }

    private FacebookAd facebook(String posId) {
        return (FacebookAd) ads.facebookAds.get(posId);
    }
}
