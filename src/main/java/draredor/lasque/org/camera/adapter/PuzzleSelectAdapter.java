/*
 * Shows photos in a three-column grid for picking pictures for a puzzle. Tapping a cell first
 * decodes the file as a check, then adds the photo to the front of the public selected list. When
 * the owning activity implements SelectionListener, it is then passed that whole list. The adapter
 * uses the caller's entities list, which is also given to the ArrayAdapter parent. getView reuses
 * rows through a view holder and skips reloading an image whose path has not changed.
 */
package draredor.lasque.org.camera.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.LinkedList;

import draredor.lasque.org.camera.CameraApplication;
import draredor.lasque.org.camera.R;
import draredor.lasque.org.camera.entity.SelectPhotoEntity;
import draredor.lasque.org.camera.interfaces.SelectionListener;
import draredor.lasque.org.camera.utils.CameraUtils;
import draredor.lasque.org.camera.utils.ImageLoader;

public class PuzzleSelectAdapter extends ArrayAdapter<SelectPhotoEntity> implements View.OnClickListener, View.OnLongClickListener {

    /**
     * setMaxSelected sets this to 5 or 9.
     */
    private int maxSelected = 9;
    /**
     * The newest pick comes first, because addSelected inserts at the front.
     */
    public LinkedList<SelectPhotoEntity> selected = new LinkedList<>();
    public ArrayList<SelectPhotoEntity> entities;
    private final int cellWidth;
    private final int cellHeight;
    private int screenWidth;
    private final ImageLoader imageLoader;
    private Activity activity;

    public PuzzleSelectAdapter(Activity activity, ArrayList<SelectPhotoEntity> entities) {
        super(activity, R.layout.adapter_select_photo, entities);
        this.activity = activity;
        this.entities = entities;
        this.imageLoader = new ImageLoader(activity);
        screenWidth = CameraApplication.getInstance().getScreenWidth();
        // Twenty pixels are taken off before the width is split into three. A 1080 px screen gives
        // (1080 - 20) / 3 = 353 px for both width and height.
        cellHeight = (screenWidth - 20) / 3;
        cellWidth = cellHeight;
    }

    /**
     * Type 0 gives a limit of 5, and every other value gives 9.
     */
    public void setMaxSelected(int type) {
        if (type == 0) {
            maxSelected = 5;
        } else {
            maxSelected = 9;
        }
    }

    public void removeSelected(SelectPhotoEntity entity) {
        // LinkedList.remove drops the first entry equal to the argument and does nothing when
        // there is none.
        selected.remove(entity);
    }

    public void addSelected(SelectPhotoEntity entity, Drawable drawable) {
        // The entity is added at the front unless the list already holds exactly five entries.
        if (selected.size() != 5)
            selected.addFirst(entity);
    }

    @Override
    public int getCount() {
        return this.entities.size();
    }

    class PuzzleSelectViewHolder {
        public RelativeLayout container;
        public ImageView photoView;
        public ImageView selectView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PuzzleSelectViewHolder holder;
        if (convertView == null) {
            holder = new PuzzleSelectViewHolder();
            // The row is inflated against the parent without being attached, so the layout's
            // parameters come from the ListView or GridView.
            convertView = LayoutInflater.from(this.getContext()).inflate(R.layout.adapter_select_photo_to_puzzle_item, parent, false);
            holder.container = convertView.findViewById(R.id.rlPhoto);
            holder.photoView = convertView.findViewById(R.id.iv_photo);
            holder.selectView = convertView.findViewById(R.id.imageView);
            convertView.setTag(holder);
        } else {
            holder = (PuzzleSelectViewHolder) convertView.getTag();
        }
        //设置图片宽高相等
        if (null != holder.photoView.getLayoutParams()) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.photoView.getLayoutParams();
            params.width = cellWidth;
            params.height = cellHeight;
            holder.photoView.setLayoutParams(params);
        }
        if (null != this.entities) {
            if (position >= 0 && this.entities.size() >= position) {
                if (null != this.entities.get(position)) {
                    final SelectPhotoEntity entity = this.entities.get(position);
                    final String path = entity.path;
                    // The select view's tag remembers the entity this row showed last, and a
                    // matching path skips loading the same image again. The image is requested at
                    // a third of the screen width, which is 360 for a 1080 px screen.
                    final SelectPhotoEntity loadedEntity = (SelectPhotoEntity) holder.selectView.getTag();
                    if (loadedEntity == null || !loadedEntity.path.equals(path)) {
                        this.imageLoader.display(path, holder.photoView, screenWidth / 3, false, true, true);
                    }

                    // The tag is updated only after the comparison, so the next bind compares
                    // against this photo.
                    holder.selectView.setTag(entity);

                    {
                        holder.container.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The file is decoded at cell size on each tap only to confirm it
                                // is a readable image; unreadable files are not added.
                                if (null != CameraUtils.decodeSampledBitmap(entity.path, cellWidth, cellHeight)) {
                                    ImageView photoView = (ImageView) view.findViewById(R.id.iv_photo);
                                    if (PuzzleSelectAdapter.this.activity != null) {
                                        // The cell's current drawable is passed along with the
                                        // entity.
                                        PuzzleSelectAdapter.this.addSelected(entity, photoView.getDrawable());
                                        // The listener gets the live selected list rather than a
                                        // copy, so it sees exactly the entries the adapter holds.
                                        if (PuzzleSelectAdapter.this.activity instanceof SelectionListener) {
                                            ((SelectionListener) PuzzleSelectAdapter.this.activity).onSelectionChanged(PuzzleSelectAdapter.this.selected);
                                        }
                                    }
                                }
                            }
                        });
                        holder.container.setOnLongClickListener(this);

                    }
                }
            }

        }
        return convertView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            default:
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        return false;
    }

}
