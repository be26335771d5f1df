/*
 * Builds the start screen from a function list loaded through CameraUtils and shows it as tiles in
 * a two-row grid that scrolls sideways. Each tile's function code picks the screen or launcher to
 * open. onNewIntent is a second entry point: it maps an integer "type" extra to the same
 * destinations, but with a different numbering. The crop tile checks storage permission first, and
 * if it has to ask, onRequestPermissionsResult finishes the launch under request code 0. Back is
 * taken over, so the user must press it twice within two seconds to leave.
 */
package draredor.lasque.org.camera;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;

import draredor.lasque.org.camera.entity.PhotoItem;
import draredor.lasque.org.camera.fragment.AlbumLauncher;
import draredor.lasque.org.camera.fragment.CameraLauncher;
import draredor.lasque.org.camera.utils.CameraUtils;

/**
 * Start screen: a two-row horizontal grid of function tiles; each tile's click action depends on
 * its item's function value.
 */
public class NewMainActivity extends Activity
{
    /**
     * Tile data in display order. The adapter reads positions straight from this list, so the list
     * must be set before the adapter is attached.
     */
    private ArrayList<PhotoItem> functions;
    private RecyclerView recyclerView;
    /**
     * Time of the last back press that showed the hint. It starts at 0, so the first press always
     * shows the hint.
     */
    private long lastBackPressTime = 0;

    /**
     * Has the signature of a layout onClick handler and opens the camera through CameraLauncher.
     */
    public void camera(View view)
    {
        new CameraLauncher().launch(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.new_main_activity);
        // Functions are loaded before initRecyclerView because the adapter's item count and its
        // bindings read this list.
        functions = CameraUtils.loadFunctions(this);
        initRecyclerView();
    }

