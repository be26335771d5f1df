// Stand-in for zerolib's AnimationUtils: slides a view in from, or out to, a vertical offset
// (negative above, positive below) with a TranslateAnimation.
package com.zero.zerolib.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class AnimationUtils {

	private static final long DURATION = 300;

	public static void doSlidingInFromTop(View view, int distance, boolean fillAfter) {
		slide(view, distance, 0, fillAfter, null);
	}

	public static void doSlidingInFromBottom(View view, int distance, boolean fillAfter) {
		slide(view, distance, 0, fillAfter, null);
	}

	public static void doSlidingOutFromTop(View view, int distance, boolean fillAfter, Animation.AnimationListener listener) {
		slide(view, 0, distance, fillAfter, listener);
	}

	public static void doSlidingOutFromBottom(View view, int distance, boolean fillAfter, Animation.AnimationListener listener) {
		slide(view, 0, distance, fillAfter, listener);
	}

	private static void slide(View view, int fromY, int toY, boolean fillAfter, Animation.AnimationListener listener) {
		view.setVisibility(View.VISIBLE);
		TranslateAnimation animation = new TranslateAnimation(0, 0, fromY, toY);
		animation.setDuration(DURATION);
		animation.setFillAfter(fillAfter);
		animation.setAnimationListener(listener);
		view.startAnimation(animation);
	}
}
