// Stand-in for android-gif-drawable's GifDrawable (whose native decoder does not load here): the
// GIF's first frame, decoded by the platform.
package pl.droidsonroids.gif;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;

public class GifDrawable extends BitmapDrawable {

	public GifDrawable(String filePath) throws IOException {
		super(decode(filePath));
	}

	private static Bitmap decode(String filePath) throws IOException {
		Bitmap frame = BitmapFactory.decodeFile(filePath);
		if (frame == null) {
			throw new IOException("Cannot decode GIF " + filePath);
		}
		return frame;
	}
}
