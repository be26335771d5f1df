// Stand-in for the Google Mobile Ads SDK's AdView: a plain grey banner placeholder reading "Ad";
// loadAd reports loaded to its listener on the main thread when it has an ad unit id.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {

	private String adUnitId;
	private AdListener adListener;

	public AdView(Context context) {
		this(context, null);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xFFDDDDDD);
		TextView label = new TextView(context);
		label.setText("Ad");
		addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdSize(AdSize adSize) {
		setMinimumHeight((int) (adSize.height * getResources().getDisplayMetrics().density));
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	/**
	 * The request is ignored and onAdFailedToLoad is never called; the SDK fetches an ad and can
	 * fail.
	 */
	public void loadAd(AdRequest request) {
		if (adUnitId == null || adUnitId.isEmpty()) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(() -> {
			if (adListener != null) {
				adListener.onAdLoaded();
			}
		});
	}

	/** Detaches the banner; no callback arrives after this. */
	public void destroy() {
		adListener = null;
		if (getParent() != null) {
			((ViewGroup) getParent()).removeView(this);
		}
	}
}
