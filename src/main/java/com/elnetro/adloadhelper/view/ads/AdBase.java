/*
 * Base for the ad sources, holding context, config, listener and the load and show timestamps.
 * Subclasses set lastLoaded when their SDK reports a load, and override markShown to start loading
 * and release to tear down.
 */
package com.elnetro.adloadhelper.view.ads;

import android.content.Context;

import com.elnetro.adloadhelper.config.AdConfig;
import com.elnetro.adloadhelper.view.AdLoadListener;

import java.util.Calendar;

/**
 * 所有广告的基类，统一处理状态相关(是否失效等)
 */
public class AdBase {

    protected long lastShown = 0;
    protected long lastLoaded = 0;
    protected Context context;
    protected AdConfig config;
    protected AdLoadListener listener = null;

    public AdBase(Context context, AdConfig adConfig, AdLoadListener listener) {
        this.context = context;
        this.config = adConfig;
        this.listener = listener;
    }

    public boolean isExpired(){
        Calendar calendar = Calendar.getInstance();
        long nowMillis = calendar.getTimeInMillis();
        // Expired when there is no config or when more than the cache duration has passed since
        // lastLoaded; an ad never loaded keeps lastLoaded at 0, so it counts as expired.
        return (config == null || nowMillis - lastLoaded > config.getCacheDuration());
    }

    public void markShown() {
        lastShown = System.currentTimeMillis();
    }

    public void release() {
    }

    @Override
    public String toString() {
        return config + "";
    }

}
