/*
 * Wraps a Facebook banner AdView of 50 dp height for one config, using the same state values as
 * AdMobAd: 0 new or released, 3 loading, 1 loaded, 2 failed. The view is built only for a
 * non-empty Facebook id; markShown requests a load under AdManager's allowedId and currentId gate.
 * Clicks count as interactions and impression logging is ignored.
 */
package com.elnetro.adloadhelper.view.ads;

import android.content.Context;
import android.text.TextUtils;

import com.elnetro.adloadhelper.AdManager;
import com.elnetro.adloadhelper.config.AdConfig;
import com.elnetro.adloadhelper.view.AdLoadListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.util.Calendar;

/**
 * 增加状态更新和数据回调
 */
public class FacebookAd extends AdBase {

    public AdView adView;
    public int state = 0;

    public FacebookAd(Context context, AdConfig adConfig, AdLoadListener listener) {
        super(context, adConfig, listener);
        setup();
    }

    private void setup() {
        createAdView();
    }

    private void createAdView() {
        if (config.getFacebookInfo().getId() != null && !"".equals(config.getFacebookInfo().getId())) {
            // The placement id and size are given to the constructor; a null or empty id leaves
            // adView null.
            adView = new AdView(context, config.getFacebookInfo().getId(), AdSize.BANNER_HEIGHT_50);
            com.facebook.ads.AdListener adListener = new com.facebook.ads.AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    state = 2;
                    if (listener != null) {
                        listener.onAdFailed(FacebookAd.this);
                    }
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // lastLoaded is recorded before state 1 and the listener call, so a display
                    // triggered by the callback sees a fresh ad.
                    Calendar calendar = Calendar.getInstance();
                    lastLoaded = calendar.getTimeInMillis();
                    state = 1;
                    if (listener != null) {
                        listener.onAdLoaded(FacebookAd.this);
                    }
                }

                @Override
                public void onAdClicked(Ad ad) {
                    if (listener != null) {
                        listener.onAdInteracted(FacebookAd.this);
                    }
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }
            };
            adView.setAdListener(adListener);
        }
    }

    private void loadIfAllowed() {
        // An empty allowedId means no restriction.
        if (TextUtils.isEmpty(AdManager.getInstance().allowedId) || AdManager.getInstance().currentId.equals(AdManager.getInstance().allowedId)) {
            requestLoad();
        }
        return;
    }

    private void requestLoad() {
        if (!TextUtils.isEmpty(config.getFacebookInfo().getId())) {
            // State 3 is set only once a request starts.
            state = 3;
            // The Facebook view loads directly, with no request object.
            adView.loadAd();
        }
    }

    private void destroyAdView() {
        if (!TextUtils.isEmpty(config.getFacebookInfo().getId()) && adView != null) {
            adView.destroy();
            adView = null;
        }
    }

    @Override
    public void markShown() {
        super.markShown();
        // A blocked load, or an ad without an id, leaves the state as it is.
        loadIfAllowed();
    }

    @Override
    public void release() {
        destroyAdView();
        // Resetting to 0 keeps a released ad from being treated as loaded or loading.
        state = 0;
        super.release();
    }


}
