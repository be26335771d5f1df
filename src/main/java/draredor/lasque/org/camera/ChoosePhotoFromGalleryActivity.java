/*
 * Lets the user pick photos from the device gallery. A grid starts with recent photos, a folder
 * panel above it lists albums, and showAlbumPhotos swaps the grid to one album's photos. When the
 * "type" extra is nonzero, a horizontal strip shows the photos held in photoAdapter.selected, and
 * the start text sends their paths to PuzzleActivity. The visibility of titleText doubles as the
 * panel state: visible means the album panel is open. onCreate must run readIntent and initData
 * before initViews, so albumType and both adapters exist when the views are bound.
 */
package draredor.lasque.org.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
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

import draredor.lasque.org.camera.adapter.AlbumAdapter2;
import draredor.lasque.org.camera.adapter.SelectPhotoAdapter2;
import draredor.lasque.org.camera.entity.AlbumBean;
import draredor.lasque.org.camera.entity.SelectPhotoEntity;
import draredor.lasque.org.camera.interfaces.OnPhotosLoadedListener;
import draredor.lasque.org.camera.utils.ImageLoader;
import draredor.lasque.org.camera.utils.MediaStoreLoader;

public class ChoosePhotoFromGalleryActivity extends Activity {
    /**
     * Shared by every open and close of the album panel. They are built in initData, so they are
     * null until it runs.
     */
    private TranslateAnimation slideInAnimation;
    private TranslateAnimation slideOutAnimation;

    private TextView titleText;
    private View line;

    private RelativeLayout okLayout;
    private RelativeLayout customThemeLayout;
    private LinearLayout allPhotosLayout;

    private GridView photoGrid;
    private RelativeLayout adContainer;
    private RelativeLayout albumFolderLayout;
    private ListView albumList;

    private RelativeLayout selectedLayout;
    private TextView pickChooseText;
    private TextView startText;
    private RecyclerView selectedRecycler;

    private SelectPhotoAdapter2 photoAdapter;
    private AlbumAdapter2 albumAdapter;
    private SelectedPhotoAdapter selectedAdapter;

    /**
     * Zero hides the selection strip and leaves selectedAdapter null; any other value shows the
     * strip.
     */
    public int albumType;

    private AdSlotView adView;

