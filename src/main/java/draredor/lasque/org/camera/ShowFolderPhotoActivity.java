/*
 * Shows the photos of one album folder in a three-column grid, with the folder name as the title
 * and a banner in adContainer. onCreate rebuilds an AlbumBean from the intent extras and asks
 * MediaStoreLoader for that album's photos. The loader's callback replaces the adapter's photo
 * list and refreshes the grid. The banner is rebuilt on each onResume, and the back control closes
 * the screen.
 */
package draredor.lasque.org.camera;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnetro.adloadhelper.view.AdHolderLayout;
import com.elnetro.adloadhelper.view.AdLoadListener;
import com.elnetro.adloadhelper.view.AdSlotView;
import com.elnetro.adloadhelper.view.ads.AdBase;

import java.io.File;
import java.util.ArrayList;

import draredor.lasque.org.camera.adapter.AlbumPhotoAdapter;
import draredor.lasque.org.camera.entity.AlbumBean;
import draredor.lasque.org.camera.entity.SelectPhotoEntity;
import draredor.lasque.org.camera.utils.MediaStoreLoader;

public class ShowFolderPhotoActivity extends Activity implements View.OnClickListener {
    private TextView titleView;
    private RelativeLayout backLayout, adContainer;
    /**
     * Null only when the intent carried no extras; onCreate then finishes.
     */
    private AlbumBean albumBean;
    private RecyclerView recyclerView;
    private AlbumPhotoAdapter adapter;
    private AdSlotView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);    //设置全屏
        super.onCreate(savedInstanceState);

        albumBean = this.parseAlbumBean(getIntent().getExtras());
        adapter = new AlbumPhotoAdapter(this, albumBean);
        // With no album to show, the activity ends before any layout is set.
        if (albumBean == null)
            finish();
        else {
            // The callback clears and refills the adapter's own list and does not swap the
            // adapter, so the RecyclerView keeps the one set below. It touches only the adapter,
            // not any view.
            MediaStoreLoader.loadAlbumPhotos(this, albumBean, new AlbumBean.PhotoSelectCallback() {
                @Override
                public void onPhotoSelected(final ArrayList<SelectPhotoEntity> photos) {
                    adapter.photos.clear();
                    adapter.photos.addAll(photos);
                    adapter.notifyDataSetChanged();
                }
            });
            setContentView(R.layout.activity_showfolderphoto);
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.album_header_layout);
            titleView = (TextView) findViewById(R.id.title);
            // Falls back to the app name when the folder name is null or empty.
            titleView.setText(TextUtils.isEmpty(albumBean.folderName) ? getResources().getString(R.string.app_name) : albumBean.folderName);
            backLayout = (RelativeLayout) findViewById(R.id.album_back);
            backLayout.setOnClickListener(this);
            recyclerView = (RecyclerView) findViewById(R.id.showfolderrecyclerview);
            GridLayoutManager manager = new GridLayoutManager(this, 3);
            recyclerView.setLayoutManager(manager);
            recyclerView.setAdapter(adapter);
            adContainer = (RelativeLayout) findViewById(R.id.ad_container);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadAd();
    }

    /**
     * Same banner setup as in ShareActivity: a fresh AdSlotView replaces whatever adContainer
     * held.
     */
    private void loadAd() {
        adView = new AdSlotView(this, new AdHolderLayout(this), "YOUR_AD_VIEW_PLACEMENT_ID", new AdLoadListener() {
            @Override
            public void onAdLoaded(AdBase view) {

            }

            @Override
            public void onAdInteracted(AdBase view) {

            }

            @Override
            public void onAdFailed(AdBase view) {

            }
        });
        if (adView.getParent() != null) {
            ((ViewGroup)adView.getParent()).removeView(adView);
        }
        adContainer.removeAllViews();
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        adView.setLayoutParams(lp);
        adContainer.addView(adView);
    }

    /*
     * 解析相簿对象 (Parse album object)
     */
    private AlbumBean parseAlbumBean(Bundle bundle) {
        // A null bundle returns null, which onCreate treats as the signal to finish.
        if (bundle == null) return null;

        AlbumBean info = new AlbumBean();
        info.folderName = bundle.getString("folderName");
        // The extra key is "imageCounts", so callers must use that exact spelling.
        info.imageCount = bundle.getInt("imageCounts");
        info.topImagePath = bundle.getString("topImagePath");
        // new File throws NullPointerException when "albumFolder" is missing, so callers must
        // always supply it.
        info.folder = new File(bundle.getString("albumFolder"));
        return info;
    }


    /**
     * Only backLayout registers this listener, so any click here closes the screen.
     */
    @Override
    public void onClick(View v) {
        this.finish();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        super.onBackPressed();
    }

}
