/*
 * Shows the ad for one position, keyed by posId, using AdManager's per-position Facebook and AdMob
 * maps as a cache shared by every slot view. requestAd first calls tryShowCachedAd, which displays
 * a loaded, unexpired ad or treats one still loading as present. Only when it returns false does
 * loadAllAds add a loading view and start both sources. Each source's load callback stores the ad
 * that loaded under posId, releasing a different one found there, and showAd swaps that ad's view
 * in for all current children.
 */
package com.elnetro.adloadhelper.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.elnetro.adloadhelper.AdManager;
import com.elnetro.adloadhelper.BaseAdView;
import com.elnetro.adloadhelper.R;
import com.elnetro.adloadhelper.config.AdConfig;
import com.elnetro.adloadhelper.view.ads.AdBase;
import com.elnetro.adloadhelper.view.ads.AdMobAd;
import com.elnetro.adloadhelper.view.ads.FacebookAd;

/**
 * 每一个广告点对应一个这个View
 */

public class AdSlotView extends BaseAdView {
    private View loadingView;

    private ProgressBar progressBar;
    private ImageView failIcon;
    private static int maxLoadCount = 3;

    public AdSlotView(Context context, AdHolderLayout adHolderLayout, String posId, AdLoadListener loadListener) {
        super(context, adHolderLayout, posId, loadListener);
    }

    //// 将View居中添加
    private void addCenteredView(View view) {
        // The ad view goes inside a RelativeLayout so that RelativeLayout rules set on it, such as
        // AdMob's bottom alignment and horizontal centering, apply within a wrapper that fills
        // this layout.
        RelativeLayout centeredView = new RelativeLayout(getContext());
        centeredView.addView(view);
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        addView(centeredView, params);
    }

    //// 显示广告
    private void showAd(AdBase adBase) {
        if (adBase != null) {
            // adView stays null for any other AdBase type, or for an ad whose view was never
            // created or has been destroyed; in that case the current children are left untouched.
            ViewGroup adView = null;
            if (adBase instanceof FacebookAd) {
                adView = ((FacebookAd)adBase).adView;
            } else if (adBase instanceof AdMobAd) {
                adView = ((AdMobAd)adBase).adView;
            }
            if (adView != null) {
                // 清空掉所有的子View开始add
                removeAllViews();
                // A cached ad shown again may still sit inside an earlier wrapper, and addView
                // throws IllegalStateException for a child that already has a parent, so it is
                // detached first.
                detachFromParent(adView);
                addCenteredView(adView);
            }
        }
    }

    //// View从parent中去掉
    private void detachFromParent(View view) {
        if(view != null) {
            ViewGroup prevParent = (ViewGroup)view.getParent();
            if(prevParent != null){
                prevParent.removeView(view);
            }
        }
    }

    /**
     * 加载 AdMob
     */
    private void loadAdMob() {
        AdConfig adConfig = AdManager.configMap.get(posId);
        AdMobAd ad = new AdMobAd(context, adConfig, new AdLoadListener(){
            @Override
            public void onAdLoaded(AdBase ad) {
                // If the map holds a different ad for this position, that one is released and
                // replaced, so the map ends up holding the ad that just loaded before it is shown.
                AdMobAd admobAd = null;
                if (AdManager.getInstance().adMobAds.containsKey(posId)) {
                    admobAd = (AdMobAd) AdManager.getInstance().adMobAds.get(posId);
                    if (ad != admobAd) {
                        admobAd.release();
                        AdManager.getInstance().adMobAds.remove(posId);
                        AdManager.getInstance().adMobAds.put(posId, ad);
                    }
                } else {
                    AdManager.getInstance().adMobAds.put(posId, ad);
                }
                showAd(ad);
            }

            @Override
            public void onAdInteracted(AdBase ad) {
            }

            @Override
            public void onAdFailed(AdBase ad) {
            }
        });

        // Registering before markShown matters: markShown starts the load and sets state 3, so
        // tryShowCachedAd sees the ad as loading and does not request again.
        if (ad != null) {
            // Any earlier AdMob ad for this position is released, which destroys its view and
            // resets its state to 0, before the new one takes its place.
            if (AdManager.getInstance().adMobAds.containsKey(posId)) {
                AdManager.getInstance().adMobAds.get(posId).release();
                AdManager.getInstance().adMobAds.remove(posId);
            }
            AdManager.getInstance().adMobAds.put(posId, ad);
            ad.markShown();
        }
    }

