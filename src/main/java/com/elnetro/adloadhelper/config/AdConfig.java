package com.elnetro.adloadhelper.config;

/**
 * One ad slot: how long a loaded ad stays fresh (ms) and the unit ids of its AdMob and Facebook ads.
 */
public class AdConfig {

    private final long cacheDuration;
    private final Info adMobInfo;
    private final Info facebookInfo;

    /**
     * The ids come from the config file through optString, so a missing source gives an empty id
     * rather than null.
     */
    public AdConfig(long cacheDuration, String adMobId, String facebookId) {
        this.cacheDuration = cacheDuration;
        this.adMobInfo = new Info(adMobId);
        this.facebookInfo = new Info(facebookId);
    }

    /**
     * Milliseconds a loaded ad counts as fresh, as read from the slot's cacheDuration.
     */
    public long getCacheDuration() {
        return cacheDuration;
    }

    public Info getAdMobInfo() {
        return adMobInfo;
    }

    public Info getFacebookInfo() {
        return facebookInfo;
    }

    /**
     * The unit id of one ad source; empty when the slot has none.
     */
    public static class Info {

        private final String id;

        public Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
