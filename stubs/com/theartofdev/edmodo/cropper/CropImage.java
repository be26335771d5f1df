// Stand-in for Android-Image-Cropper's CropImage: reads a crop activity's result and makes oval
// bitmaps.
package com.theartofdev.edmodo.cropper;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.net.Uri;

public class CropImage {

	/** A crop activity's result: the uri of the cropped image. */
	public static class ActivityResult extends CropImageView.CropResult {

		ActivityResult(Uri uri) {
			super(null, uri, null);
		}
	}

	/** The result a crop activity returned with the cropped image's uri as its data; null without data. */
	public static ActivityResult getActivityResult(Intent data) {
		// This reads the uri from the intent's data, while the library reads its result from an
		// extra.
		return data == null ? null : new ActivityResult(data.getData());
	}

	/** The bitmap cut to the oval that fills it, transparent outside. */
	public static Bitmap toOvalBitmap(Bitmap bitmap) {
		Bitmap oval = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(oval);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		canvas.drawOval(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return oval;
	}
}