    private void initRecyclerView()
    {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        // Two spans in horizontal orientation give two rows. Items fill each column top then
        // bottom before moving right, so items 0 and 1 share the first column.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(new FunctionAdapter());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back is consumed here and never reaches the default handling, so the activity closes
        // only through handleBackPress.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            handleBackPress();
            return true;
        }
        else
        {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void handleBackPress()
    {
        // Example: a press at 10000 ms shows the hint and records 10000. A second press at 11500
        // is 1500 ms later, not over 2000, so the activity finishes. A second press at 12500 would
        // show the hint again and restart the window.
        if (System.currentTimeMillis() - lastBackPressTime > 2000)
        {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.press_again), Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        }
        else
        {
            finish();
        }
    }


    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Type codes here differ from tile function codes. Type 3 opens the gallery where tile 0
        // does, type 0 opens the puzzle chooser where tile 2 does, and type 2 opens the crop
        // chooser without the permission check that tile 3 makes. -1 or any unlisted value does
        // nothing.
        int type = intent.getIntExtra("type", -1);
        if (type == 3)
        {
            startActivity(new Intent(this, GalleryActivity.class));
        }
        else if (type == 0)
        {
            startActivity(new Intent(this, ChoosePhotoToPuzzleActivity.class));
        }
        else if (type == 4)
        {
            Intent i = new Intent(this, ChoosePhotoToPuzzleActivity.class);
            i.putExtra("type", 1);
            startActivity(i);
        }
        else if (type == 1)
        {
            new AlbumLauncher().launch(this);
        }
        else if (type == 2)
        {
            startActivity(new Intent(this, ChoosePhotoToCropActivity.class));
        }
        else if (type == 5)
        {
            Intent i = new Intent(this, ChoosePhotoFromGalleryActivity.class);
            i.putExtra("type", 0);
            startActivity(i);
        }
    }

    /**
     * Only request code 0, the crop tile's storage request, is acted on; a grant for any other
     * code is dropped.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // An empty result array (request cancelled) counts as not allowed.
        boolean allowed = grantResults.length > 0;
        for (int res : grantResults)
        {
            // Every requested permission must be granted, so one denial of either read or write
            // makes the result false.
            allowed = allowed && (res == PackageManager.PERMISSION_GRANTED);
        }
        if (allowed)
        {
            if (requestCode == 0)
            {
                startActivity(new Intent(this, ChoosePhotoToCropActivity.class));
            }
        }
        else
        {
            // A denied or cancelled request just goes to the default handling, and the user stays
            // on this screen.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Has the signature of a layout onClick handler and opens the settings screen.
     */
    public void settings(View view)
    {
        startActivity(new Intent(NewMainActivity.this, SettingsActivity.class));
    }


    /**
     * Adapter declared with a raw ViewHolder type, so the overrides at the end cast to
     * FunctionViewHolder and delegate to createHolder and bindHolder.
     */
    private class FunctionAdapter extends RecyclerView.Adapter
    {
        public FunctionViewHolder createHolder(ViewGroup parent, int viewType)
        {
            // Inflating with the parent but attachToRoot false lets the tile take its layout
            // params from the RecyclerView, while the RecyclerView attaches the view itself.
            View view = LayoutInflater.from(NewMainActivity.this).inflate(R.layout.function_layout, parent, false);
            return new FunctionViewHolder(view);
        }


        class FunctionViewHolder extends RecyclerView.ViewHolder
        {
            ImageView logo;
            TextView description;

            public FunctionViewHolder(View itemView)
            {
                super(itemView);
                logo = (ImageView) itemView.findViewById(R.id.logo);
                description = (TextView) itemView.findViewById(R.id.description);
            }


        }

        public void bindHolder(FunctionViewHolder holder, int position)
        {
            // item is final because the click listener below captures it. Each bind installs a
            // fresh listener, so a recycled view never keeps the previous tile's action.
            final PhotoItem item = functions.get(position);
            // get resource id.
            int stringId = getResources().getIdentifier(item.getDescription(), "string", getPackageName());
            // getIdentifier returns 0 when no string resource has this name, so the description
            // text is shown as is.
            if (stringId == 0)
            {
                holder.description.setText(item.getDescription());
            }
            else
            {
                holder.description.setText(getResources().getString(stringId));
            }
            // The logo names a drawable resource; an unknown name gives id 0.
            int drawableId = getResources().getIdentifier(item.getLogo(), "drawable", getPackageName());
            // With id 0 this clears the image instead of leaving the recycled view's old logo.
            holder.logo.setImageResource(drawableId);
            // color holds a colour string; Color.parseColor throws IllegalArgumentException if
            // it is not a valid colour.
            holder.itemView.setBackgroundColor(Color.parseColor(item.getColor()));
            holder.itemView.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Each branch returns after starting its screen. A function value outside 0 to
                    // 5 leaves the click with no effect.
                    if (item.getFunction() == 0)
                    {
                        Intent intent = new Intent(NewMainActivity.this, GalleryActivity.class);
                        startActivity(intent);
                        return;
                    }

                    if (item.getFunction() == 1)
                    {
                        new AlbumLauncher().launch(NewMainActivity.this);
                        return;
                    }
                    if (item.getFunction() == 2)
                    {
                        Intent intent = new Intent(NewMainActivity.this, ChoosePhotoToPuzzleActivity.class);
                        startActivity(intent);
                        return;
                    }
                    else if (item.getFunction() == 3)
                    {
                        int permissionCheck = ContextCompat.checkSelfPermission(NewMainActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);
                        // Only an outright denial triggers the request, which asks for read and
                        // write together under code 0. The crop screen then opens from
                        // onRequestPermissionsResult.
                        if (permissionCheck == PackageManager.PERMISSION_DENIED)
                        {
                            ActivityCompat.requestPermissions(NewMainActivity.this,
                                    new String[] { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE }, 0);
                        }
                        else
                        {
                            Intent intent = new Intent(NewMainActivity.this, ChoosePhotoToCropActivity.class);
                            startActivity(intent);
                        }
                        return;
                    }
                    else if (item.getFunction() == 4)
                    {
                        Intent intent = new Intent(NewMainActivity.this, ChoosePhotoToPuzzleActivity.class);
                        intent.putExtra("type", 1);
                        startActivity(intent);
                        return;
                    }
                    else if (item.getFunction() == 5) {
                        Intent intent = new Intent(NewMainActivity.this, ChoosePhotoFromGalleryActivity.class);
                        intent.putExtra("type", 0);
                        startActivity(intent);
                    }
                }
            });
        }


        @Override
        public int getItemCount()
        {
            return functions.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            bindHolder((FunctionViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            return createHolder(parent, viewType);
        }
    }
}
