/*
 * Lets the user pick one photo from the device's media store and open it in CropMainActivity.
 * onCreate builds the grid and album adapters and starts asynchronous loads of recent photos and
 * of albums. It then wires the views through initAlbumList, which attaches those adapters, so they
 * must exist first. Tapping the "all photos" bar opens the folder list; choosing a folder refills
 * the grid with that folder's photos, and back closes the list before leaving. The title view's
 * visibility serves as the "folder list open" flag, and the ad slot is rebuilt on every onResume.
 */
package draredor.lasque.org.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnetro.adloadhelper.view.AdHolderLayout;
import com.elnetro.adloadhelper.view.AdLoadListener;
import com.elnetro.adloadhelper.view.AdSlotView;
import com.elnetro.adloadhelper.view.ads.AdBase;

import java.util.ArrayList;

import draredor.lasque.org.camera.adapter.AlbumAdapter;
import draredor.lasque.org.camera.adapter.SelectPhotoAdapter;
import draredor.lasque.org.camera.crop.CropMainActivity;
import draredor.lasque.org.camera.entity.AlbumBean;
import draredor.lasque.org.camera.entity.SelectPhotoEntity;
import draredor.lasque.org.camera.interfaces.OnOkVisibleListener;
import draredor.lasque.org.camera.interfaces.OnPhotosLoadedListener;
import draredor.lasque.org.camera.utils.MediaStoreLoader;

