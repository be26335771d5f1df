// Stand-in for waitingdots' DotsTextView: a TextView whose text cycles through one to three dots
// while playing.
package pl.tajchert.waitingdots;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class DotsTextView extends TextView {

	private int dots;

	private final Runnable step = new Runnable() {
		@Override
		public void run() {
			dots = dots % 3 + 1;
			setText("...".substring(0, dots));
			postDelayed(this, 300);
		}
	};

	public DotsTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void showAndPlay() {
		setVisibility(VISIBLE);
		removeCallbacks(step);
		post(step);
	}

	public void hideAndStop() {
		removeCallbacks(step);
		setText("");
		setVisibility(INVISIBLE);
	}
}
