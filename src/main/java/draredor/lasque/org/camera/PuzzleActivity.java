/*
 * Shows the photos whose file paths arrive in the "SelectPhotoEntity" intent extra arranged in a
 * puzzle template, and lets the user switch templates and share the result. onCreate starts a
 * worker thread that decodes and EXIF-rotates each photo into bitmaps, then sends handler a
 * message; on the main thread handler hides the loading dots and calls loadPuzzle with the photo
 * count. loadPuzzle picks the first template and the thumbnail list for that count, builds the
 * thumbnail RecyclerView and hands bitmaps and template to puzzleView. Tapping a thumbnail loads
 * another template into the same view, and the home button captures the view to a file and opens
 * ShareActivity with its path.
 */
package draredor.lasque.org.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import pl.tajchert.waitingdots.DotsTextView;

import draredor.lasque.org.camera.interfaces.FileCallback;
import draredor.lasque.org.camera.utils.BitmapSaver;
import draredor.lasque.org.camera.utils.CameraUtils;
import draredor.lasque.org.camera.utils.ResourceLoader;
import draredor.lasque.org.camera.views.puzzle.PuzzleView;
import draredor.lasque.org.camera.views.puzzle.entity.PuzzleData;
import draredor.lasque.org.camera.views.puzzle.entity.StringPair;

public class PuzzleActivity extends Activity {
    private PuzzleView puzzleView;
    private RelativeLayout centerLayout;
    private TextView titleView;

    private ImageView backButton;

    private DotsTextView loadingDots;

    private ImageView homeButton;

    private RecyclerView thumbnailList;
    /**
     * Entries for the thumbnail list: getFirst() is the template asset path loaded when the entry
     * is tapped, getSecond() is the drawable name shown as its image. It is null until loadPuzzle
     * assigns it, so the adapter must not be attached earlier.
     */
    private ArrayList<StringPair> items;

    /**
     * Position of the highlighted thumbnail; it starts at 0 so the first entry is highlighted
     * before any tap.
     */
    private int selectedIndex = 0;

    /**
     * Filled by the worker thread in onCreate, in the order of the selected paths with failed
     * photos left out, and read on the main thread only after handler receives its message.
     */
    private ArrayList<Bitmap> bitmaps = new ArrayList<>();

    /**
     * Template of the most recently tapped thumbnail.
     */
    private PuzzleData currentLayout;


    /**
     * Maps the decoded photo count to a template folder and a thumbnail folder. For example, 3
     * bitmaps load "puzzles/three/puzzle0" as the layout and the entries under
     * "puzzles/model/three/puzzle". Only counts 1 to 5 have a case; any other count leaves
     * puzzleData null and items unassigned.
     */
    private void loadPuzzle(int photoCount){
        PuzzleData puzzleData=null;
        switch (photoCount){
            case 1:
                puzzleData= ResourceLoader.loadPuzzleTemplate(this,"puzzles/one/puzzle0");
                items=ResourceLoader.loadPuzzlePhotos(this, "puzzles/model/one/puzzle");
                break;
            case 2:
                puzzleData= ResourceLoader.loadPuzzleTemplate(this,"puzzles/two/puzzle0");
                items=ResourceLoader.loadPuzzlePhotos(this, "puzzles/model/two/puzzle");
                break;
            case 3:
                puzzleData= ResourceLoader.loadPuzzleTemplate(this,"puzzles/three/puzzle0");
                items=ResourceLoader.loadPuzzlePhotos(this, "puzzles/model/three/puzzle");
                break;
            case 4:
                puzzleData= ResourceLoader.loadPuzzleTemplate(this,"puzzles/four/puzzle0");
                items=ResourceLoader.loadPuzzlePhotos(this, "puzzles/model/four/puzzle");
                break;
            case 5:
                puzzleData= ResourceLoader.loadPuzzleTemplate(this,"puzzles/five/puzzle0");
                items=ResourceLoader.loadPuzzlePhotos(this, "puzzles/model/five/puzzle");
                break;
        }
        // items was just assigned above, and the adapter built here reads it for its item count
        // and bindings.
        setupThumbnails();
        puzzleView.updateTemplate(bitmaps, puzzleData);
        // The view was measured empty before the photos were decoded; its size comes from the template.
        puzzleView.requestLayout();
    }