public class ChoosePhotoToCropActivity extends Activity implements View.OnClickListener,
        OnOkVisibleListener {
    //所有相片对应的文件夹
    private RelativeLayout albumFolderLayout;
    private ListView albumListView;
    private AlbumAdapter albumAdapter;

    //缩略图
    private GridView gridView;
    private LinearLayout footerLayout;
    //标题
    private TextView titleView;
    private SelectPhotoAdapter photoAdapter;
    private RelativeLayout okLayout;
    private RelativeLayout themeLayout;
    private LinearLayout allPhotosLayout;
    private TranslateAnimation albumEnterAnimation;
    private TranslateAnimation albumExitAnimation;

    //ad
    private AdSlotView adView;
    private RelativeLayout adContainer;

    /**
     * Builds a new ad view on each call and makes it the only child of adContainer, which onCreate
     * must already have found. The listener callbacks are empty, so neither a loaded nor a failed
     * ad changes this screen.
     */
    private void loadAd() {
        adView = new AdSlotView(this,new AdHolderLayout(this),"YOUR_PLACEMENT_ID",
                new AdLoadListener() {
                    @Override
                    public void onAdLoaded(AdBase ad) {

                    }

                    @Override
                    public void onAdInteracted(AdBase ad) {

                    }

                    @Override
                    public void onAdFailed(AdBase ad) {

                    }
                });
        // A view can have only one parent, so any former parent gives it up first. removeAllViews
        // then drops the ad from an earlier resume so ads do not pile up.
        if (adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        adContainer.removeAllViews();
        // Full width, own height, centred in the container.
        RelativeLayout.LayoutParams adLayoutParams = new  RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        adLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        adView.setLayoutParams(adLayoutParams);
        adContainer.addView(adView);
    }

    /**
     * Attaches adapters that onCreate has already created; calling this before they exist would
     * attach null.
     */
    private void initAlbumList() {
        gridView =(GridView) findViewById(R.id.choose_photo_gridview);
        gridView.setAdapter(photoAdapter);
        footerLayout = (LinearLayout) findViewById(R.id.choose_photo_footer);

        albumFolderLayout = (RelativeLayout) findViewById(R.id.albumfolder);
        albumListView = (ListView) findViewById(R.id.album_listview);
        albumListView.setAdapter(albumAdapter);
        albumListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Loads the tapped folder's photos asynchronously; position is final so the
                // callback can read the same album again for its name.
                MediaStoreLoader.loadAlbumPhotosFiltered(ChoosePhotoToCropActivity.this,
                        albumAdapter.albums.get(position), new AlbumBean.PhotosLoadCallback() {
                            @Override
                            public void onPhotosLoaded(ArrayList<SelectPhotoEntity> photos) {
                                ((TextView)allPhotosLayout.findViewById(R.id.foldername))
                                        .setText(albumAdapter.albums.get(position).folderName);
                                // Hiding the title clears the "folder list open" state that
                                // onBackPressed checks, and the bar now shows the chosen folder's
                                // name.
                                titleView.setVisibility(View.GONE);
                                allPhotosLayout.setVisibility(View.VISIBLE);

                                // Replaces rather than appends, so the grid holds only the chosen
                                // folder's photos.
                                photoAdapter.photos.clear();
                                photoAdapter.photos.addAll(photos);
                                photoAdapter.notifyDataSetChanged();

                                albumFolderLayout.startAnimation(albumExitAnimation);
                                albumFolderLayout.setVisibility(View.GONE);
                            }
                        });
            }
        });
    }

    @Override
    public void showOkButton() {
        // A call that arrives before onCreate has found okLayout does nothing instead of throwing.
        if(null != okLayout){
            okLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // A visible title means the folder list is open, since the all-photos click shows both.
        // Back then closes the list with the same slide-up used after choosing a folder, and the
        // activity finishes only when the list is already closed.
        if (titleView.getVisibility() == View.VISIBLE) {
            titleView.setVisibility(View.GONE);
            allPhotosLayout.setVisibility(View.VISIBLE);
            albumFolderLayout.startAnimation(albumExitAnimation);
            albumFolderLayout.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // Does nothing when no photo is selected or its file cannot be decoded into a bitmap, for
        // example a deleted file; decoding loads the whole image just for this test.
        if(photoAdapter.selected == null
                || BitmapFactory.decodeFile(photoAdapter.selected.path) == null){
            return;
        }
        Intent intent = new Intent(this, CropMainActivity.class);
        // The crop screen receives the selected entity under the key "SelectPhotoEntity".
        intent.putExtra("SelectPhotoEntity",photoAdapter.selected);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // A custom title has to be requested before setContentView; setFeatureInt below, which
        // supplies its layout, must come after it.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        super.onCreate(savedInstanceState);

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_choosephototocrop);

        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.crop_choose_header_layout);

        okLayout = ((RelativeLayout) findViewById(R.id.ok));
        // The activity's onClick serves only this button.
        okLayout.setOnClickListener(this);

        //全部相片
        allPhotosLayout = (LinearLayout) findViewById(R.id.allphotos);
        allPhotosLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Showing the title marks the folder list as open; the enter animation slides the
                // list down from one of its own heights above.
                titleView.setVisibility(View.VISIBLE);
                allPhotosLayout.setVisibility(View.GONE);
                albumFolderLayout.startAnimation(albumEnterAnimation);
                albumFolderLayout.setVisibility(View.VISIBLE);
            }
        });
        titleView = (TextView) findViewById(R.id.title);

        //返回主题界面
        themeLayout = (RelativeLayout) findViewById(R.id.custom_theme_rl);
        themeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves the chooser without opening the crop screen.
                finish();
            }
        });

        //gridview
        photoAdapter = new SelectPhotoAdapter(this, new ArrayList<SelectPhotoEntity>());
        MediaStoreLoader.loadRecentPhotos(this, new OnPhotosLoadedListener() {
            @Override
            public void onPhotosLoaded(ArrayList<SelectPhotoEntity> photos) {
                // A null or empty result leaves the grid as it is instead of clearing it.
                if (null == photos || photos.size() == 0) {
                    return;
                }

                photoAdapter.photos.clear();
                photoAdapter.photos.addAll(photos);
                photoAdapter.notifyDataSetChanged();
            }
        });

        //listview
        albumAdapter = new AlbumAdapter(this);
        MediaStoreLoader.loadAlbums(this, new AlbumBean.AlbumsLoadCallback() {
            @Override
            public void onAlbumsLoaded(ArrayList<AlbumBean> albums) {
                // Unlike the recent-photos load, there is no empty check here, so an empty result
                // clears the folder list.
                albumAdapter.albums.clear();
                albumAdapter.albums.addAll(albums);
                albumAdapter.notifyDataSetChanged();
            }
        });

        // Must run after both adapter constructions above.
        initAlbumList();

        // Offsets are fractions of the view's own size: the exit animation moves Y from 0 to -1
        // (up out of sight) and the enter animation from -1 to 0, each over 200 ms. Only the click
        // and back handlers use them, so creating them after initAlbumList is enough.
        albumExitAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF,-0f,
                Animation.RELATIVE_TO_SELF,0f,
                Animation.RELATIVE_TO_SELF,0f,
                Animation.RELATIVE_TO_SELF,-1f);
        albumExitAnimation.setDuration(200);

        albumEnterAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF,-0f,
                Animation.RELATIVE_TO_SELF,0f,
                Animation.RELATIVE_TO_SELF,-1f,
                Animation.RELATIVE_TO_SELF,0f);
        albumEnterAnimation.setDuration(200);

        // Found here so that loadAd, first run from onResume after onCreate, has its container.
        adContainer = (RelativeLayout) findViewById(R.id.ad_container);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen and replaces the previous ad.
        loadAd();
    }
}
