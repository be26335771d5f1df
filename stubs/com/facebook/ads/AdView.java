// Stand-in for the Facebook Audience Network SDK's AdView: a plain grey banner placeholder reading
// "Ad"; loadAd reports loaded to its listener on the main thread when it has a placement id.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout implements Ad {

	private final String placementId;
	private AdListener adListener;

	public AdView(Context context, String placementId, AdSize adSize) {
		super(context);
		this.placementId = placementId;
		setBackgroundColor(0xFFDDDDDD);
		setMinimumHeight((int) (adSize.height * getResources().getDisplayMetrics().density));
		TextView label = new TextView(context);
		label.setText("Ad");
		addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd() {
		if (placementId == null || placementId.isEmpty()) {
			return;
		}
		// This always reports loaded and never calls onError, unlike the SDK, which fetches an ad
		// and can fail.
		new Handler(Looper.getMainLooper()).post(() -> {
			if (adListener != null) {
				adListener.onAdLoaded(this);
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
