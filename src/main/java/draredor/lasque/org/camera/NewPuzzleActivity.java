/*
 * Arranges the photos whose paths arrive in the "SelectPhotoEntity" extra into a puzzle collage.
 * The number of decoded photos picks a template set. A default template fills NewPuzzleView, and a
 * horizontal strip of thumbnails lets the user swap templates, with each click reloading the
 * layout with the same bitmaps. The share button captures the collage view to a file through
 * BitmapSaver and opens ShareActivity with the file path and type 4.
 */
package draredor.lasque.org.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import draredor.lasque.org.camera.interfaces.FileCallback;
import draredor.lasque.org.camera.utils.BitmapSaver;
import draredor.lasque.org.camera.utils.CameraUtils;
import draredor.lasque.org.camera.utils.ResourceLoader;
import draredor.lasque.org.camera.views.puzzle.entity.NewPuzzleView;
import draredor.lasque.org.camera.views.puzzle.entity.PuzzleData;
import draredor.lasque.org.camera.views.puzzle.entity.StringPair;

public class NewPuzzleActivity extends Activity
{
    /**
     * Wrapper view. Its inner puzzleView field is the one that takes templates and is captured for
     * sharing.
     */
    private NewPuzzleView puzzleView;
    /**
     * Decoded photos in the order of the passed paths; the same list is handed to every template.
     */
    private ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
    private RecyclerView recyclerView;
    /**
     * Template choices for the current photo count. First is the template asset path, second is
     * the thumbnail drawable name.
     */
    private ArrayList<StringPair> pairs;
    /**
     * Position of the highlighted thumbnail, so the first thumbnail is highlighted at launch.
     */
    private int selectIndex = 0;
    private ImageView backButton;
    private TextView titleView;
    private ImageView shareButton;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // A custom title must be requested before the content view is set; its layout is supplied
        // after setContentView.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

        super.onCreate(savedInstanceState);
        ArrayList<String> paths = getIntent().getStringArrayListExtra("SelectPhotoEntity");
        if (paths != null && paths.size() > 0)
        {
            for (int i = 0; i < paths.size(); i++)
            {
                // Decoding failures, including running out of memory, are swallowed per photo so
                // the rest still load. For example, five paths with one failure give four bitmaps
                // and the four-photo templates.
                try
                {
                    // The photo is decoded sampled to about the screen size; an unreadable file
                    // decodes to null and is skipped.
                    Bitmap b = CameraUtils.decodeSampledBitmap(paths.get(i), CameraApplication.getInstance().getScreenWidth(),
                            CameraApplication.getInstance().getScreenHeight());
                    if (b != null)
                        bitmaps.add(b);
                }
                catch (Exception | OutOfMemoryError e)
                {
                }

            }
        }
        // If no photo was passed or none decoded, the activity closes before inflating anything.
        if (bitmaps.size() <= 0)
        {
            // Returning right after finish keeps the view lookups below from running on an
            // activity that has no content view.
            finish();
            return;
        }
        setContentView(R.layout.activity_newpuzzle);
        getWindow().setFeatureInt(
                Window.FEATURE_CUSTOM_TITLE, R.layout.puzzle_header_layout);

        puzzleView = (NewPuzzleView) findViewById(R.id.newpuzzleview);
        backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        titleView = (TextView) findViewById(R.id.title);
        shareButton = (ImageView) findViewById(R.id.iv_home);
        recyclerView = (RecyclerView) findViewById(R.id.puzzle_recyclerview);

