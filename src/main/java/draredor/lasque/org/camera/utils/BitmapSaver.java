/*
 * Saves bitmaps as image files in the directory held in the settings. captureView renders a view
 * into a new ARGB_8888 bitmap and passes it to saveBitmap with the stored watermark preference.
 * saveBitmap optionally watermarks the bitmap, writes it, runs the media scanner on the new file
 * and then reports to the FileCallback on the UI thread.
 */
package draredor.lasque.org.camera.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import draredor.lasque.org.camera.interfaces.FileCallback;

public class BitmapSaver {

    /**
     * Writes the bitmap to a uniquely named file in the configured directory, then reports success
     * or failure on the UI thread. With isWatermark the watermark is drawn on the picture first.
     */
    public static void saveBitmap(final Activity activity ,Bitmap bitmap,boolean isWatermark,final FileCallback callback){
        File appDir  =new File(SettingsPrefs.getFilePath());
        if (isWatermark) bitmap = CameraUtils.addWatermark(bitmap);
        try {
            // createTempFile appends random characters to the millisecond prefix, so two saves in
            // the same millisecond still get distinct names. It throws IOException if the
            // directory cannot be written, and that error reaches onError.
            final File imageFile = File.createTempFile(System.currentTimeMillis() + "",".png", appDir);
            // Try-with-resources closes the stream even when compress or flush throws.
            try (FileOutputStream fos = new FileOutputStream(imageFile)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            }
            MediaScanner.scanFiles(activity,imageFile);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(imageFile);
                }
            });
        } catch (final IOException e) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onError(e);
                }
            });
        }
    }

    /**
     * The view must already be laid out: a zero width or height makes Bitmap.createBitmap throw
     * IllegalArgumentException, which this method does not catch.
     */
    public static void captureView(final Activity activity,View view,final FileCallback callback){
        final Bitmap bitmap = Bitmap.createBitmap(view.getWidth(),view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c  = new Canvas(bitmap);
        view.draw(c);
        BitmapSaver.saveBitmap(activity,bitmap,SettingsPrefs.isWatermark(),callback);
    }
}
