/*
 * Sets up process-wide services when the app starts: it stores itself in a static field for global
 * access, enables multidex and vector resources, initializes the imaging SDK, Mobile Ads and the
 * ad manager, and caches the display metrics. The metric helpers read that cache, so they must not
 * be called before onCreate has run.
 */
package draredor.lasque.org.camera;

import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.support.v7.app.AppCompatDelegate;
import android.util.DisplayMetrics;

import com.elnetro.adloadhelper.AdConfig;
import com.elnetro.adloadhelper.AdManager;
import com.google.android.gms.ads.MobileAds;

import org.lasque.tusdk.core.TuSdk;

public class CameraApplication extends MultiDexApplication{

	private static CameraApplication instance;
	
	public static CameraApplication getInstance(){
		return instance;
	}
	
	private DisplayMetrics displayMetrics=null;
	/**
	 * Rounds to the nearest pixel: at density 1.5, 3dp gives 4.5 + 0.5 = 5.0, which is cast to 5.
	 */
	public int dp2px(float dp){
		return (int) (this.getDensity()*dp+0.5f);
	}
	
	public float getDensity(){
		return displayMetrics.density;
	}
	
	public int getScreenWidth(){
		return displayMetrics.widthPixels;
	}
	
	public int getScreenHeight(){
		return displayMetrics.heightPixels;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		MultiDex.install(this);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
		//Set TuSDK Application Key
        TuSdk.init(this.getApplicationContext(),"YOUR_TUSDK_APP_KEY");
		displayMetrics=this.getResources().getDisplayMetrics();

        // Exceptions here are swallowed so the ad manager setup below still runs.
        try{
            MobileAds.initialize(getApplicationContext(), "YOUR_ADMOB_APP_ID");
        }catch (Exception e){
        }

        AdConfig config=new AdConfig.Builder(CameraApplication.this)
                .setCallback(null)
                .setConfigName("ad_config.json")
                .setServerUrl("")
                .setDebug(false)
                .build();
        AdManager.getInstance().init(config);
	}

}
