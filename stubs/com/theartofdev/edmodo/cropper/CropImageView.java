// Stand-in for Android-Image-Cropper's CropImageView: shows an image loaded from a uri off the UI
// thread, keeps a crop window (dragged to move, or from a corner to resize) in pixels of the rotated
// and flipped image with the crop options, and crops the image to that window into a uri.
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
import android.view.MotionEvent;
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

	/** A crop's outcome: the cropped bitmap, the uri written and the error. */
	public static class CropResult {
		private final Bitmap bitmap;
		private final Uri uri;
		private final Exception error;

		CropResult(Bitmap bitmap, Uri uri, Exception error) {
			this.bitmap = bitmap;
			this.uri = uri;
			this.error = error;
		}

		public Bitmap getBitmap() {
			return bitmap;
		}

		public Uri getUri() {
			return uri;
		}

		public Exception getError() {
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
	/** A drag's window and point (image pixels) at its start, and the corner it holds: edges -1 or 1, 0 moves. */
	private final RectF start = new RectF();
	private float downX, downY;
	private int cornerX, cornerY;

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
		showProgress();
		new Thread(() -> {
			Bitmap loaded = null;
			Exception error = null;
			try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
				// The image is decoded at full size and without its EXIF rotation, both of which
				// the library applies.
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
				hideProgress();
				if (image != null) {
					original = image;
					show();
					resetCropRect();
				}
				if (onSetImageUriCompleteListener != null) {
					onSetImageUriCompleteListener.onSetImageUriComplete(this, uri, failure);
				}
			});
		}).start();
	}

	/** Crops the shown image to the window on a worker thread, writes it to the uri and reports the result. */
	public void saveCroppedImageAsync(final Uri uri) {
		final Bitmap source = bitmap;
		final Rect area = new Rect();
		window.round(area);
		showProgress();
		new Thread(() -> {
			CropResult result;
			try (OutputStream out = getContext().getContentResolver().openOutputStream(uri)) {
				// The window can reach past the image after rounding, so it is clipped; a window
				// wholly outside makes createBitmap throw, which is reported as the error.
				area.intersect(0, 0, source.getWidth(), source.getHeight());
				Bitmap cropped = Bitmap.createBitmap(source, area.left, area.top, area.width(), area.height());
				cropped.compress(uri.getPath().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
				result = new CropResult(cropped, uri, null);
			} catch (Exception e) {
				result = new CropResult(null, null, e);
			}
			final CropResult done = result;
			handler.post(() -> {
				hideProgress();
				if (onCropImageCompleteListener != null) {
					onCropImageCompleteListener.onCropImageComplete(this, done);
				}
			});
		}).start();
	}

	/** Rotates the image by the degrees, clockwise; the window turns with it. */
	public void rotateImage(int degrees) {
		// A negative sum gives a negative rotation, which the matrix turns the same way.
		transform((rotation + degrees) % 360, flippedHorizontally, flippedVertically);
	}

	/** Sets the aspect ratio the window keeps when it is fixed. */
	public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
		this.aspectRatioX = aspectRatioX;
		this.aspectRatioY = aspectRatioY;
		if (fixedAspectRatio) {
			resetCropRect();
		}
	}

	/** Whether auto zoom is enabled. */
	public boolean isAutoZoomEnabled() {
		return autoZoomEnabled;
	}

	/** Whether the aspect ratio is fixed. */
	public boolean isFixAspectRatio() {
		return fixedAspectRatio;
	}

	/** Whether the image is flipped horizontally. */
	public boolean isFlippedHorizontally() {
		return flippedHorizontally;
	}

	/** Whether the image is flipped vertically. */
	public boolean isFlippedVertically() {
		return flippedVertically;
	}

	/** Whether the progress bar is shown while working. */
	public boolean isShowProgressBar() {
		return showProgressBar;
	}

	/** Whether the crop overlay is shown. */
	public boolean isShowCropOverlay() {
		return showCropOverlay;
	}

	/** Resets the window to the whole image, or its largest centred part of the ratio when fixed. */
	public void resetCropRect() {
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
	public void hideProgress() {
		progressBar.setVisibility(GONE);
	}

	/** Shows the progress bar, if it is enabled. */
	public void showProgress() {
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
		// Undoing the old transform and then applying the new one keeps the window over the same
		// part of the picture.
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
		// After rotating or flipping, the bounds can lie at negative coordinates; this shift puts
		// the shown image back at 0,0.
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

	/** Dragging inside the window moves it, from near a corner resizes it; it stays in the image. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (bitmap == null || !showCropOverlay) {
			return false;
		}
		Matrix toImage = new Matrix();
		imageView.getImageMatrix().invert(toImage);
		float[] p = {event.getX() - imageView.getLeft(), event.getY() - imageView.getTop()};
		toImage.mapPoints(p);
		float reach = toImage.mapRadius(24 * getResources().getDisplayMetrics().density);
		float width = bitmap.getWidth(), height = bitmap.getHeight();
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			start.set(window);
			downX = p[0];
			downY = p[1];
			cornerX = edge(p[0], window.left, window.right, reach);
			cornerY = edge(p[1], window.top, window.bottom, reach);
			// Only corners resize here; the library also lets single edges be dragged.
			if (cornerX == 0 || cornerY == 0) {
				cornerX = cornerY = 0;
				return window.contains(p[0], p[1]);
			}
		} else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && cornerX == 0) {
			window.set(start);
			window.offset(Math.max(-start.left, Math.min(p[0] - downX, width - start.right)),
					Math.max(-start.top, Math.min(p[1] - downY, height - start.bottom)));
		} else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
			// The opposite corner stays; the size keeps within the image, the minimum and the ratio.
			float x = cornerX > 0 ? start.left : start.right, y = cornerY > 0 ? start.top : start.bottom;
			float w = Math.min(Math.max((p[0] - x) * cornerX, 2 * reach), cornerX > 0 ? width - x : x);
			float h = Math.min(Math.max((p[1] - y) * cornerY, 2 * reach), cornerY > 0 ? height - y : y);
			if (fixedAspectRatio) {
				float scale = Math.min(w / aspectRatioX, h / aspectRatioY);
				w = scale * aspectRatioX;
				h = scale * aspectRatioY;
			}
			float left = Math.min(x, x + cornerX * w), top = Math.min(y, y + cornerY * h);
			window.set(left, top, left + w, top + h);
		}
		invalidate();
		return true;
	}

	/** -1 or 1 for the nearer of the two edges when the point is within reach of it, else 0. */
	private static int edge(float point, float low, float high, float reach) {
		float near = Math.min(Math.abs(point - low), Math.abs(point - high));
		return near >= reach ? 0 : near == Math.abs(point - low) ? -1 : 1;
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
		// Stored only: no guidelines are ever drawn, unlike the library, which shows them while
		// the window is touched.
		this.guidelines = guidelines;
	}

	public Pair<Integer, Integer> getAspectRatio() {
		return new Pair<>(aspectRatioX, aspectRatioY);
	}

	public void setFixedAspectRatio(boolean fixedAspectRatio) {
		this.fixedAspectRatio = fixedAspectRatio;
		if (fixedAspectRatio) {
			resetCropRect();
		}
	}

	public void setMultiTouchEnabled(boolean multiTouchEnabled) {
		// Stored only: the window follows one pointer, unlike the library, where this enables
		// pinch resizing.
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
		// Stored only: this stub never zooms, unlike the library, which zooms in on a small
		// window.
		this.autoZoomEnabled = autoZoomEnabled;
	}

	public int getMaxZoom() {
		return maxZoom;
	}

	public void setMaxZoom(int maxZoom) {
		this.maxZoom = maxZoom;
	}
}
