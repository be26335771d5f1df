/*
 * Pages full screen through the photos of one album and acts on the page in view. onCreate reads
 * the album and start index from the extras, then loadAlbum resolves the album folder and asks
 * MediaStoreLoader for its photos. The callback fills the shared photos list and calls setupPager,
 * which builds the adapter and page listener. The fields position and currentPhoto track the
 * visible page; the page listener and deleteCurrent keep them current, and the delete, filter and
 * share handlers act on currentPhoto. The filter path hands a sampled bitmap to the TuSdk edit
 * component, saves the result and opens ShareActivity.
 */
package draredor.lasque.org.camera;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import org.lasque.tusdk.TuSdkGeeV1;
import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.impl.activity.TuFragment;
import org.lasque.tusdk.impl.components.TuEditMultipleComponent;
import org.lasque.tusdk.modules.components.TuSdkComponent;

import draredor.lasque.org.camera.fragment.CameraLauncher;
import draredor.lasque.org.camera.fragment.SharpnessComponent;
import draredor.lasque.org.camera.fragment.SkinComponent;
import draredor.lasque.org.camera.entity.AlbumBean;
import draredor.lasque.org.camera.entity.SelectPhotoEntity;
import draredor.lasque.org.camera.interfaces.FileCallback;
import draredor.lasque.org.camera.utils.BitmapSaver;
import draredor.lasque.org.camera.utils.CameraFiles;
import draredor.lasque.org.camera.utils.CameraUtils;
import draredor.lasque.org.camera.utils.ImageLoader;
import draredor.lasque.org.camera.utils.MediaScanner;
import draredor.lasque.org.camera.utils.MediaStoreLoader;
import draredor.lasque.org.camera.utils.SettingsPrefs;
import draredor.lasque.org.camera.views.XjViewPager;

import com.elnetro.adloadhelper.AdManager;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 预览图片
 */
public class ViewPagerActivity extends Activity  {

    /**
     * Created in initViewPager and used by every page that PhotoPagerAdapter builds, so pages can
     * only be made after that call.
     */
    private ImageLoader imageLoader;
    private XjViewPager viewPager;
    private PhotoPagerAdapter pagerAdapter;
    /**
     * Backing list of PhotoPagerAdapter; loads and deletes change this same list object in place.
     */
    private ArrayList<SelectPhotoEntity> photos = new ArrayList<>();
    private AlbumBean album;
    /**
     * Index of the page in view; it starts as the extras' value, which may be past the end of the
     * loaded list.
     */
    private int position = 0;
    /**
     * Photo that the delete, filter and share handlers act on; it is null until setupPager runs,
     * so those handlers return early before the album has loaded.
     */
    private SelectPhotoEntity currentPhoto;
    private boolean loaded = true;

    /**
     * 适配器
     *
     * @param viewPager
     */
    private void setupPager(ViewPager viewPager) {
        // Reads titleView and viewPager, so initTitleBar and initViewPager must have run first;
        // the album callback only calls this with a non-empty list.
        pagerAdapter = new PhotoPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        //至多预加载图片个数
        viewPager.setOffscreenPageLimit(3);
        viewPager.setCurrentItem(position);
        // Clamps a start index past the end to the last photo: with 5 photos and position 7,
        // currentPhoto is index 4 and the title reads 5/5.
        currentPhoto = photos.get(position < photos.size() ? position : photos.size() - 1);
        //更新标题
        titleView.setText(Math.min(position, photos.size() - 1) + 1 + "/" + photos.size());
        // Each swipe updates position and currentPhoto together, so the action handlers target the
        // page in view.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPhoto = photos.get(position);
                ViewPagerActivity.this.position = position;
                //更新标题
                titleView.setText(ViewPagerActivity.this.position + 1 + "/" + photos.size());
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }


    /**
     * 加载相册图内容
     */
    private void loadAlbum() {
        // When the album came without a folder, its parent directory is taken from topImagePath;
        // if that yields no existing folder, loading stops and the pager stays without an adapter.
        if (album.folder == null) {
            File photo = new File(album.topImagePath);
            if (photo.exists()) {
                album.folder = photo.getParentFile();
            }
            if (album.folder == null || !album.folder.exists()) {
                return;
            }
        }
        MediaStoreLoader.loadAlbumPhotos(this, album, new AlbumBean.PhotoSelectCallback() {
            @Override
            public void onPhotoSelected(ArrayList<SelectPhotoEntity> selectPhotoEntities) {
                // An empty or null result leaves any earlier list and pager as they were.
                if (selectPhotoEntities == null || selectPhotoEntities.size() == 0) {
                    return;
                }
                // Replaces the earlier contents, so a repeat load does not append duplicates
                // before the pager is rebuilt.
                if (photos.size() > 0) {
                    photos.clear();
                }
                photos.addAll(selectPhotoEntities);
                setupPager(viewPager);
            }
        });
    }


