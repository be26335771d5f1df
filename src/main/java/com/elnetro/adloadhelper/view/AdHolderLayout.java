/*
 * A LinearLayout that also keeps a reference to one AdBase, written by setAdBaseView and read back
 * by getAdBaseView; it adds no other behavior.
 */
package com.elnetro.adloadhelper.view;

import android.content.Context;
import android.widget.LinearLayout;

import com.elnetro.adloadhelper.view.ads.AdBase;

public class AdHolderLayout extends LinearLayout {

    private AdBase adBaseView;

    public AdHolderLayout(Context context) {
        super(context);
    }

    public AdBase getAdBaseView() {
        return adBaseView;
    }

    public void setAdBaseView(AdBase adBaseView) {
        this.adBaseView = adBaseView;
    }
}
