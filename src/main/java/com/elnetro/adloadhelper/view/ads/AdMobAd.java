/*
 * Wraps an AdMob banner AdView for one config and tracks its load state: 0 new or released, 3
 * request started, 1 loaded, 2 failed. The constructor builds the view and its SDK listener only
 * when the AdMob id is non-empty. markShown then requests a load if AdManager's allowedId is empty
 * or equals currentId. SDK callbacks update state and lastLoaded and forward to the
 * AdLoadListener; release destroys the view and resets state to 0.
 */
package com.elnetro.adloadhelper.view.ads;

import android.content.Context;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.elnetro.adloadhelper.AdManager;
import com.elnetro.adloadhelper.config.AdConfig;
import com.elnetro.adloadhelper.view.AdLoadListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.Calendar;

public class AdMobAd extends AdBase {

    public AdView adView;
    public int state = 0;
    public int retryCount = 0;
    public int pendingCount = 0;

    public AdMobAd(Context context, AdConfig adConfig, AdLoadListener listener) {
        super(context, adConfig, listener);
        setup();
    }

    private void setup() {
        createAdView();
    }

    private void createAdView() {
        // A null or empty id leaves adView null, so showAd skips this ad and requestLoad sends
        // nothing.
        if (config.getAdMobInfo().getId() != null && !"".equals(config.getAdMobInfo().getId())) {
            adView = new AdView(context);
            adView.setAdUnitId(config.getAdMobInfo().getId());

            RelativeLayout.LayoutParams params =
                    new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
            // These rules take effect because AdSlotView places the view in a RelativeLayout: full
            // width, at the bottom, centered horizontally.
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            adView.setLayoutParams(params);

            adView.setAdSize(AdSize.BANNER);
            AdListener adMobAdListener = new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    if (listener != null) {
                        listener.onAdInteracted(AdMobAd.this);
                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    // State 2 is neither loaded nor loading, so tryShowCachedAd ignores this ad
                    // and the slot may request again.
                    state = 2;
                    if (listener != null) {
                        listener.onAdFailed(AdMobAd.this);
                    }
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // State and lastLoaded are set before the listener runs, so the showAd it
                    // triggers and later isExpired checks see the fresh load time.
                    state = 1;
                    Calendar calendar = Calendar.getInstance();
                    lastLoaded = calendar.getTimeInMillis();
                    if (listener != null) {
                        listener.onAdLoaded(AdMobAd.this);
                    }
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    if (listener != null) {
                        // Both opening and closing the ad are reported as an interaction.
                        listener.onAdInteracted(AdMobAd.this);
                    }
                }
            };
            adView.setAdListener(adMobAdListener);
        }
    }

    private void loadIfAllowed() {
        // An empty allowedId means no restriction; otherwise only a currentId equal to allowedId
        // lets the request go out.
        if (TextUtils.isEmpty(AdManager.getInstance().allowedId) || AdManager.getInstance().currentId.equals(AdManager.getInstance().allowedId)) {
            requestLoad();
        }
        return;
    }

    private void requestLoad() {
        if (!TextUtils.isEmpty(config.getAdMobInfo().getId())) {
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            // The id check guarantees adView was created, since both depend on the same non-empty
            // id. State 3 is set only once a request starts.
            state = 3;
            adView.loadAd(adRequest);
        }
    }

    private void destroyAdView() {
        if (!TextUtils.isEmpty(config.getAdMobInfo().getId()) && adView != null) {
            adView.destroy();
            adView = null;
        }
    }

    @Override
    public void markShown() {
        super.markShown();
        // A load that is not allowed, or an ad without an id, leaves the state as it is, so the
        // slot requests again later.
        loadIfAllowed();
    }

    @Override
    public void release() {
        destroyAdView();
        // State 0 makes a released ad still left in a map count as neither loaded nor loading.
        state = 0;
        super.release();
    }


}
