/*
 * Lets the user pick several photos from the media store, preview the picks in a horizontal strip
 * and send the decodable ones to GifActivity. onCreate creates the grid and album adapters and
 * starts their asynchronous loads. initViews then attaches those adapters, sizes the footer and
 * next button from the screen width, and sets up the preview strip. The preview adapter keeps no
 * list of its own: it reads the grid adapter's selection on every count and bind, and
 * onSelectionChanged only tells it to redraw. The title's visibility marks the folder list as open
 * for onBackPressed, and the ad slot is rebuilt on every onResume.
 */
package draredor.lasque.org.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnetro.adloadhelper.view.AdHolderLayout;
import com.elnetro.adloadhelper.view.AdLoadListener;
import com.elnetro.adloadhelper.view.AdSlotView;
import com.elnetro.adloadhelper.view.ads.AdBase;

import java.util.ArrayList;
import java.util.LinkedList;

import draredor.lasque.org.camera.adapter.AlbumAdapter;
import draredor.lasque.org.camera.adapter.GifSelectAdapter;
import draredor.lasque.org.camera.entity.AlbumBean;
import draredor.lasque.org.camera.entity.SelectPhotoEntity;
import draredor.lasque.org.camera.interfaces.MultiSelectListener;
import draredor.lasque.org.camera.interfaces.OnPhotosLoadedListener;
import draredor.lasque.org.camera.utils.ImageLoader;
import draredor.lasque.org.camera.utils.MediaStoreLoader;

public class ChoosePhotoToGifActivity extends Activity implements View.OnClickListener ,MultiSelectListener{
    //所有相片对应的文件夹
    private RelativeLayout albumFolderLayout;
    private ListView albumListView;
    private AlbumAdapter albumAdapter;

    private GridView gridView;
    private GifSelectAdapter photoAdapter;
    private LinearLayout footerLayout;

    //预览和提示
    private LinearLayout promptLayout;
    private TextView nextButton;
    private TextView promptText;
    private RecyclerView previewRecyclerView;
    private PreviewAdapter previewAdapter;

    private TextView titleView;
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
        // then drops the ad from an earlier resume.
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
     * Thumbnail strip for the current selection. It reads photoAdapter.selected directly, so it
     * shows new picks only after notifyDataSetChanged, which onSelectionChanged triggers.
     */
    private class PreviewAdapter extends RecyclerView.Adapter {
        private LayoutInflater inflater;

        public PreviewAdapter(){
            inflater = LayoutInflater.from(ChoosePhotoToGifActivity.this);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = inflater.inflate(R.layout.recyclerview_adapter_item,parent,false);
            return new PreviewViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((PreviewViewHolder)holder,position);
        }

        public void bindHolder(PreviewViewHolder holder,int position){
            // Copies the selection into an ArrayList to index it, so strip positions follow
            // selection order.
            SelectPhotoEntity photo = new ArrayList<>(photoAdapter.selected).get(position);
            SelectPhotoEntity tag = (SelectPhotoEntity) holder.itemView.getTag();
            // The tag remembers which photo a recycled holder last showed. The image loads only
            // when the holder is new or the path differs, so rebinding the same photo does not
            // load it again.
            if(tag == null || !tag.path.equals(photo.path)){
                new ImageLoader(ChoosePhotoToGifActivity.this).display(photo.path,holder.thumbnail,
                        100,false,true,true);
                holder.itemView.setTag(photo);
            }
        }

        @Override
        public int getItemCount() {
            // The strip is as long as the selection; with nothing selected it is empty.
            return photoAdapter.selected.size();
        }

        public class PreviewViewHolder extends RecyclerView.ViewHolder {
            public ImageView thumbnail;
            public PreviewViewHolder(View itemView) {
                super(itemView);
                thumbnail = (ImageView) itemView.findViewById(R.id.recycler_adapter_item_imageview);
            }
        }
    }

    private void initViews() {
        gridView =(GridView) findViewById(R.id.choose_photo_gridview);
        gridView.setAdapter(photoAdapter);
        footerLayout = (LinearLayout) findViewById(R.id.choose_photo_footer);

        // Sizes derive from a third of the screen width. On a 1080 px screen, columnWidth is 360,
        // so the footer is 360 tall and the next button is 288 by 72 (four fifths by one fifth).
        // Integer division drops the remainder: 1081 also gives 360.
        int screenWidth = CameraApplication.getInstance().getScreenWidth();
        int columnWidth = screenWidth / 3;

        RelativeLayout.LayoutParams footerLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, columnWidth);
        footerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        footerLayout.setLayoutParams(footerLayoutParams);

