/*
 * Places one photo inside a picture-in-picture frame and saves the result. onCreate decodes the
 * photo named by the "url" extra, downsamples it to about screen size, turns it upright from its
 * EXIF rotation and shows it in PipView with the default pip0 style. A horizontal strip of style
 * previews swaps the frame template. The next button draws PipView into a bitmap, a worker thread
 * writes it as PNG and hands it to MediaScanner, and resultHandler then opens ShareActivity on the
 * main thread with type 3. An ad is loaded on create and released on destroy.
 */
package draredor.lasque.org.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnetro.adloadhelper.AdManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import draredor.lasque.org.camera.utils.MediaScanner;
import draredor.lasque.org.camera.utils.ResourceLoader;
import draredor.lasque.org.camera.utils.SettingsPrefs;
import draredor.lasque.org.camera.utils.StreamUtils;
import draredor.lasque.org.camera.views.PipView;
import draredor.lasque.org.camera.views.puzzle.entity.PuzzleData;
import draredor.lasque.org.camera.views.puzzle.entity.ResourceInfo;

public class PipActivity extends Activity {

    private PipView pipView;
    /**
     * Decoded and rotated photo, reused by every style change.
     */
    private Bitmap photo;
    private PuzzleData layout;
    private ArrayList<ResourceInfo> styles;
    private RecyclerView styleList;
    /**
     * Holds the id of the active style, not its list position.
     */
    private int selectedStyle = 0;
    /**
     * Written on the save thread and read by resultHandler after the message that thread sends.
     */
    private File resultFile;


    /**
     * Reads only the image bounds in a first pass, then decodes with a sample size taken from the
     * smaller of the two rounded ratios. Example: a 4000x3000 image with limits 1080x1920 gives a
     * width ratio of 4 and a height ratio of 2, so it samples by 2 to about 2000x1500. A zero
     * limit, or an image within both limits, decodes at full size, since BitmapFactory treats a
     * sample size under 1 as 1.
     */
    private Bitmap decodeSampledBitmap(String pathName, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);
        int height = options.outHeight;
        int width = options.outWidth;
        options.inJustDecodeBounds = false;

        if (maxWidth == 0 || maxHeight == 0) {
            options.inSampleSize = 1;
        } else {
            if (height > maxHeight || width > maxWidth) {
                int heightRatio = Math.round((float) height / maxHeight);
                int widthRatio = Math.round((float) width / maxWidth);
                options.inSampleSize = heightRatio > widthRatio ? widthRatio : heightRatio;
            }
        }

