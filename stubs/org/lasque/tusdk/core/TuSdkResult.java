// Stand-in for the TuSDK photo SDK's TuSdkResult: what a camera or editor hands back.
package org.lasque.tusdk.core;

import android.graphics.Bitmap;

import java.io.File;

public class TuSdkResult {
    public Bitmap image;
    public File imageFile;
}
