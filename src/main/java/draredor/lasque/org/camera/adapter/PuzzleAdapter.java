/*
 * Shows puzzle layout previews in a RecyclerView, and each item's image is the drawable resource
 * whose name equals that FolderInfo's name. Clicks on an item view go to onItemClick with the
 * holder and item captured when the holder was created.
 */
package draredor.lasque.org.camera.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

import draredor.lasque.org.camera.R;
import draredor.lasque.org.camera.entity.FolderInfo;

/**
 * 拼图Item
 */
public class PuzzleAdapter extends RecyclerView.Adapter<PuzzleAdapter.PuzzleViewHolder> {
    private Context context;
    /**
     * The caller's list is kept by reference, so later changes to it appear once the adapter is
     * notified.
     */
    private ArrayList<FolderInfo> items;

    public PuzzleAdapter(ArrayList<FolderInfo> items, Context context) {
        this.items = items;
        this.context = context;
    }

    private void onItemClick(PuzzleViewHolder holder, FolderInfo item) {

    }

    @Override
    public PuzzleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.puzzle_item,
                parent, false);
        final FolderInfo item = items.get(viewType);
        final PuzzleViewHolder holder = new PuzzleViewHolder(view);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(holder, item);
            }
        });

        return holder;
    }

    @Override
    public void onBindViewHolder(PuzzleViewHolder holder, int index) {
        FolderInfo folderInfo = items.get(index);
        // getIdentifier looks the name up among drawables in this app's package at run time and
        // returns 0 when nothing matches.
        final int resourceId = context.getResources().getIdentifier(folderInfo.getName(), "drawable", context.getPackageName());
        // When no drawable matches, the image is cleared, so a recycled holder does not keep
        // another item's image.
        if (resourceId != 0) {
            holder.previewView.setImageResource(resourceId);
        } else {
            holder.previewView.setImageDrawable(null);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class PuzzleViewHolder extends RecyclerView.ViewHolder {
        /**
         * The preview image view is found once per inflated item and reused on every later bind.
         */
        private ImageView previewView;

        public PuzzleViewHolder(View itemView) {
            super(itemView);
            previewView = (ImageView) itemView.findViewById(R.id.puzzle_previewsize);

        }
    }
}
