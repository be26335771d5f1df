/*
 * Shows gallery photos in a three-column grid of square cells, and each cell's tap action is
 * chosen by the owning activity's albumType. With type 0, a tap opens PipActivity with the photo's
 * path. With type 2, a tap adds the photo to the public selected list and asks the activity to
 * refresh its start button. The selection marker is hidden in both modes. The entities list is the
 * caller's own and is also given to the ArrayAdapter parent, and getView reuses rows through a
 * view holder.
 */
package draredor.lasque.org.camera.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.LinkedList;

import draredor.lasque.org.camera.CameraApplication;
import draredor.lasque.org.camera.ChoosePhotoFromGalleryActivity;
import draredor.lasque.org.camera.PipActivity;
import draredor.lasque.org.camera.R;
import draredor.lasque.org.camera.entity.SelectPhotoEntity;
import draredor.lasque.org.camera.utils.ImageLoader;

public class SelectPhotoAdapter2 extends ArrayAdapter<SelectPhotoEntity> implements View.OnClickListener, View.OnLongClickListener {

    /**
     * The most recent pick comes first, because select inserts at the front.
     */
    public LinkedList<SelectPhotoEntity> selected = new LinkedList<>();
    public ArrayList<SelectPhotoEntity> entities;
    private final int cellWidth;
    private final int cellHeight;
    private int screenWidth;
    private final ImageLoader imageLoader;
    private ChoosePhotoFromGalleryActivity activity;

    public SelectPhotoAdapter2(ChoosePhotoFromGalleryActivity activity, ArrayList<SelectPhotoEntity> entities) {
        super(activity, R.layout.adapter_select_photo, entities);
        this.activity = activity;
        this.entities = entities;
        this.imageLoader = new ImageLoader(activity);
        screenWidth = CameraApplication.getInstance().getScreenWidth();
        // Twenty pixels are removed before the width is split into three columns, so a 1080 px
        // screen gives 353 px for both width and height.
        cellHeight = (screenWidth - 20) / 3;
        cellWidth = cellHeight;
    }

    public boolean isSelected(SelectPhotoEntity photo) {
        // A null or empty list returns false before any contains scan.
        return selected != null && selected.size() != 0 && selected.contains(photo);
    }

    public void deselect(SelectPhotoEntity photo) {
        selected.remove(photo);
    }

    public void select(SelectPhotoEntity photo) {
        // There is no check for an existing entry, so selecting a photo that is already chosen
        // adds it a second time.
        selected.addFirst(photo);
    }

    @Override
    public int getCount() {
        return this.entities.size();
    }

    class SelectPhotoViewHolder {
        public RelativeLayout container;
        public ImageView photoView;
        public ImageView selectView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SelectPhotoViewHolder holder;
        if (convertView == null) {
            holder = new SelectPhotoViewHolder();
            convertView = LayoutInflater.from(this.getContext()).inflate(R.layout.adapter_select_photo_item, parent, false);
            holder.container = convertView.findViewById(R.id.rlPhoto);
            holder.photoView = convertView.findViewById(R.id.iv_photo);
            holder.selectView = convertView.findViewById(R.id.iv_select);
            convertView.setTag(holder);
        } else {
            holder = (SelectPhotoViewHolder) convertView.getTag();
        }
        //设置图片宽高相等
        if (null != holder.photoView.getLayoutParams()) {
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) holder.photoView.getLayoutParams();
            param.width = cellWidth;
            param.height = cellHeight;
            holder.photoView.setLayoutParams(param);
        }

        final SelectPhotoEntity entity = this.entities.get(position);
        final String path = entity.path;
        // The select view's tag holds the entity from this row's previous bind. An unchanged path
        // skips reloading the image, which is requested at a third of the screen width.
        final SelectPhotoEntity loadedEntity = (SelectPhotoEntity) holder.selectView.getTag();

        if (loadedEntity == null || !loadedEntity.path.equals(path)) {
            this.imageLoader.display(path, holder.photoView, screenWidth / 3, false, true, true);
        }

        // The tag is set after the comparison, so the next bind checks against this photo.
        holder.selectView.setTag(entity);

        // Only album types 0 and 2 set a click listener in this method.
        if (this.activity.albumType == 0) {
            holder.selectView.setVisibility(View.GONE);
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, PipActivity.class);
                    // The photo's file path is passed under the "url" extra.
                    intent.putExtra("url", path);
                    activity.startActivity(intent);
                }
            });
        } else if (this.activity.albumType == 2) {
            holder.selectView.setVisibility(View.GONE);

            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Adding stops once ten entries exist, so the list never holds more than ten.
                    // Repeated taps on the same photo each add an entry that counts toward that
                    // limit.
                    if (SelectPhotoAdapter2.this.selected.size() < 10) {
                        SelectPhotoAdapter2.this.select(entity);
                        // The activity is told after every accepted tap, so its start button
                        // reflects the new count.
                        SelectPhotoAdapter2.this.activity.updateStartButton();
                    }
                }
            });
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