        // The count of decoded photos, not of paths passed, selects the template set. This runs
        // before the adapter is attached because the adapter sizes itself from pairs.
        loadPuzzleLayout(bitmaps.size());
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(llm);
        recyclerView.setAdapter(new PuzzleThumbAdapter());
        shareButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Renders the inner puzzle view to a file. On success the callback starts
                // ShareActivity with the absolute path and type 4; on error it only logs.
                BitmapSaver.captureView(NewPuzzleActivity.this, puzzleView.puzzleView, new FileCallback()
                {
                    @Override
                    public void onSuccess(File result)
                    {
                        Log.e("aaaa", "onSuccess: " + result.getPath());
                        Intent intent = new Intent(NewPuzzleActivity.this, ShareActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("url", result.getAbsolutePath());
                        bundle.putInt("type", 4);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }

                    @Override
                    public void onError(Exception e)
                    {
                        Log.e("aaaa", "onIOFailed: " + e);

                    }
                });
            }
        });
    }

    // loads the default template and the template list for the given photo count
    private void loadPuzzleLayout(int photoCount)
    {

        PuzzleData puzzleData = null;
        // Only counts 1 to 5 have template sets. Each loads its puzzle0 as the default plus the
        // thumbnail list for that count.
        switch (photoCount) {
            case 1:
                puzzleData = ResourceLoader.loadPuzzleTemplate(this, "puzzles/one/puzzle0");
                pairs = ResourceLoader.loadPuzzlePhotos(this, "puzzles/model/one/puzzle");
                break;
            case 2:
                puzzleData = ResourceLoader.loadPuzzleTemplate(this, "puzzles/two/puzzle0");
                pairs = ResourceLoader.loadPuzzlePhotos(this, "puzzles/model/two/puzzle");
                break;
            case 3:
                puzzleData = ResourceLoader.loadPuzzleTemplate(this, "puzzles/three/puzzle0");
                pairs = ResourceLoader.loadPuzzlePhotos(this, "puzzles/model/three/puzzle");
                break;
            case 4:
                puzzleData = ResourceLoader.loadPuzzleTemplate(this, "puzzles/four/puzzle0");
                pairs = ResourceLoader.loadPuzzlePhotos(this, "puzzles/model/four/puzzle");
                break;
            case 5:
                puzzleData = ResourceLoader.loadPuzzleTemplate(this, "puzzles/five/puzzle0");
                pairs = ResourceLoader.loadPuzzlePhotos(this, "puzzles/model/five/puzzle");
                break;
        }

        // Applies the chosen default template to the bitmaps as the initial layout.
        puzzleView.puzzleView.updateTemplate(bitmaps, puzzleData);
    }

    private class PuzzleThumbAdapter extends RecyclerView.Adapter
    {
        @Override
        public int getItemCount()
        {
            // The size comes from pairs, which loadPuzzleLayout fills.
            return pairs.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
        {
            bindHolder((ThumbViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            return createHolder(parent, viewType);
        }

        public ThumbViewHolder createHolder(ViewGroup parent, int viewType)
        {
            View view = LayoutInflater.from(NewPuzzleActivity.this).inflate(
                    R.layout.preview_image_item, null);
            return new ThumbViewHolder(view);
        }

        public void bindHolder(ThumbViewHolder holder, final int position)
        {
            // pair and position are final because the click listener captures them.
            final StringPair pair = pairs.get(position);
            int imageResource = getResources().getIdentifier(
                    pair.getSecond(), "drawable", getPackageName());
            // A thumbnail name with no matching drawable shows no image, not the recycled view's.
            if (0 != imageResource)
            {
                holder.thumbImage.setImageResource(imageResource);
            }
            else
            {
                holder.thumbImage.setImageDrawable(null);
            }
            // The background is set in both branches so a recycled view does not keep another
            // item's highlight.
            if (selectIndex == position)
            {
                holder.itemView
                        .setBackgroundResource(R.drawable.puzzleitem_selectbackground);
            }
            else
            {
                holder.itemView.setBackgroundResource(android.R.color.white);
            }
            holder.itemView.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The template is reloaded from its asset path on every click, even when the
                    // clicked one is already selected.
                    PuzzleData puzzleData = ResourceLoader.loadPuzzleTemplate(
                            NewPuzzleActivity.this, pair.getFirst());
                    puzzleView.puzzleView.updateTemplate(bitmaps, puzzleData);
                    // requestLayout makes the view measure and place its cells again for the new
                    // template.
                    puzzleView.puzzleView.requestLayout();
                    selectIndex = position;
                    // Rebinding every item moves the highlight from the old thumbnail to the
                    // clicked one.
                    notifyDataSetChanged();
                }
            });
        }

        /**
         * The holder keeps the ImageView lookup so binding does not repeat findViewById.
         */
        public class ThumbViewHolder extends RecyclerView.ViewHolder
        {

            public ImageView thumbImage;

            public ThumbViewHolder(View itemView)
            {
                super(itemView);
                thumbImage = (ImageView) itemView.findViewById(R.id.imageviews);
            }
        }

    }
}
