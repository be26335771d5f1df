/*
 * Shows recent photos in a three-column grid, with an ad slot rebuilt on each resume and handlers
 * to open albums, open the camera or leave. The adapter is filled once at creation. It is filled
 * again on resume when the static needsReload flag is set. AdManager is initialised in onCreate
 * and released in onDestroy.
 */
package draredor.lasque.org.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.elnetro.adloadhelper.AdManager;
import com.elnetro.adloadhelper.view.AdHolderLayout;
import com.elnetro.adloadhelper.view.AdLoadListener;
import com.elnetro.adloadhelper.view.AdSlotView;
import com.elnetro.adloadhelper.view.ads.AdBase;

import java.util.ArrayList;

import draredor.lasque.org.camera.adapter.AlbumPhotoAdapter;
import draredor.lasque.org.camera.entity.SelectPhotoEntity;
import draredor.lasque.org.camera.fragment.CameraLauncher;
import draredor.lasque.org.camera.interfaces.OnPhotosLoadedListener;
import draredor.lasque.org.camera.utils.MediaStoreLoader;

public class GalleryActivity extends Activity {
	
	// set elsewhere to make onResume reload the photo list
	public static boolean needsReload = false;
	private RecyclerView photoRecycler;
	private AlbumPhotoAdapter galleryAdapter;
	private AdSlotView adView;
	private RelativeLayout adContainer;
	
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

	private void loadPhotos(){
		// The adapter exists before the loader starts and is given to the RecyclerView in
		// onCreate; the callback fills its photos list in place, and an empty first result leaves
		// it empty.
		galleryAdapter = new AlbumPhotoAdapter(this,null);
		MediaStoreLoader.loadRecentPhotos(this,new OnPhotosLoadedListener() {
			
			@Override
			public void onPhotosLoaded(ArrayList<SelectPhotoEntity> list) {
				if(list == null || list.size() == 0){
					return;
				}
				galleryAdapter.photos.clear();
				galleryAdapter.photos.addAll(list);
				galleryAdapter.notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * galleryAlbum, galleryBack and galleryCamera each take a View only to match a click handler
	 * signature and ignore it.
	 */
	public void galleryAlbum(View v){
		Intent intent = new Intent(GalleryActivity.this,AlbumActivity.class);
		startActivity(intent);
	}
	
	public void galleryBack(View v){
		finish();
	}
	
	public void galleryCamera(View v){
		CameraLauncher launcher = new CameraLauncher();
		launcher.launch(GalleryActivity.this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// loadPhotos runs before super.onCreate, so galleryAdapter already exists when setAdapter
		// is called below.
		loadPhotos();
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.header_layout);
		photoRecycler = (RecyclerView) findViewById(R.id.gv_photo);
		GridLayoutManager gridLayout = new GridLayoutManager(this, 3);
		photoRecycler.setLayoutManager(gridLayout);
		photoRecycler.setAdapter(galleryAdapter);
		adContainer = (RelativeLayout) findViewById(R.id.ad_container);
		AdManager.getInstance().init(this, "YOUR_AD_MANAGER_PLACEMENT_ID");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AdManager.getInstance().release();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// loadAd runs on every resume and replaces the previous ad view in adContainer.
		loadAd();
		// The flag is cleared before loading, so later resumes reload only if something sets it
		// again.
		if(needsReload){
			needsReload = false;
			MediaStoreLoader.loadRecentPhotos(this,new OnPhotosLoadedListener() {

				@Override
				public void onPhotosLoaded(ArrayList<SelectPhotoEntity> list) {
					// An empty result clears the grid: its photos were deleted meanwhile.
					if(list == null){
						return;
					}
					galleryAdapter.photos.clear();
					galleryAdapter.photos.addAll(list);
					galleryAdapter.notifyDataSetChanged();
				}
			});
		}
	}
	
}
