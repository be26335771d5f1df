/*
 * Blurs a Bitmap in place through a native method in a loaded library.
 */
package draredor.lasque.org.camera.utils;

import android.graphics.Bitmap;

public class ImageBlur {
    static { System.loadLibrary("JNI_ImageBlur"); }
    // 对图片做模糊处理（native 实现）
    public static native void blurBitMap(Bitmap bitmap, int radius);
}
