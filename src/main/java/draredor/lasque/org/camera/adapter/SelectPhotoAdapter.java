/*
 * Backs a single-choice version of the photo grid: three square columns, the same lazy image
 * loading and icon reset on recycled cells, but only one entity can be chosen. Tapping a cell
 * stores it in selected, redraws the whole grid so only that cell shows the chosen icon, and asks
 * the host activity to show its OK button when it implements OnOkVisibleListener. Rows are
 * inflated from the crop item layout, not from the layout given to the superclass.
 */
package draredor.lasque.org.camera.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import draredor.lasque.org.camera.CameraApplication;
import draredor.lasque.org.camera.R;
import draredor.lasque.org.camera.entity.SelectPhotoEntity;
import draredor.lasque.org.camera.interfaces.OnOkVisibleListener;
import draredor.lasque.org.camera.utils.ImageLoader;

public class SelectPhotoAdapter extends ArrayAdapter<SelectPhotoEntity> implements View.OnClickListener, View.OnLongClickListener {

    public ArrayList<SelectPhotoEntity> photos;
    private Activity activity;
    private final ImageLoader imageLoader;
    private final int itemWidth;
    private final int itemHeight;
    /**
     * Null until the first tap; cells are matched to it by path, not by object identity.
     */
    public SelectPhotoEntity selected;
    private int screenWidth;

    public SelectPhotoAdapter(Activity context, ArrayList<SelectPhotoEntity> objects) {
        super(context, R.layout.adapter_select_photo, objects);
        activity = context;
        this.photos = objects;
        imageLoader = new ImageLoader(context);
        screenWidth = CameraApplication.getInstance().getScreenWidth();
        // 三列，减去间距
        itemWidth = itemHeight = (screenWidth - 20) / 3;
    }

    /**
     * Gives null for a null context or negative id, choosing the theme-aware overload on Lollipop
     * and later.
     */
    public Drawable loadDrawable(Context context, int idRes) {
        Drawable drawable = null;
        if (context != null && idRes >= 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                drawable = context.getResources().getDrawable(idRes, null);
            } else {
                drawable = context.getResources().getDrawable(idRes);
            }
        }

        return drawable;
    }

    @Override
    public int getCount() {
        return photos.size();

    }

    class ViewHolder {
        public ImageView photo;
        public ImageView selectIcon;
        public RelativeLayout container;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.adapter_select_photo_to_crop_item, parent, false);
            viewHolder.container = (RelativeLayout) convertView.findViewById(R.id.rlPhoto);
            viewHolder.photo = (ImageView) convertView.findViewById(R.id.iv_photo);
            viewHolder.selectIcon = (ImageView) convertView.findViewById(R.id.iv_select);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // 显示图片
        // 显示GridView条目
        if (viewHolder.photo.getLayoutParams() != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.photo.getLayoutParams();
            layoutParams.width = itemWidth;
            layoutParams.height = itemHeight;
            viewHolder.photo.setLayoutParams(layoutParams);

        }
        // Every bind starts from the unchosen icon, so with nothing selected all cells show it.
        viewHolder.selectIcon.setImageDrawable(loadDrawable(activity, R.drawable.unchoose));
        viewHolder.selectIcon.setVisibility(View.VISIBLE);
        if (photos != null && position >= 0 && photos.size() >= position && photos.get(position) != null) {
            // 获取数据
            final SelectPhotoEntity entity = photos.get(position);
            String url = entity.path;
            if (selected != null) {
                // Only the cell whose path equals the chosen path gets the chosen icon.
                if (selected.path.equals(entity.path)) {
                    viewHolder.selectIcon.setImageDrawable(loadDrawable(activity, R.drawable.choose));
                } else {
                    viewHolder.selectIcon.setImageDrawable(loadDrawable(activity, R.drawable.unchoose));
                }

            }

            //图片加载
            SelectPhotoEntity existsEntity = (SelectPhotoEntity) viewHolder.selectIcon.getTag();
            if (existsEntity == null || !existsEntity.path.equals(url)) {
                imageLoader.display(url, viewHolder.photo, screenWidth / 3, false, true, true);
            }
            viewHolder.selectIcon.setTag(entity);
            viewHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i("Dana", "点击了rl photo");
                    ImageView selectIcon = (ImageView) v.findViewById(R.id.iv_select);
                    if (activity != null) {
                        // Refreshes every cell rather than one, because the previously chosen cell
                        // must drop its icon.
                        selected = entity;
                        SelectPhotoAdapter.this.notifyDataSetChanged();

                        // Tapping an already chosen cell keeps it chosen and calls showOkButton
                        // again.
                        if (activity instanceof OnOkVisibleListener) {
                            ((OnOkVisibleListener) activity).showOkButton();  //显示OK 箭头
                        }
                    }

                }
            });


            // Long presses reach this adapter's handler, which returns false and leaves them
            // unconsumed.
            viewHolder.container.setOnLongClickListener(this);
        }
        return convertView;
    }


    @Override
    public void onClick(View v) {
        // No ids are matched, so clicks routed here do nothing.
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
        return false;
    }

}