    /**
     * Builds a horizontal list with a new adapter on every call; the adapter reads items and
     * selectedIndex directly rather than holding copies.
     */
    public void setupThumbnails() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(PuzzleActivity.this);
        layoutManager.setOrientation(OrientationHelper.HORIZONTAL);
        thumbnailList.setLayoutManager(layoutManager);
        ThumbnailAdapter adapter = new ThumbnailAdapter();
        thumbnailList.setAdapter(adapter);
    }

    /**
     * Adapter over items: each row shows one template preview, and tapping it applies that
     * template to puzzleView.
     */
    private class ThumbnailAdapter extends RecyclerView.Adapter<ThumbnailAdapter.ThumbnailHolder> {
        @Override
        public ThumbnailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ThumbnailHolder holder, int position) {
                bindHolder(holder,position);
        }

        public ThumbnailHolder inflateHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(PuzzleActivity.this).inflate(R.layout.preview_image_item, null);
            return new ThumbnailHolder(view);
        }

        /**
         * position is final so the click listener created here can store it as the new
         * selectedIndex when tapped.
         */
        public void bindHolder(ThumbnailHolder holder, final int position) {
            final StringPair pair = items.get(position);

            // getIdentifier returns 0 when no drawable by that name exists. In that case the
            // recycled view is cleared rather than keeping the image it showed before.
            int resId = getResources().getIdentifier(pair.getSecond(), "drawable", getPackageName());
            if (resId != 0)
                holder.thumbnail.setImageResource(resId);
            else
                holder.thumbnail.setImageDrawable(null);
            // Both branches set the background, so a recycled row never keeps the highlight of the
            // row it showed before.
            if(selectedIndex==position)
                holder.itemView.setBackgroundResource(R.drawable.puzzleitem_selectbackground);
             else
                 holder.itemView.setBackgroundResource(android.R.color.white);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Templates are applied only once at least one photo is decoded, since
                    // updateTemplate and setupTemplate both receive the bitmaps.
                    if(bitmaps.size()>0) {
                        currentLayout = ResourceLoader.loadPuzzleTemplate(PuzzleActivity.this, pair.getFirst());
                        // A template of style type 0 goes through updateTemplate. Any other
                        // style goes through setupTemplate and then needs an extra layout pass.
                        if (currentLayout.getStyleType() == 0) {
                            puzzleView.updateTemplate(bitmaps, currentLayout);
                        } else {
                            puzzleView.setupTemplate(bitmaps, currentLayout);
                            puzzleView.requestLayout();
                        }
                        puzzleView.requestLayout();
                        // selectedIndex is stored and the whole list rebound so the old row loses
                        // its highlight and the tapped row gains it.
                        selectedIndex=position;
                        notifyDataSetChanged();
                    }




                }
            });
        }

        @Override
        public int getItemCount() {
            // Reads items, which holds the list loaded by loadPuzzle.
            return items.size();
        }

        public class ThumbnailHolder extends RecyclerView.ViewHolder {
            public ImageView thumbnail;

            public ThumbnailHolder(View itemView) {
                super(itemView);
                thumbnail = (ImageView) itemView.findViewById(R.id.imageviews);
            }

        }
    }

    /**
     * Created with no Looper argument while the activity is being constructed, so handleMessage
     * runs on the main thread, where views may be touched. The message content is ignored; its
     * arrival means decoding has finished.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The dots started in onCreate are stopped and removed from the layout before the
            // puzzle is shown.
            loadingDots.hideAndStop();
            loadingDots.setVisibility(View.GONE);
            if(bitmaps.size()>0) {
                loadPuzzle(bitmaps.size());
            }else{
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before the content view is set, so this call comes
        // first.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        super.onCreate(savedInstanceState);
        // File paths of the chosen photos; when the extra is absent, paths is null and no decoding
        // runs.
        final ArrayList<String> paths = getIntent().getStringArrayListExtra("SelectPhotoEntity");

        // Decoding runs off the main thread. It starts before the views below are looked up, but
        // handler's message is handled only after onCreate returns, by which time those fields are
        // set.
        new Thread(new Runnable() {
            public void run() {
                if (paths != null && paths.size() > 0) {
                    // A single photo is kept at full decoded size with no downscaling. Any
                    // exception, including a decode failure, or running out of memory skips it.
                    if (paths.size() == 1) {
                            try {
                                int angle = ResourceLoader.readExifRotation(paths.get(0));
                                Bitmap bitmap = BitmapFactory.decodeFile(paths.get(0));
                                if (angle != 0) {
                                    Matrix matrix = new Matrix();
                                    matrix.postRotate(angle);
                                    // The rotated copy is a new bitmap; for 90 or 270 degrees its
                                    // width and height swap, and the filter flag smooths the
                                    // resampling.
                                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                                }
                                if (bitmap != null)
                                    bitmaps.add(bitmap);
                            }catch (Exception | OutOfMemoryError e){
                                Log.e("aaaa", "decode failed: " + e);
                            }
                    } else {
                        // On running out of memory, retry with sampled decodes at progressively
                        // smaller sizes
                        for (int i = 0; i < paths.size(); i++) {
                            try {
                                int angle = ResourceLoader.readExifRotation(paths.get(i));
                                Bitmap bitmap = BitmapFactory.decodeFile(paths.get(i));
                                if (angle != 0) {
                                    Matrix matrix = new Matrix();
                                    matrix.postRotate(angle);
                                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                                }
                                // The full decode is rotated before scaling, so the bounds below
                                // apply to the upright image.
                                bitmap = ResourceLoader.scaleBitmap(bitmap,
                                         CameraApplication.getInstance().getScreenWidth()/2, CameraApplication.getInstance().getScreenHeight()/2);

                                if (bitmap != null)
                                    bitmaps.add(bitmap);
                            } catch (OutOfMemoryError e) {
                                // The retry decodes with sampling at a quarter of the screen size,
                                // so less memory is taken than by the full decode that failed.
                                try {
                                    int angle = ResourceLoader.readExifRotation(paths.get(i));
                                    Bitmap bitmap = CameraUtils.decodeSampledBitmap(paths.get(i),
                                            CameraApplication.getInstance().getScreenWidth() / 4, CameraApplication.getInstance().getScreenHeight() / 4);
                                    if (angle != 0) {
                                        Matrix matrix = new Matrix();
                                        matrix.postRotate(angle);
                                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                                    }
                                    bitmap = ResourceLoader.scaleBitmap(bitmap,
                                            CameraApplication.getInstance().getScreenWidth() / 4, CameraApplication.getInstance().getScreenHeight() / 4);

                                    if (bitmap != null)
                                        bitmaps.add(bitmap);
                                } catch (OutOfMemoryError e1) {
                                    try {
                                        int angle = ResourceLoader.readExifRotation(paths.get(i));
                                        Bitmap bitmap = CameraUtils.decodeSampledBitmap(paths.get(i),
                                                CameraApplication.getInstance().getScreenWidth() / 8, CameraApplication.getInstance().getScreenHeight() / 8);
                                        if (angle != 0) {
                                            Matrix matrix = new Matrix();
                                            matrix.postRotate(angle);
                                            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                                        }
                                        bitmap = ResourceLoader.scaleBitmap(bitmap,
                                                CameraApplication.getInstance().getScreenWidth() / 8, CameraApplication.getInstance().getScreenHeight() / 8);

                                        if (bitmap != null)
                                            bitmaps.add(bitmap);
                                    } catch (OutOfMemoryError e2) {
                                       try {
                                            int angle = ResourceLoader.readExifRotation(paths.get(i));
                                            Bitmap bitmap = CameraUtils.decodeSampledBitmap(paths.get(i),
                                                    CameraApplication.getInstance().getScreenWidth() / 16, CameraApplication.getInstance().getScreenHeight() / 16);
                                            if (angle != 0) {
                                                Matrix matrix = new Matrix();
                                                matrix.postRotate(angle);
                                                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                                            }
                                            bitmap = ResourceLoader.scaleBitmap(bitmap,
                                                    CameraApplication.getInstance().getScreenWidth() / 16, CameraApplication.getInstance().getScreenHeight() / 16);

                                            if (bitmap != null)
                                                bitmaps.add(bitmap);
                                        } catch (OutOfMemoryError e3) {

                                       }
                                   }
                                }
                            }
                        }
                    }
                }
                // With nothing decoded the activity closes without building a puzzle; otherwise
                // the empty message hands control to handler on the main thread.
                if(bitmaps.size()<=0) {
                    finish();
                }else {
                    handler.sendEmptyMessage(0);
                }
            }
        }).start();


        // The custom title layout can be set only after the content view exists, so setFeatureInt
        // follows this call.
        setContentView(R.layout.activity_puzzle);
        //自定义actionbar
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.puzzle_header_layout);

        centerLayout=(RelativeLayout)findViewById(R.id.center);
        puzzleView = (PuzzleView) findViewById(R.id.puzzleview);

        loadingDots = (DotsTextView) findViewById(R.id.dots);
        // The dots play while the worker thread decodes and are hidden by handler.
        loadingDots.showAndPlay();

        backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleView = (TextView) findViewById(R.id.title);

        homeButton = (ImageView) findViewById(R.id.iv_home);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Captures puzzleView as it is now drawn, so the shared file holds the current
               // template and photos. On success ShareActivity gets the file path under "url" and
               // 0 under "type"; on failure the error is only logged and nothing is opened.
               BitmapSaver.captureView(PuzzleActivity.this, puzzleView, new FileCallback() {
                    @Override
                    public void onSuccess(File file) {
                               Intent intent=new Intent(PuzzleActivity.this,ShareActivity.class);
                               Bundle bundle=new Bundle();
                               bundle.putString("url",file.getAbsolutePath());
                               bundle.putInt("type",0);
                               intent.putExtras(bundle);
                               PuzzleActivity.this.startActivity(intent);
                     }

                    @Override
                    public void onError(Exception e) {
                        Log.e("aaaa", "onIOFailed: " + e);
                    }
                });
            }
        });

        // The list is looked up here but gets its layout manager and adapter only in
        // setupThumbnails, once the photos are decoded.
        thumbnailList = (RecyclerView) findViewById(R.id.puzzle_recyclerview);
     }


}