        return BitmapFactory.decodeFile(pathName, options);
    }

    private void saveAndShare(final Bitmap result) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String path = SettingsPrefs.getFilePath();
                File file = new File(path);
                FileOutputStream fos = null;
                try {
                    // A timestamp prefix plus createTempFile's generated part give each export its
                    // own PNG name in the configured folder.
                    resultFile = File.createTempFile(System.currentTimeMillis() + "", ".png", file);
                    fos = new FileOutputStream(resultFile);
                    result.compress(Bitmap.CompressFormat.PNG, 100, fos); /* 写图片的内容 */
                    fos.flush();
                    fos.close();
                    // The written file goes to MediaScanner before the main thread is notified.
                    MediaScanner.scanFiles(PipActivity.this, resultFile);
                    // The message is sent only after a successful write; on IOException nothing is
                    // shared.
                    resultHandler.sendEmptyMessage(0);
                } catch (IOException e) {
                    Log.e("PipActivity", "save failed: " + e);
                } finally {
                    StreamUtils.close(fos);
                }
            }
        }).start();
    }


    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and can start an activity.
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(resultFile != null) {
                Intent intent = new Intent(PipActivity.this, ShareActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", resultFile.getPath());
                bundle.putInt("type", 3);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
    };


    /**
     * Returns false when the intent is missing, the url is empty or the file cannot be decoded,
     * and onCreate then finishes.
     */
    private boolean loadIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            String url = intent.getStringExtra("url");
            if (!TextUtils.isEmpty(url)) {
                photo = decodeSampledBitmap(url, CameraApplication.getInstance().getScreenWidth(),
                        CameraApplication.getInstance().getScreenHeight());
                if (photo != null) {
                    // The default frame is the pip0 style, matching the starting selectedStyle of
                    // 0.
                    layout = ResourceLoader.loadPuzzleTemplate(this, "photoinphoto/style/pip0");
                    int degree = ResourceLoader.readExifRotation(url);
                    if (degree != 0) {
                        Matrix m = new Matrix();
                        m.postRotate(degree);
                        // Rotating through createBitmap with filtering replaces photo with an
                        // upright copy. A 90 or 270 degree turn swaps its width and height.
                        photo = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), m, true);
                    }
                    return true;
                }
            }
        }
        return false;
    }

    private void initPipView() {
        pipView = (PipView) findViewById(R.id.pipview);
        pipView.setLayoutImage(photo, layout);
        // The style list comes from the photoinphoto/pip assets. Each entry supplies an id, a
        // preview drawable name and a template path.
        styles = ResourceLoader.loadPuzzleItems(("photoinphoto/pip"));
        styleList = (RecyclerView) findViewById(R.id.mRecyclerview);
        initStyleList();
    }

    private void initStyleList() {
        if (styleList != null) {
            LinearLayoutManager manager = new LinearLayoutManager(this);
            manager.setOrientation(LinearLayoutManager.HORIZONTAL);
            styleList.setLayoutManager(manager);
            PipStyleAdapter adapter = new PipStyleAdapter();
            styleList.setAdapter(adapter);
        }
    }



    class PipStyleAdapter extends RecyclerView.Adapter {

        public StyleViewHolder createHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(PipActivity.this).inflate(R.layout.preview_style_item, null);
            return new StyleViewHolder(view);
        }

        /**
         * Clears the preview when the name has no drawable, so a recycled holder does not show
         * another style's image.
         */
        public void bindHolder(StyleViewHolder holder, int position) {
            final ResourceInfo info = styles.get(position);
            int resId = ResourceLoader.getDrawableId(info.getPreview());
            if (resId != 0) {
                holder.preview.setImageResource(resId);
            } else {
                holder.preview.setImageDrawable(null);
            }
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicking the style that is already selected does nothing. The default style
                    // is treated as id 0.
                    if (info.getId() != selectedStyle) {
                        selectedStyle = info.getId();
                        PuzzleData puzzleData = ResourceLoader.loadPuzzleTemplate(PipActivity.this, info.getStyle());
                        // The new template is applied only when it loaded and both the view and
                        // the photo exist.
                        if(puzzleData != null && pipView != null && photo != null) {
                            pipView.setLayoutImage(photo, puzzleData);
                            pipView.requestLayout();
                        }
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return styles.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((StyleViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public class StyleViewHolder extends RecyclerView.ViewHolder {
            private ImageView preview;

            public StyleViewHolder(View itemView) {
                super(itemView);
                preview = (ImageView) itemView.findViewById(R.id.previewimageview);
            }
        }

    }


    private void initTitleBar() {
        // The title bar layout is installed after setContentView. Tapping anywhere on the bar
        // closes the screen, and its next label starts the export.
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.photo_in_photo_head);
        RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.custom_theme_rl);
        titleLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.next)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                exportPhoto();
            }
        });
    }

    private void exportPhoto() {
        // The bitmap matches PipView's current on-screen size, so the export has the view's pixel
        // dimensions, not the photo's.
        Bitmap bitmap = Bitmap.createBitmap(pipView.getWidth(), pipView.getHeight(),
                Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // draw renders the view and its children into the bitmap as they appear now.
        pipView.draw(canvas);
        if (bitmap != null) {
            saveAndShare(bitmap);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The custom title must be requested before super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Without a decodable photo the screen closes before any layout is set.
        if(!loadIntentData()) {
            finish();
        } else {
            setContentView(R.layout.activity_pip);
            initTitleBar();
            initPipView();
            AdManager.getInstance().loadAd(this, "YOUR_PLACEMENT_ID");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the ad helper together with the screen.
        AdManager.getInstance().destroy();
    }
}
