/*
 * Builds folder paths under the external storage root for camera, gif and puzzle media, creates
 * the camera folder on demand, and names new files as a fourteen-digit local timestamp followed by
 * five random digits. newGifPath places such a name, with a .gif suffix, in the folder returned by
 * SettingsPrefs.getFilePath(). The static paths are computed once, when the class loads.
 */
package draredor.lasque.org.camera.utils;

import android.os.Environment;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Camera Files
 *
 */
public class CameraFiles
{
    private static String cameraDir = "/DCIM/Camera";
    private static String gifDir = "/DCIM/Gif";
    private static String puzzleDir = "/DCIM/Puzzle";
    private static String cameraPath = Environment.getExternalStorageDirectory().getAbsolutePath() + cameraDir;
    private static String gifPath = Environment.getExternalStorageDirectory().getAbsolutePath() + gifDir;
    private static String puzzlePath = Environment.getExternalStorageDirectory().getAbsolutePath() + puzzleDir;

    private static String externalRoot = Environment.getExternalStorageDirectory().getAbsolutePath();

    /**
     * get root path
     * @return root path
     */
    public static String getRootPath()
    {
        return externalRoot;
    }

    /**
     * ensure camera dir
     *
     * @return dir path string
     */
    public static String ensureCameraDir()
    {
        File path = new File(cameraPath);
        // mkdirs also creates any missing parent folders.
        if (!path.exists()) path.mkdirs();
        return cameraPath;
    }



    /**
     * Get Gif Path
     *
     * @return gif path
     */
    public static String newGifPath()
    {
        return SettingsPrefs.getFilePath() + "/" + newFileName() + ".gif";
    }


    /**
     * timestamp followed by a random number between 10000 and 99999
     *
     * @return file name
     */
    public static String newFileName()
    {
        int r = (int) (Math.random() * 100000);
        // r starts in 0..99999; values under 10000 are raised so it always has five digits, e.g.
        // 0.04321 gives 4321, then 14321.
        if (r < 10000) r += 10000;
        return timestamp() + r;
    }

    /**
     * get file timestamp name
     *
     * @return timestamp("yyyyMMddHHmmss")
     */
    public static String timestamp()
    {
        // Formats with the default locale and time zone.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        try
        {
            return df.format(new Date());
        } catch (Exception e)
        {
            ThrowableExtension.printStackTrace(e);
            // On failure the file name becomes just the five random digits.
            return "";
        }
    }
}
