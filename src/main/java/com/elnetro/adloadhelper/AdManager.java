package com.elnetro.adloadhelper;

import android.content.Context;
import android.util.Log;

import com.elnetro.adloadhelper.config.AdConfig;
import com.elnetro.adloadhelper.view.ads.AdBase;
import com.elnetro.adloadhelper.view.ads.AdMobAd;
import com.elnetro.adloadhelper.view.ads.FacebookAd;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Holds the slot configs and the cached ads of every slot id. Loads wait while allowedId is set
 * and differs from currentId.
 */
public class AdManager {

    private static AdManager instance;

    /**
     * Static, so the slot configs outlive destroy and every instance. A later init adds to them
     * and replaces the ids it reads again.
     */
    public static Map<String, AdConfig> configMap = new HashMap<>();
    public Map<String, AdBase> adMobAds = new HashMap<>();
    public Map<String, AdBase> facebookAds = new HashMap<>();
    public String allowedId;
    public String currentId = "";

    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    /**
     * Reads the slot configs from the asset file the config names, an object of slot id ->
     * {"cacheDuration", "admob", "facebook"}.
     */
    public void init(com.elnetro.adloadhelper.AdConfig config) {
        try (InputStream in = config.context.getAssets().open(config.configName)) {
            JSONObject slots = new JSONObject(new String(in.readAllBytes(), "UTF-8"));
            for (Iterator<String> it = slots.keys(); it.hasNext(); ) {
                String id = it.next();
                JSONObject slot = slots.getJSONObject(id);
                // getLong throws when cacheDuration is missing, which ends the whole read.
                // optString gives an empty id for a missing source.
                configMap.put(id, new AdConfig(slot.getLong("cacheDuration"),
                        slot.optString("admob"), slot.optString("facebook")));
            }
        } catch (Exception e) {
            Log.e("AdManager", "reading " + config.configName, e);
        }
        if (config.debug) {
            Log.d("AdManager", "slots " + configMap.keySet());
        }
        // Runs even when reading failed, with whatever slots were read before the error.
        if (config.callback != null) {
            config.callback.onConfigLoaded();
        }
    }

    /**
     * Makes id the current placement (the one whose loads pass when allowedId is set).
     */
    public void init(Context context, String id) {
        // context is not used; only currentId changes.
        currentId = id;
    }

    /**
     * Loads the ads of slot id into the cache, unless a fresh or loading one is there.
     */
    public void preload(Context context, String id) {
        AdConfig config = configMap.get(id);
        // An id without a slot config loads nothing.
        if (config == null) {
            return;
        }
        AdMobAd adMobAd = (AdMobAd) adMobAds.get(id);
        // A cached ad is kept while its state is 3, or is 1 and not yet expired. Any other ad is
        // released and replaced by a new one.
        if (adMobAd == null || adMobAd.state != 3 && (adMobAd.state != 1 || adMobAd.isExpired())) {
            if (adMobAd != null) {
                adMobAd.release();
            }
            adMobAd = new AdMobAd(context, config, null);
            adMobAds.put(id, adMobAd);
            adMobAd.markShown();
        }
        FacebookAd fbAd = (FacebookAd) facebookAds.get(id);
        // Same rule as for the AdMob ad above.
        if (fbAd == null || fbAd.state != 3 && (fbAd.state != 1 || fbAd.isExpired())) {
            if (fbAd != null) {
                fbAd.release();
            }
            fbAd = new FacebookAd(context, config, null);
            facebookAds.put(id, fbAd);
            fbAd.markShown();
        }
    }

    /**
     * Makes id the current placement and loads its ads.
     */
    public void loadAd(Context context, String id) {
        // init comes first so the loads already see id as currentId.
        init(context, id);
        preload(context, id);
    }

    /**
     * Releases every cached ad; the next slot shown requests again.
     */
    public void release() {
        for (AdBase ad : adMobAds.values()) {
            ad.release();
        }
        for (AdBase ad : facebookAds.values()) {
            ad.release();
        }
        // Cleared after the loops, so a later preload creates fresh ads instead of reusing
        // released ones.
        adMobAds.clear();
        facebookAds.clear();
    }

    /**
     * Releases the cached ads and drops the manager; the slot configs stay.
     */
    public void destroy() {
        release();
        // The next getInstance builds a new manager with empty caches. configMap is static and
        // stays.
        instance = null;
    }
}