    /**
     * A missing intent or a missing extra both leave albumType at 0.
     */
    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            albumType = intent.getIntExtra("type", 0);
        }
    }

    /**
     * Needs setContentView to have run, as the custom title layout can only be set afterwards.
     * titleText is looked up after the listeners that use it, which works because they only run on
     * a click.
     */
    private void initTopBar() {
        this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.choose_photo_header_layout);

        okLayout = (RelativeLayout) this.findViewById(R.id.ok);
        okLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        allPhotosLayout = (LinearLayout) this.findViewById(R.id.allphotos);
        // Opens the album panel: the title shows, the current-folder label hides, and the panel
        // slides down into view.
        allPhotosLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                titleText.setVisibility(View.VISIBLE);
                allPhotosLayout.setVisibility(View.GONE);

                albumFolderLayout.startAnimation(slideOutAnimation);
                albumFolderLayout.setVisibility(View.VISIBLE);
            }
        });

        titleText = (TextView) this.findViewById(R.id.title);

        customThemeLayout = (RelativeLayout) this.findViewById(R.id.custom_theme_rl);
        customThemeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts as back: with the panel open it closes it and shows the folder label,
                // otherwise it leaves the screen.
                if (titleText.getVisibility() == View.VISIBLE) {
                    titleText.setVisibility(View.GONE);
                    allPhotosLayout.setVisibility(View.VISIBLE);

                    albumFolderLayout.startAnimation(slideInAnimation);
                    albumFolderLayout.setVisibility(View.GONE);
                } else {
                    finish();
                }
            }
        });
    }

    private void initData() {
        photoAdapter = new SelectPhotoAdapter2(ChoosePhotoFromGalleryActivity.this, new ArrayList<SelectPhotoEntity>());
        MediaStoreLoader.loadRecentPhotos(ChoosePhotoFromGalleryActivity.this, new OnPhotosLoadedListener() {
            @Override
            public void onPhotosLoaded(ArrayList<SelectPhotoEntity> entities) {
                // A null or empty result leaves the grid unchanged instead of clearing it.
                if (entities != null && entities.size() != 0) {
                    photoAdapter.entities.clear();
                    photoAdapter.entities.addAll(entities);
                    photoAdapter.notifyDataSetChanged();
                }
            }
        });

        albumAdapter = new AlbumAdapter2(this);
        MediaStoreLoader.loadAlbums(this, new AlbumBean.AlbumsLoadCallback() {
            @Override
            public void onAlbumsLoaded(ArrayList<AlbumBean> albums) {
                // Replaces the album list, so a repeated load cannot duplicate entries.
                albumAdapter.albums.clear();
                albumAdapter.albums.addAll(albums);
                albumAdapter.notifyDataSetChanged();
            }
        });

        // Y goes from 0 to -1 times the panel's own height, sliding it up out of view; the next
        // animation runs the reverse, from -1 to 0.
        slideInAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
        slideInAnimation.setDuration(200);
        slideOutAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
        slideOutAnimation.setDuration(200);
    }

    private void initViews() {
        adContainer = (RelativeLayout) findViewById(R.id.ad_container);

        photoGrid = (GridView) this.findViewById(R.id.choose_photo_gridview);
        albumFolderLayout = (RelativeLayout) this.findViewById(R.id.albumfolder);

        albumList = (ListView) findViewById(R.id.album_listview);

        // Both adapters come from initData, which onCreate calls first. Binding them before
        // loading finishes works because each load callback calls notifyDataSetChanged.
        photoGrid.setAdapter(photoAdapter);
        albumList.setAdapter(albumAdapter);

        selectedLayout = (RelativeLayout) this.findViewById(R.id.selected);
        pickChooseText = (TextView) this.findViewById(R.id.pic_choose_tv);
        startText = (TextView) this.findViewById(R.id.start_tv);
        line = this.findViewById(R.id.line);
        selectedRecycler = (RecyclerView) findViewById(R.id.pic_select_rv);
        if (albumType == 0) {
            selectedLayout.setVisibility(View.GONE);
        } else {
            selectedLayout.setVisibility(View.VISIBLE);
            initSelectedRecycler();
        }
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
        // Emptying the container keeps one banner across repeated resumes, as each call makes a
        // new slot.
        adContainer.removeAllViews();
        RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        adView.setLayoutParams(layoutParams);
        adContainer.addView(adView);
    }

    /**
     * Lays the strip out horizontally and attaches an adapter that reads photoAdapter.selected
     * directly, so the strip shows the grid's selection whenever it is notified.
     */
    private void initSelectedRecycler() {
        if (selectedRecycler != null) {
            LinearLayoutManager linearManager = new LinearLayoutManager(this);
            linearManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            selectedRecycler.setLayoutManager(linearManager);
            selectedAdapter = new SelectedPhotoAdapter();
            selectedRecycler.setAdapter(selectedAdapter);
        }
    }

    /**
     * Refreshes the strip; with no photo picked, the start text loses its listener.
     */
    public void updateStartButton() {
        if (photoAdapter.selected.size() > 0) {
            // The listener reads the selection when tapped, not when set, so later picks are
            // included as long as the list is non-empty. With photos A and B picked,
            // PuzzleActivity gets the list [A.path, B.path] under the "SelectPhotoEntity" key.
            startText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<String> result = new ArrayList<>();
                    for (int i = 0; i < photoAdapter.selected.size(); i++) {
                        result.add(photoAdapter.selected.get(i).path);
                    }
                    Intent intent = new Intent(ChoosePhotoFromGalleryActivity.this, PuzzleActivity.class);
                    intent.putExtra("SelectPhotoEntity", result);
                    startActivity(intent);
                }
            });
        } else {
            startText.setOnClickListener(null);
        }
        // Null when albumType is 0, because the strip adapter is only made in
        // initSelectedRecycler.
        if (selectedAdapter != null) {
            selectedAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Adapter for the strip. Its item count and items both come from photoAdapter.selected, so any
     * change to the selection must be followed by notifyDataSetChanged, which updateStartButton
     * does.
     */
    private class SelectedPhotoAdapter extends RecyclerView.Adapter<SelectedPhotoAdapter.SelectedPhotoHolder>{

        private LayoutInflater inflater;

        public SelectedPhotoAdapter() {
            inflater = LayoutInflater.from(ChoosePhotoFromGalleryActivity.this);
        }

        public class SelectedPhotoHolder extends RecyclerView.ViewHolder {

            public ImageView imageView;
            public ImageView deleteButton;

            public SelectedPhotoHolder(View itemView) {
                super(itemView);
                imageView = (ImageView) itemView.findViewById(R.id.recycler_adapter_item_imageview);
                deleteButton = (ImageView) itemView.findViewById(R.id.item_delete);
            }
        }

        public SelectedPhotoHolder createHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.double_choose_recyclerview_adapter_item, parent, false);
            return new SelectedPhotoHolder(view);
        }

        public void bindHolder(final SelectedPhotoHolder holder, int position) {
            // Copies the selection into a new list before indexing; position is valid because
            // getItemCount returns the same selection's size.
            final SelectPhotoEntity entity = new ArrayList<>(photoAdapter.selected).get(position);
            SelectPhotoEntity item = (SelectPhotoEntity) holder.itemView.getTag();

            // Reload the thumbnail only when the recycled view shows another photo
            if (item == null || !item.path.equals(entity.path)){
                ImageLoader imageLoader = new ImageLoader(ChoosePhotoFromGalleryActivity.this);
                imageLoader.display(entity.path, holder.imageView, 100, false, true, true);
                // The tag records which photo this view shows, for the check above on the next
                // bind.
                holder.itemView.setTag(entity);
            }

            // The entity is captured at bind time. The isSelected check means a second tap after
            // removal does nothing, and updateStartButton then refreshes the strip and the start
            // action.
            holder.deleteButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (photoAdapter.isSelected(entity)) {
                        photoAdapter.deselect(entity);
                        updateStartButton();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return photoAdapter.selected.size();
        }

        @Override
        public void onBindViewHolder(final SelectedPhotoHolder holder, int position) {
            bindHolder(holder, position);
        }

        @Override
        public SelectedPhotoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }
    }

    /**
     * Loads the album's photos, replaces the grid contents with them, puts the album name in the
     * folder label, and closes the panel the same way the back action does. Unlike the
     * recent-photos load, an empty result here does clear the grid.
     */
    public void showAlbumPhotos(final AlbumBean album) {
        MediaStoreLoader.loadAlbumPhotos(ChoosePhotoFromGalleryActivity.this, album, new AlbumBean.PhotoSelectCallback() {
            @Override
            public void onPhotoSelected(ArrayList<SelectPhotoEntity> photos) {
                photoAdapter.entities.clear();
                photoAdapter.entities.addAll(photos);
                photoAdapter.notifyDataSetChanged();

                TextView folderName = (TextView) allPhotosLayout.findViewById(R.id.foldername);
                folderName.setText(album.folderName);

                titleText.setVisibility(View.GONE);
                allPhotosLayout.setVisibility(View.VISIBLE);

                albumFolderLayout.startAnimation(slideInAnimation);
                albumFolderLayout.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The custom title must be requested before the content view is set. readIntent comes next
        // so albumType is known before initViews uses it.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        super.onCreate(savedInstanceState);

        readIntent();

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setContentView(R.layout.activity_choosephotofromgallery);
        initTopBar();

        initData();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the banner on every resume; adContainer is found in initViews during onCreate.
        loadAd();
    }
}
