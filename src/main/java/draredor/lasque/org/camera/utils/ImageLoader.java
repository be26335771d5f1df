package draredor.lasque.org.camera.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

/**
 * Shows image files in image views as thumbnails: decodes on MultiThreadTask's pool and sets the
 * bitmap on the UI thread, unless the view was handed another path in the meantime (a recycled
 * grid cell).
 */
public class ImageLoader {

    public ImageLoader(Context context) {
    }

    /**
     * Shows the file at path in imageView, decoded about size pixels wide (never narrower). The
     * three flags are taken as the grids pass them (false, true, true) and change nothing here.
     */
    public void display(final String path, final ImageView imageView, final int size,
                        boolean flag1, boolean flag2, boolean flag3) {
        // The tag marks which request this view waits for. Clearing the drawable stops a recycled
        // cell from showing its previous image.
        imageView.setTag(path);
        imageView.setImageDrawable(null);
        new MultiThreadTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                options.inJustDecodeBounds = false;
                // For example, 1000 px wide with size 300 gives 3, which the decoder rounds down
                // to a power of two, 2, so the result is 500 wide. An unreadable file gives
                // outWidth -1 and a sample size of 1.
                options.inSampleSize = Math.max(1, options.outWidth / Math.max(1, size));
                return BitmapFactory.decodeFile(path, options);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // Compared by reference. A later display call on this view replaces the tag, so
                // this result is dropped.
                if (bitmap != null && imageView.getTag() == path) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }.runTasks();
    }
}