        promptLayout = (LinearLayout) findViewById(R.id.prompt_action);
        promptText = (TextView) promptLayout.findViewById(R.id.prompt);
        LinearLayout.LayoutParams actionParams = new LinearLayout.LayoutParams(columnWidth * 4 / 5,columnWidth / 5);
        nextButton = (TextView) promptLayout.findViewById(R.id.next);
        // The activity's onClick serves only this button.
        nextButton.setOnClickListener(this);
        nextButton.setLayoutParams(actionParams);

        previewRecyclerView = (RecyclerView) findViewById(R.id.previewphoto_recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Horizontal orientation makes the preview a single scrolling row.
        layoutManager.setOrientation(OrientationHelper.HORIZONTAL);
        previewRecyclerView.setLayoutManager(layoutManager);
        previewAdapter = new PreviewAdapter();
        previewRecyclerView.setAdapter(previewAdapter);

        albumFolderLayout = (RelativeLayout) findViewById(R.id.albumfolder);
        albumListView = (ListView) findViewById(R.id.album_listview);
        albumListView.setAdapter(albumAdapter);
        albumListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?>  parent, View view, final int position, long id) {
                // Loads the tapped folder's photos asynchronously; position is final so the
                // callback can read the same album again for its name.
                MediaStoreLoader.loadAlbumPhotosFiltered(ChoosePhotoToGifActivity.this,
                        albumAdapter.albums.get(position), new AlbumBean.PhotosLoadCallback() {
                            @Override
                            public void onPhotosLoaded(ArrayList<SelectPhotoEntity> photos) {
                                ((TextView)allPhotosLayout.findViewById(R.id.foldername))
                                        .setText(albumAdapter.albums.get(position).folderName);
                                // Hiding the title clears the "folder list open" state that
                                // onBackPressed checks.
                                titleView.setVisibility(View.GONE);
                                allPhotosLayout.setVisibility(View.VISIBLE);

                                // Replaces the grid's photos with the chosen folder's photos.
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


    /**
     * The passed list is not used, because the preview adapter reads photoAdapter.selected itself.
     * The null check covers a call that arrives before initViews has created the preview adapter.
     */
    @Override
    public void onSelectionChanged(LinkedList<SelectPhotoEntity> selected) {
        if(previewAdapter != null){
            previewAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        // A visible title means the folder list is open, so back closes it; the activity finishes
        // only when the list is already closed.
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
        // Keeps the selected paths in selection order but drops any whose file cannot be decoded.
        // For example, three picks with one unreadable file send two paths. Each check decodes the
        // full image.
        ArrayList<String> imagePaths = new ArrayList<>();
        for(int i = 0; i < photoAdapter.selected.size(); i++){
            String path = photoAdapter.selected.get(i).path;
            if(BitmapFactory.decodeFile(path) != null){
                imagePaths.add(path);
            }
        }

        // With no decodable photo left, the click does nothing.
        if(imagePaths.size() <= 0){
            return;
        }

        Intent intent = new Intent(this, GifActivity.class);
        Bundle bundle = new Bundle();
        // GifActivity receives the int 1 under "type" and the path strings under "bitmaps".
        bundle.putInt("type",1);
        bundle.putStringArrayList("bitmaps",imagePaths);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The custom title has to be requested before setContentView; setFeatureInt below supplies
        // its layout afterwards.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_choosephototogif);

        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.gif_choose_header_layout);
        //全部相片
        allPhotosLayout = (LinearLayout) findViewById(R.id.allphotos);
        allPhotosLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Showing the title marks the folder list as open; the enter animation slides it
                // down from one of its own heights above.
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
                // Leaves the chooser without starting GifActivity.
                finish();
            }
        });

        //gridview
        photoAdapter = new GifSelectAdapter(this, new ArrayList<SelectPhotoEntity>());
        MediaStoreLoader.loadRecentPhotos(this, new OnPhotosLoadedListener() {
            @Override
            public void onPhotosLoaded(ArrayList<SelectPhotoEntity> photos) {
                // A null or empty result leaves the grid unchanged.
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
                // There is no empty check here, so an empty result clears the folder list.
                albumAdapter.albums.clear();
                albumAdapter.albums.addAll(albums);
                albumAdapter.notifyDataSetChanged();
            }
        });
        // Must run after both adapters exist, since it attaches them; it also creates
        // previewAdapter, which onSelectionChanged needs.
        initViews();

        // Y offsets are fractions of the list's own height: exit moves it from 0 to -1 and enter
        // from -1 to 0, each over 200 ms.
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
