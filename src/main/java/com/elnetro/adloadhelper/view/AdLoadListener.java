/*
 * Callbacks an ad fires on load, user interaction, or load failure.
 */
package com.elnetro.adloadhelper.view;

import com.elnetro.adloadhelper.view.ads.AdBase;

public interface AdLoadListener {
    void onAdLoaded(AdBase ad);
    void onAdInteracted(AdBase ad);
    void onAdFailed(AdBase ad);
}
