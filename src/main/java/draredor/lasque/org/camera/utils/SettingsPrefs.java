/*
 * Stores and reads app settings in the default SharedPreferences of the application instance.
 * Setters use apply(), which updates memory at once and writes to disk in the background, so a
 * getter called right afterwards already sees the new value. Each getter supplies its own default
 * when the key was never written.
 */
package draredor.lasque.org.camera.utils;

import android.preference.PreferenceManager;

import draredor.lasque.org.camera.CameraApplication;

public class SettingsPrefs {

    public static void setColor(int rgb){
        PreferenceManager.getDefaultSharedPreferences(CameraApplication.getInstance()).edit().putInt("color",rgb).apply();
    }

    public static void setQuality(String quality){
        PreferenceManager.getDefaultSharedPreferences(CameraApplication.getInstance()).edit().putString("settings_quality",quality).apply();
    }

    public static void setSound(boolean sound){
        PreferenceManager.getDefaultSharedPreferences(CameraApplication.getInstance()).edit().putBoolean("sound",sound).apply();
    }

    public static boolean isSound(){
        return PreferenceManager.getDefaultSharedPreferences(CameraApplication.getInstance()).getBoolean("sound",true);
    }

    public static String getQuality(){
        // Defaults to "general" until setQuality has stored a value.
        return PreferenceManager.getDefaultSharedPreferences(CameraApplication.getInstance()).getString("settings_quality","general");
    }

    public static void setFilePath(String filePath){
        PreferenceManager.getDefaultSharedPreferences(CameraApplication.getInstance()).edit().putString("filepath",filePath).apply();
    }

    public static void setWatermark(boolean watermark){
        PreferenceManager.getDefaultSharedPreferences(CameraApplication.getInstance()).edit().putBoolean("watermark",watermark).apply();
    }

    public static boolean isWatermark(){
        return PreferenceManager.getDefaultSharedPreferences(CameraApplication.getInstance()).getBoolean("watermark",true);
    }

    public static String getFilePath(){
        // The default argument is evaluated on every call, so CameraFiles.ensureCameraDir() runs
        // even when a path is already stored.
        return PreferenceManager.getDefaultSharedPreferences(CameraApplication.getInstance()).getString("filepath", CameraFiles.ensureCameraDir());
    }

    public static int getColor(){
        return PreferenceManager.getDefaultSharedPreferences(CameraApplication.getInstance()).getInt("color", 0x100);
    }

    /**
     * Reads the int key "quality", which is separate from the string key "settings_quality" used
     * by getQuality and setQuality.
     */
    public static int getQualityLevel(){
        return PreferenceManager.getDefaultSharedPreferences(CameraApplication.getInstance()).getInt("quality",100);
    }

    public static int getDelay(){
        return PreferenceManager.getDefaultSharedPreferences(CameraApplication.getInstance()).getInt("delay",200);
    }

    public static int getWidth(){
        // The default is recomputed on each call as half the current screen width, for example 540
        // on a screen 1080 pixels wide.
        return PreferenceManager.getDefaultSharedPreferences(CameraApplication.getInstance()).getInt("width", CameraApplication.getInstance().getScreenWidth()/2);
    }

    public static int getHeight(){
        // Same as getWidth, using half the screen height.
        return PreferenceManager.getDefaultSharedPreferences(CameraApplication.getInstance()).getInt("height",CameraApplication.getInstance().getScreenHeight()/2);
    }

}