    private RelativeLayout backLayout;
    private TextView titleView;

    /**
     * Looks up views of the custom title layout installed in onCreate; tapping the back area
     * finishes the activity.
     */
    private void initTitleBar() {
        backLayout = (RelativeLayout) findViewById(R.id.custom_theme_rl);
        titleView = (TextView) findViewById(R.id.title);

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initViewPager() {
        // Names the pager for shared-element transitions and creates the image loader the pages
        // need.
        viewPager = (XjViewPager) this.findViewById(R.id.view_pager);
        ViewCompat.setTransitionName(viewPager, "pickture");
        imageLoader = new ImageLoader(this);
    }

    /**
     * 读取参数
     */
    private void readIntent() {
        // When the intent has no extras the activity finishes and onCreate stops. When there is no
        // intent at all, album stays null and loadAlbum dereferences it.
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                album = bundle.getParcelable("album");
                // With extras but no album parcel, builds an album for the camera's save folder;
                // setting folder here lets loadAlbum skip the topImagePath lookup.
                if (album == null) {
                    album = new AlbumBean();
                    File folder = new File(CameraFiles.ensureCameraDir()); //获取保存图片的文件夹
                    album.folderName = folder.getName(); //相片夹的名称
                    album.folder = folder; //相片夹
                }
                // A missing "position" reads as 0, the first photo.
                position = bundle.getInt("position");
            } else {
                finish();
            }
        }
    }

    /**
     * Deletes the shown photo's file and its MediaStore row, then removes it from the list. The
     * whole body is wrapped so any failure is logged and goes no further.
     */
    public void deleteCurrent() {
        try {
            if (currentPhoto == null || TextUtils.isEmpty(currentPhoto.path)) {
                return;
            }

            File file = new File(currentPhoto.path);

            if (file.exists()) {
                file.delete();
                // Rescans the deleted path so the media index notices the removal.
                MediaScanner.scanFiles(this, file);
            }

            ContentResolver resolver = getContentResolver();
            String where = MediaStore.Images.Media.DATA + " LIKE ?";
            String[] selectionArgs = new String[]{currentPhoto.path
            };
            // Removes rows whose DATA column matches the path even when the file was already gone.
            resolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, where, selectionArgs);
            if (photos.contains(currentPhoto)) {
                photos.remove(currentPhoto);
                // Set only when the list actually shrank, so the gallery screen knows its data is
                // stale.
                GalleryActivity.needsReload = true;
            }

            if (photos.size() == 0) {
                // Deleting the last remaining photo closes the screen.
                finish();
            } else {
                // A fresh adapter makes the pager rebuild all pages; this adapter keeps the
                // default getItemPosition, so notifying alone would leave the removed photo's page
                // on screen.
                pagerAdapter = new PhotoPagerAdapter();
                viewPager.setAdapter(pagerAdapter);
                // Keeps the same index, which now shows the next photo. When the last photo was
                // deleted, it wraps to 0. The shown photo and the title follow.
                position = position < photos.size() ? position : 0;
                // With photos A, B, C and B shown at index 1, deleting B leaves A, C, and index 1
                // now shows C with the title 2/2.
                viewPager.setCurrentItem(position);
                currentPhoto = photos.get(position);
                titleView.setText(position + 1 + "/" + photos.size());
            }
        } catch (Exception e) {
            Log.e("aaaa", "deleteCurrent: " + e);
        }
    }

    /**
     * Layout click handler that opens the camera through CameraLauncher.
     */
    public void albumCamera(View view) {
        CameraLauncher launcher = new CameraLauncher();
        launcher.launch(this);
    }

    /**
     * 删除当前图片
     *
     * @param view
     */
    public void clickDelete(final View view) {
        // Deletes at once, with no confirmation step.
        deleteCurrent();
    }


    public void clickFilter(View view) {
        // Decodes the file sampled down to about the screen's size on the UI thread. With no photo
        // shown, or an undecodable file, it does nothing.
        if (currentPhoto == null) {
            return;
        }
        Bitmap image = CameraUtils.decodeSampledBitmap(currentPhoto.path, getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
        if (image != null) {
            // When editing finishes, the result image is saved with a watermark if the settings
            // ask for one; on success ShareActivity opens with the saved path and type 3, and a
            // save error is only logged.
            TuSdkComponent.TuSdkComponentDelegate delegate = new TuSdkComponent.TuSdkComponentDelegate() {
                @Override
                public void onComponentFinished(TuSdkResult result, Error error, TuFragment lastFragment) {
                    BitmapSaver.saveBitmap(ViewPagerActivity.this, result.image, SettingsPrefs.isWatermark(), new FileCallback() {
                                @Override
                                public void onSuccess(File file) {
                                    AdManager.getInstance().loadAd(ViewPagerActivity.this, "YOUR_PLACEMENT_ID");
                                    AdManager.getInstance().destroy();

                                    Intent intent = new Intent(ViewPagerActivity.this, ShareActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("url", file.getPath());
                                    bundle.putInt("type", 3);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                }

                                @Override
                                public void onError(Exception e) {
                                    Log.e("aaaa", "onIOFailed: "+e);
                                }
                            }
                    );
                }
            };
            AdManager.getInstance().loadAd(ViewPagerActivity.this, "YOUR_PLACEMENT_ID");
            // Builds the multi-step editor around the delegate, swapping in this app's skin and
            // sharpness components and enabling filter settings.
            TuEditMultipleComponent editMultipleComponent =
                    TuSdkGeeV1.editMultipleCommponent(ViewPagerActivity.this,
                            delegate);
            //设置美颜组件和锐化组件
            editMultipleComponent.componentOption().editSkinOption().setComponentClazz(SkinComponent.class);
            editMultipleComponent.componentOption().editSharpnessOption().setComponentClazz(SharpnessComponent.class);
            editMultipleComponent.componentOption().editFilterOption().setEnableFilterConfig(true);
            // 不保存到相册
            editMultipleComponent.componentOption().editMultipleOption().setSaveToAlbum(false);
            // 不保存到临时目录
            editMultipleComponent.componentOption().editMultipleOption().setSaveToTemp(false);

            // The editor starts from the sampled bitmap, not the full-size file, and closes itself
            // when done.
            editMultipleComponent.setImage(image)
                    // 设置处理完成是否自动关闭
                    .setAutoDismissWhenCompleted(true)
                    .showComponent();
        }
    }

    public void clickShare(View view) {
        if (currentPhoto == null) {
            return;
        }
        // Shares the current photo's file path; before the album loads there is nothing to share.
        CameraUtils.shareImage(this, currentPhoto.path);
    }


    /**
     * Pager adapter over the activity's photos list; each page object is the PhotoView itself,
     * which is why isViewFromObject compares by identity.
     */
    class PhotoPagerAdapter extends PagerAdapter {

        public View createPage(ViewGroup container, int position) {
            PhotoView photoView = new PhotoView(container.getContext());
            // Loads each page about the screen's width wide into a fresh PhotoView. Pages are not
            // recycled; destroyItem simply removes them.
            imageLoader.display(photos.get(position).path, photoView, container.getResources().getDisplayMetrics().widthPixels, false, true, true);
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The tap listener is empty, so taps on a page have no effect.
            photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

                @Override
                public void onViewTap(View view, float x, float y) {
                }
            });
            return photoView;
        }

        @Override
        public int getCount() {
            // Reads the live list size each time the pager asks.
            return photos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return createPage(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content view is set, so the custom title
        // and full-screen flags come first.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        readIntent();
        // readIntent finishes the activity when extras are missing, so setup stops here.
        if (isFinishing()) {
            return;
        }
        loadAlbum();
        setContentView(R.layout.activity_view_pager);
        // Installs the header layout holding the back area and title, which initTitleBar then
        // finds; it must follow setContentView.
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.viewpage_header_layout);
        initTitleBar();
        initViewPager();
        AdManager.getInstance().loadAd(ViewPagerActivity.this,
                "YOUR_PLACEMENT_ID");
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the ad manager used by the load calls in onCreate and clickFilter.
        AdManager.getInstance().destroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


}
