/*
 * Lists the device's photo albums and opens ShowFolderPhotoActivity for the tapped one. The
 * adapter is created first and then filled by MediaStoreLoader's callback, which replaces its
 * whole list. A click reads the album at that position, packs it with toBundle, and starts the
 * next screen only if a bundle came back. Ads take two paths: a placement is preloaded once in
 * onCreate and the manager is released in onDestroy, while each onResume rebuilds the banner
 * inside adContainer, which onCreate must have looked up first.
 */
package draredor.lasque.org.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnetro.adloadhelper.AdManager;
import com.elnetro.adloadhelper.view.AdHolderLayout;
import com.elnetro.adloadhelper.view.AdLoadListener;
import com.elnetro.adloadhelper.view.AdSlotView;
import com.elnetro.adloadhelper.view.ads.AdBase;

import java.util.ArrayList;

import draredor.lasque.org.camera.adapter.AlbumAdapter;
import draredor.lasque.org.camera.entity.AlbumBean;
import draredor.lasque.org.camera.utils.MediaStoreLoader;

public class AlbumActivity extends Activity
{
    private ListView albumList;
    private AlbumAdapter albumAdapter;
    private RelativeLayout adContainer;
    private AdSlotView adView;

    /**
     * Returns null for a null album, which makes the click handler do nothing. Otherwise folder
     * must be non-null, since its path is read, and these four keys are the only extras the
     * started screen receives.
     */
    private Bundle toBundle(AlbumBean album)
    {
        if (album == null) return null;

        Bundle bundle = new Bundle();
        bundle.putString("folderName", album.folderName);
        bundle.putInt("imageCounts", album.imageCount);
        bundle.putString("topImagePath", album.topImagePath);
        bundle.putString("albumFolder", album.folder.getPath());

        return bundle;
    }

    private void loadAd(){
        adView=new AdSlotView(this, new AdHolderLayout(this), "YOUR_BANNER_PLACEMENT_ID", new AdLoadListener() {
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
        if (adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        // Emptying the container on each call keeps a single banner, since loadAd runs on every
        // resume and creates a new slot each time.
        adContainer.removeAllViews();
        RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        adView.setLayoutParams(layoutParams);
        adContainer.addView(adView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The custom title must be requested before setContentView, and the title layout can only
        // be set after it, as done further down.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        albumAdapter = new AlbumAdapter(this);

        MediaStoreLoader.loadAlbums(this, new AlbumBean.AlbumsLoadCallback()
        {
            @Override
            public void onAlbumsLoaded(ArrayList<AlbumBean> albums)
            {
                // Clearing before adding replaces rather than appends, so a second load cannot
                // duplicate albums.
                albumAdapter.albums.clear();
                albumAdapter.albums.addAll(albums);
                albumAdapter.notifyDataSetChanged();
            }
        });
        setContentView(R.layout.activity_album);
        this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.album_header_layout);

        TextView title = (TextView)this.findViewById(R.id.title);
        title.setText(this.getResources().getString(R.string.folder));
        RelativeLayout backLayout = (RelativeLayout)this.findViewById(R.id.album_back);
        backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlbumActivity.this.finish();
			}
		});

        albumList = (ListView)this.findViewById(R.id.album_listview);
        albumList.setAdapter(albumAdapter);
        albumList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Position indexes the adapter list directly, which holds because no header rows
                // are added to this list view.
                AlbumBean album = albumAdapter.albums.get(position);
                Bundle bundle = toBundle(album);
                if(bundle!=null){
                    Intent intent = new Intent(AlbumActivity.this, ShowFolderPhotoActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });

        // Looked up here so loadAd, called from onResume after onCreate, has a container to fill.
        adContainer = (RelativeLayout) findViewById(R.id.ad_container);
        AdManager.getInstance().preload(this, "YOUR_PRELOAD_PLACEMENT_ID");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AdManager.getInstance().release();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadAd();
    }

}
