package com.elnetro.adloadhelper;

import android.content.Context;

/**
 * How the AdManager is set up: the context, the asset file holding the slot configs, the server
 * url (empty: nothing is fetched), the debug flag and a callback when the configs are read.
 */
public class AdConfig {

    /**
     * Package-private, so AdManager.init reads these fields directly.
     */
    Context context;
    Callback callback;
    String configName;
    String serverUrl;
    boolean debug;

    /**
     * Told when the slot configs have been read.
     */
    public interface Callback {
        void onConfigLoaded();
    }

    /**
     * build returns the same instance every time, so a setter called after build still changes
     * configs already built.
     */
    public static class Builder {

        private final AdConfig config = new AdConfig();

        public Builder(Context context) {
            config.context = context;
        }

        public Builder setCallback(Callback callback) {
            config.callback = callback;
            return this;
        }

        public Builder setConfigName(String configName) {
            config.configName = configName;
            return this;
        }

        public Builder setServerUrl(String serverUrl) {
            config.serverUrl = serverUrl;
            return this;
        }

        public Builder setDebug(boolean debug) {
            config.debug = debug;
            return this;
        }

        public AdConfig build() {
            return config;
        }
    }
}
