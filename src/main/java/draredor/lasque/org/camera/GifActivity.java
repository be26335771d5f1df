/*
 * Encodes a list of image files into one animated GIF and lets the user keep, discard or share it.
 * onCreate reads the paths and type from the extras, shows a spinning loader and runs Gifflen on a
 * new thread, which reports progress as done/total. When encoding finishes, the result is shown
 * with its action bar. The downloaded flag, set by the download and share buttons, decides whether
 * the clear button deletes the GIF file before closing.
 */
package draredor.lasque.org.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.elnetro.adloadhelper.AdManager;
import com.elnetro.adloadhelper.view.AdHolderLayout;
import com.elnetro.adloadhelper.view.AdLoadListener;
import com.elnetro.adloadhelper.view.AdSlotView;
import com.elnetro.adloadhelper.view.ads.AdBase;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import draredor.lasque.org.camera.gif.Gifflen;
import draredor.lasque.org.camera.utils.CameraFiles;
import draredor.lasque.org.camera.utils.MediaScanner;
import draredor.lasque.org.camera.utils.SettingsPrefs;

public class GifActivity extends Activity {

	private GifImageView gifView;
	private RelativeLayout functionView;
	private RelativeLayout promptLayout;
	private TextView progressText;
	private ImageView loadingIcon;
	private Gifflen gifEncoder;
	private String gifPath;
	private ArrayList<String> imagePaths;
	private boolean downloaded = false;
	private ImageView clearButton;
	private ImageView downloadButton;
	private ImageView continueButton;
	private RelativeLayout adContainer;
	private AdSlotView adView;
	private int type = 0;

	private void loadAd(){
		adView = new AdSlotView(this, new AdHolderLayout(this), "YOUR_AD_VIEW_PLACEMENT_ID", new AdLoadListener() {

			@Override
			public void onAdLoaded(AdBase adBase) {

			}

			@Override
			public void onAdInteracted(AdBase adBase) {

			}

			@Override
			public void onAdFailed(AdBase adBase) {
			}
		});
		if(adView.getParent()!=null){
			((ViewGroup)adView.getParent()).removeView(adView);
		}
		adContainer.removeAllViews();
		LayoutParams layout = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		layout.addRule(RelativeLayout.CENTER_IN_PARENT);
		adView.setLayoutParams(layout);
		adContainer.addView(adView);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
	    if( bundle != null){
			imagePaths = bundle.getStringArrayList("bitmaps");
			type = bundle.getInt("type");
	    }else{
	    	return;
	    }
		// An empty path list ends the activity before any ad or layout setup.
		if(imagePaths.size()<=0){
			finish();
			return;
		}
		AdManager.getInstance().init(this, "YOUR_AD_MANAGER_PLACEMENT_ID");
		setContentView(R.layout.activity_gif);
		gifView = (GifImageView) findViewById(R.id.gifimageview);
		functionView = (RelativeLayout) findViewById(R.id.functionview);
		clearButton = (ImageView) functionView.findViewById(R.id.clear_cancel);
		clearButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// discard the generated gif unless the user kept it
				if (!downloaded) {
					File file = new File(gifPath);
					if (file.exists()){
						file.delete();
					}
				}
				GifActivity.this.finish();
			}
		});
		downloadButton = (ImageView) functionView.findViewById(R.id.download);
		downloadButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Download only marks the GIF as kept and swaps the icon; nothing is copied, and
				// the file stays at gifPath.
				downloaded = true;
				downloadButton.setImageResource(R.drawable.downloaded_icon);
			}
		});
		continueButton = (ImageView) functionView.findViewById(R.id.continue_prompt);
		continueButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A shared GIF is kept, as the icon says, so clearing afterwards leaves the file.
				downloaded = true;
				downloadButton.setImageResource(R.drawable.downloaded_icon);
				// ShareActivity receives the GIF path under url, together with type 1.
				Intent intent = new Intent(GifActivity.this, ShareActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("url", gifPath);
				bundle.putInt("type", 1);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		// Until encoding finishes only the loader is visible, so the clear, download and share
		// buttons cannot be pressed before the result is shown.
		gifView.setVisibility(View.GONE);
		functionView.setVisibility(View.GONE);
		promptLayout = (RelativeLayout) findViewById(R.id.prompt);
		promptLayout.setVisibility(View.VISIBLE);
		loadingIcon = (ImageView) findViewById(R.id.loading);
		loadingIcon.setImageResource(R.drawable.loading);
		Animation rotate = AnimationUtils.loadAnimation(this, R.anim.rotate);
		loadingIcon.startAnimation(rotate);
		progressText = (TextView) findViewById(R.id.progress_text);

		adContainer = (RelativeLayout) findViewById(R.id.ad_container);

		loadAd();

		// Colour, frame delay and quality are read from SettingsPrefs once, when the activity is
		// created.
		gifEncoder = new Gifflen.Builder()
				.color(SettingsPrefs.getColor())
				.delay(SettingsPrefs.getDelay())
				.quality(SettingsPrefs.getQualityLevel())
				.listener(new Gifflen.OnEncodeFinishListener() {

					@Override
					public void onEncodeFinish(String filePath) {
						// source frames of type 0 are temporary and removed once encoded
						if (type == 0) {
							for (int i = 0; i < imagePaths.size(); i++) {
								File file = new File(imagePaths.get(i));
								if (file.exists()) {
									file.delete();
									// Each deleted frame is passed to MediaScanner.scanFiles right
									// after it is removed.
									MediaScanner.scanFiles(GifActivity.this, file);
								}
							}
						}
						gifView.setVisibility(View.VISIBLE);
						functionView.setVisibility(View.VISIBLE);
						promptLayout.setVisibility(View.GONE);
						// If the file cannot be read as a GIF, the view stays empty while the
						// buttons are already visible.
						try {
							GifDrawable drawable = new GifDrawable(gifPath);
							gifView.setImageDrawable(drawable);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}).build();
		// gifPath is set before the thread starts because encode writes to it, and onEncodeFinish
		// and the clear button read it.
		gifPath = CameraFiles.newGifPath();
		// Encoding runs off the main thread, and every progress value is posted back with
		// runOnUiThread, so 3 of 10 frames done shows 3/10.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Any exception from this first pass leads to one more pass with both sides
					// halved by integer division, so 720 by 1280 becomes 360 by 640, with the same
					// progress display.
					gifEncoder.encode(gifPath, SettingsPrefs.getWidth(), SettingsPrefs.getHeight(), imagePaths,
							new ProgressListener() {
								@Override
								public void onProgress(final int progress) {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											progressText.setText(progress +
													"/" + imagePaths.size());
										}
									});
								}
							});
				} catch (Exception e) {
					// retry at half size
					gifEncoder.encode(gifPath, SettingsPrefs.getWidth() / 2, SettingsPrefs.getHeight() / 2,
							imagePaths, new ProgressListener() {
								@Override
								public void onProgress(final int progress) {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											progressText.setText(progress +
													"/" + imagePaths.size());
										}
									});
								}
							});
				}
			}
		}).start();

	}

	@Override
	protected void onDestroy() {
		// Releases the AdManager instance that onCreate initialises.
		super.onDestroy();
		AdManager.getInstance().release();
	}


	/**
	 * Reports how many frames are done; the activity's implementations touch views only inside
	 * runOnUiThread.
	 */
	public static interface ProgressListener {
		public void onProgress(int progress);
	}
}
