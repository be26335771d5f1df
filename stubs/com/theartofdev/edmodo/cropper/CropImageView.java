// Stand-in for Android-Image-Cropper's CropImageView: shows an image loaded from a uri off the UI
// thread, keeps a crop window in pixels of the rotated and flipped image with the crop options, and
// crops the image to that window into a uri. Some members carry the one-letter names the app calls.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageView extends FrameLayout {

	public enum ScaleType { CENTER_INSIDE }

	public enum CropShape { RECTANGLE, OVAL }

	public enum Guidelines { ON_TOUCH }

	public interface OnSetImageUriCompleteListener {
		void onSetImageUriComplete(CropImageView view, Uri uri, Exception error);
	}

	public interface OnCropImageCompleteListener {
		void onCropImageComplete(CropImageView view, CropResult result);
	}

	/** A crop's outcome: b() the cropped bitmap, c() the uri written, d() the error. */
	public static class CropResult {
		private final Bitmap bitmap;
		private final Uri uri;
		private final Exception error;

		CropResult(Bitmap bitmap, Uri uri, Exception error) {
			this.bitmap = bitmap;
			this.uri = uri;
			this.error = error;
		}

		public Bitmap b() {
			return bitmap;
		}

		public Uri c() {
			return uri;
		}

		public Exception d() {
			return error;
		}
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final ImageView imageView;
	private final ProgressBar progressBar;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/** The image as loaded, and as shown: rotated, then flipped. */
	private Bitmap original, bitmap;
	/** The crop window in pixels of the shown image. */
	private final RectF window = new RectF();
	private int rotation;
	private boolean flippedHorizontally, flippedVertically;
	private ScaleType scaleType = ScaleType.CENTER_INSIDE;
	private CropShape cropShape = CropShape.RECTANGLE;
	private Guidelines guidelines = Guidelines.ON_TOUCH;
	private int aspectRatioX = 1, aspectRatioY = 1;
	private boolean fixedAspectRatio, multiTouchEnabled, showCropOverlay = true, showProgressBar = true, autoZoomEnabled = true;
	private int maxZoom = 4;
	private OnSetImageUriCompleteListener onSetImageUriCompleteListener;
	private OnCropImageCompleteListener onCropImageCompleteListener;

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		progressBar = new ProgressBar(context);
		progressBar.setVisibility(GONE);
		addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
	}

	/** Loads the image of the uri on a worker thread and reports to the listener on the main thread. */
	public void setImageUriAsync(final Uri uri) {
		i();
		new Thread(() -> {
			Bitmap loaded = null;
			Exception error = null;
			try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
				loaded = BitmapFactory.decodeStream(in);
				if (loaded == null) {
					error = new IOException("Cannot decode image " + uri);
				}
			} catch (Exception e) {
				error = e;
			}
			final Bitmap image = loaded;
			final Exception failure = error;
			handler.post(() -> {
				h();
				if (image != null) {
					original = image;
					show();
					g();
				}
				if (onSetImageUriCompleteListener != null) {
					onSetImageUriCompleteListener.onSetImageUriComplete(this, uri, failure);
				}
			});
		}).start();
	}

	/** Crops the shown image to the window on a worker thread, writes it to the uri and reports the result. */
	public void a(final Uri uri) {
		final Bitmap source = bitmap;
		final Rect area = new Rect();
		window.round(area);
		i();
		new Thread(() -> {
			CropResult result;
			try (OutputStream out = getContext().getContentResolver().openOutputStream(uri)) {
				area.intersect(0, 0, source.getWidth(), source.getHeight());
				Bitmap cropped = Bitmap.createBitmap(source, area.left, area.top, area.width(), area.height());
				cropped.compress(uri.getPath().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
				result = new CropResult(cropped, uri, null);
			} catch (Exception e) {
				result = new CropResult(null, null, e);
			}
			final CropResult done = result;
			handler.post(() -> {
				h();
				if (onCropImageCompleteListener != null) {
					onCropImageCompleteListener.onCropImageComplete(this, done);
				}
			});
		}).start();
	}

	/** Rotates the image by the degrees, clockwise; the window turns with it. */
	public void a(int degrees) {
		transform((rotation + degrees) % 360, flippedHorizontally, flippedVertically);
	}

	/** Sets the aspect ratio the window keeps when it is fixed. */
	public void a(int aspectRatioX, int aspectRatioY) {
		this.aspectRatioX = aspectRatioX;
		this.aspectRatioY = aspectRatioY;
		if (fixedAspectRatio) {
			g();
		}
	}

	/** Whether auto zoom is enabled. */
	public boolean a() {
		return autoZoomEnabled;
	}

	/** Whether the aspect ratio is fixed. */
	public boolean b() {
		return fixedAspectRatio;
	}

	/** Whether the image is flipped horizontally. */
	public boolean c() {
		return flippedHorizontally;
	}

	/** Whether the image is flipped vertically. */
	public boolean d() {
		return flippedVertically;
	}

	/** Whether the progress bar is shown while working. */
	public boolean e() {
		return showProgressBar;
	}

	/** Whether the crop overlay is shown. */
	public boolean f() {
		return showCropOverlay;
	}

	/** Resets the window to the whole image, or its largest centred part of the ratio when fixed. */
	public void g() {
		if (bitmap == null) {
			return;
		}
		float width = bitmap.getWidth(), height = bitmap.getHeight(), w = width, h = height;
		if (fixedAspectRatio && w * aspectRatioY > h * aspectRatioX) {
			w = h * aspectRatioX / aspectRatioY;
		} else if (fixedAspectRatio) {
			h = w * aspectRatioY / aspectRatioX;
		}
		window.set((width - w) / 2, (height - h) / 2, (width + w) / 2, (height + h) / 2);
		invalidate();
	}

	/** Hides the progress bar. */
	public void h() {
		progressBar.setVisibility(GONE);
	}

	/** Shows the progress bar, if it is enabled. */
	public void i() {
		progressBar.setVisibility(showProgressBar ? VISIBLE : GONE);
	}

	/** Sets the crop window in pixels of the shown image. */
	public void setCropRect(Rect rect) {
		window.set(rect);
		invalidate();
	}

	public void setFlippedHorizontally(boolean flippedHorizontally) {
		transform(rotation, flippedHorizontally, flippedVertically);
	}

	public void setFlippedVertically(boolean flippedVertically) {
		transform(rotation, flippedHorizontally, flippedVertically);
	}

	/** Applies a new rotation and flips to the shown image and moves the window along. */
	private void transform(int rotation, boolean flippedHorizontally, boolean flippedVertically) {
		Matrix back = new Matrix();
		if (original != null) {
			matrix().invert(back);
		}
		this.rotation = rotation;
		this.flippedHorizontally = flippedHorizontally;
		this.flippedVertically = flippedVertically;
		if (original != null) {
			back.postConcat(matrix());
			back.mapRect(window);
			show();
		}
	}

	/** Maps pixels of the loaded image to pixels of the shown one. */
	private Matrix matrix() {
		Matrix matrix = new Matrix();
		matrix.postRotate(rotation);
		matrix.postScale(flippedHorizontally ? -1 : 1, flippedVertically ? -1 : 1);
		RectF bounds = new RectF(0, 0, original.getWidth(), original.getHeight());
		matrix.mapRect(bounds);
		matrix.postTranslate(-bounds.left, -bounds.top);
		return matrix;
	}

	private void show() {
		bitmap = Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix(), true);
		imageView.setImageBitmap(bitmap);
		invalidate();
	}

	/** Draws the crop window over the image. */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (bitmap != null && showCropOverlay) {
			RectF shown = new RectF(window);
			imageView.getImageMatrix().mapRect(shown);
			shown.offset(imageView.getLeft(), imageView.getTop());
			if (cropShape == CropShape.OVAL) {
				canvas.drawOval(shown, paint);
			} else {
				canvas.drawRect(shown, paint);
			}
		}
	}

	public void setOnSetImageUriCompleteListener(OnSetImageUriCompleteListener listener) {
		onSetImageUriCompleteListener = listener;
	}

	public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
		onCropImageCompleteListener = listener;
	}

	public ScaleType getScaleType() {
		return scaleType;
	}

	public void setScaleType(ScaleType scaleType) {
		this.scaleType = scaleType;
		imageView.setScaleType(ImageView.ScaleType.valueOf(scaleType.name()));
	}

	public CropShape getCropShape() {
		return cropShape;
	}

	public void setCropShape(CropShape cropShape) {
		this.cropShape = cropShape;
		invalidate();
	}

	public Guidelines getGuidelines() {
		return guidelines;
	}

	public void setGuidelines(Guidelines guidelines) {
		this.guidelines = guidelines;
	}

	public Pair<Integer, Integer> getAspectRatio() {
		return new Pair<>(aspectRatioX, aspectRatioY);
	}

	public void setFixedAspectRatio(boolean fixedAspectRatio) {
		this.fixedAspectRatio = fixedAspectRatio;
		if (fixedAspectRatio) {
			g();
		}
	}

	public void setMultiTouchEnabled(boolean multiTouchEnabled) {
		this.multiTouchEnabled = multiTouchEnabled;
	}

	public void setShowCropOverlay(boolean showCropOverlay) {
		this.showCropOverlay = showCropOverlay;
		invalidate();
	}

	public void setShowProgressBar(boolean showProgressBar) {
		this.showProgressBar = showProgressBar;
	}

	public void setAutoZoomEnabled(boolean autoZoomEnabled) {
		this.autoZoomEnabled = autoZoomEnabled;
	}

	public int getMaxZoom() {
		return maxZoom;
	}

	public void setMaxZoom(int maxZoom) {
		this.maxZoom = maxZoom;
	}
}
