package com.elnetro.adloadhelper;

import android.content.Context;
import android.widget.LinearLayout;

import com.elnetro.adloadhelper.view.AdHolderLayout;
import com.elnetro.adloadhelper.view.AdLoadListener;

/**
 * The view of one ad slot: keeps its context, slot id and listener, and requests its ad when it
 * is attached to a window.
 */
public abstract class BaseAdView extends LinearLayout {

    protected Context context;
    protected String posId;
    protected AdLoadListener loadListener;

    public BaseAdView(Context context, AdHolderLayout adHolderLayout, String posId, AdLoadListener loadListener) {
        super(context);
        this.context = context;
        this.posId = posId;
        this.loadListener = loadListener;
    }

    /**
     * Shows the slot's ad, from the cache or by a new request.
     */
    protected abstract void requestAd();

    /**
     * Requests again without waiting for a re-attach.
     */
    public void refresh() {
        requestAd();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs on every attach, so a view that is detached and attached again requests its ad
        // again.
        requestAd();
    }
}