    /**
     * 加载 FaceBook广告
     */
    private void loadFacebook() {
        // Same flow as loadAdMob, applied to the Facebook map.
        AdConfig adConfig = AdManager.configMap.get(posId);
        FacebookAd ad = new FacebookAd(context, adConfig, new AdLoadListener(){
            @Override
            public void onAdLoaded(AdBase ad) {
                // 广告加载成功
                FacebookAd fbAd = null;
                if (AdManager.getInstance().facebookAds.containsKey(posId)) {
                    fbAd = (FacebookAd) AdManager.getInstance().facebookAds.get(posId);
                    if (ad != fbAd) {
                        fbAd.release();
                        AdManager.getInstance().facebookAds.remove(posId);
                        AdManager.getInstance().facebookAds.put(posId, ad);
                    }
                } else {
                    AdManager.getInstance().facebookAds.put(posId, ad);
                }
                showAd(ad);
            }

            @Override
            public void onAdInteracted(AdBase ad) {
            }

            @Override
            public void onAdFailed(AdBase ad) {
            }
        });
        if (ad != null) {
            if (AdManager.getInstance().facebookAds.containsKey(posId)) {
                AdManager.getInstance().facebookAds.get(posId).release();
                AdManager.getInstance().facebookAds.remove(posId);
            }
            AdManager.getInstance().facebookAds.put(posId, ad);
            ad.markShown();
        }
    }


    private void showLoadingView() {
        loadingView = LayoutInflater.from(getContext()).inflate(R.layout.animate_to_loading, null);
        loadingView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps while the progress bar shows do nothing; a refresh happens only once the
                // fail icon is visible.
                if (failIcon.getVisibility() == View.VISIBLE) {
                    refresh();
                }
            }
        });
        progressBar = (ProgressBar) loadingView.findViewById(R.id.progressbar);
        progressBar.setVisibility(View.VISIBLE);
        failIcon = (ImageView)loadingView.findViewById(R.id.load_fail);
        failIcon.setVisibility(View.GONE);
        loadingView.setLayoutParams(new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(loadingView);
    }


    /**
     * 每个位置对应一个，实要主要指的是如果当前有广告显示则不需要重复请求
     */
    @Override
    protected void requestAd() {
        // tryShowCachedAd returns true both when it shows an ad and when one is still loading, so
        // a slot with a request in flight never starts a second one.
        boolean hasData = tryShowCachedAd();
        if (!hasData) {// 如果也没有，则去loading
            loadAllAds();
        }
    }

    @Override
    public void refresh(){
        // Goes through the cache check, so a refresh with a valid cached ad redisplays it instead
        // of loading again.
        requestAd();
    }

    /**
     * 检查已缓存的广告：已加载且未过期则直接显示，正在加载中也视为已有
     */
    public boolean tryShowCachedAd() {
        // state: 1 已加载, 3 加载中
        FacebookAd fbAd = null;
        // Example: a Facebook ad in state 2, or in state 1 but expired, falls through to the AdMob
        // check, where an AdMob ad in state 1 loaded 10 s ago with a 60000 ms cache duration is
        // shown and true is returned.
        if (AdManager.getInstance().facebookAds.containsKey(posId)) {
            fbAd = (FacebookAd) AdManager.getInstance().facebookAds.get(posId);
            if(fbAd != null){
                if(fbAd.state == 1){
                    boolean expired = fbAd.isExpired();
                    if (!expired) {
                        showAd(fbAd);
                        return true;
                    }
                }else if(fbAd.state == 3){
                    return true;
                }
            }
        }

        AdMobAd adMobAd = null;
        if (AdManager.getInstance().adMobAds.containsKey(posId)) {
            adMobAd = (AdMobAd) AdManager.getInstance().adMobAds.get(posId);
            if (adMobAd != null) {
                if (adMobAd.state == 1) {
                    boolean expired = adMobAd.isExpired();
                    if (!expired) {
                        showAd(adMobAd);
                        return true;
                    }
                } else if (adMobAd.state == 3) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 加载全部的广告源。并在回调后显示。
     */
    public boolean loadAllAds() {
        // The loading view goes up first and showAd removes it when an ad arrives; whichever
        // source loads later replaces the earlier one's view. The result is always false.
        showLoadingView();
        loadFacebook();
        loadAdMob();
        return false;
    }
}
