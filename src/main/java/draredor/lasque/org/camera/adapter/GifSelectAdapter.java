/*
 * Backs a three-column grid of square image cells from which up to nine images can be picked.
 * Tapping a cell checks that its file decodes, then toggles it in the selected list; when the host
 * activity implements MultiSelectListener, it receives a copy of that list. The preview icon opens
 * PreviewImageDetailActivity with the cell's path, index, screen location and size. getView resets
 * each recycled cell's icon and reloads its image only when the cell now holds a different path.
 */
package draredor.lasque.org.camera.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;

import pl.droidsonroids.gif.GifImageView;

import draredor.lasque.org.camera.CameraApplication;
import draredor.lasque.org.camera.PreviewImageDetailActivity;
import draredor.lasque.org.camera.R;
import draredor.lasque.org.camera.entity.SelectPhotoEntity;
import draredor.lasque.org.camera.interfaces.MultiSelectListener;
import draredor.lasque.org.camera.utils.CameraUtils;
import draredor.lasque.org.camera.utils.ImageLoader;

public class GifSelectAdapter extends ArrayAdapter<SelectPhotoEntity> implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Same list the adapter was built with; getCount and getView read it directly.
     */
    public ArrayList<SelectPhotoEntity> photos;
    private Activity activity;
    private final ImageLoader imageLoader;
    private final int itemWidth;
    private final int itemHeight;

    /**
     * isFull treats zero or a negative limit as already full, so then nothing could be picked.
     */
    private int maxSelect = 9; // 最大选择图片数目
    /**
     * The newest pick sits at the head because addSelected uses addFirst; getView and the listener
     * read this list.
     */
    public LinkedList<SelectPhotoEntity> selected = new LinkedList<>();
    private int screenWidth;


    public GifSelectAdapter(Activity context, ArrayList<SelectPhotoEntity> objects) {
        super(context, R.layout.adapter_select_photo_to_gif_item, objects);
        activity = context;
        this.photos = objects;
        imageLoader = new ImageLoader(context);
        screenWidth = CameraApplication.getInstance().getScreenWidth();
        // 三列，减去间距
        itemWidth = itemHeight = (screenWidth - 20) / 3;

    }

    /**
     * Returns null for a null context or negative id; on Lollipop and later it uses the overload
     * that takes a theme, passed as null.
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

    /**
     * 添加选择项
     *
     * @param entity
     * @param drawable
     */
    public void addSelected(SelectPhotoEntity entity, Drawable drawable) {
        selected.addFirst(entity);
    }

    /**
     * 是否选中数量已经达到上限
     *
     * @return
     */
    public boolean isFull() {
        // With maxSelect 9, the tenth tap on an unselected cell is refused.
        return maxSelect <= 0 || selected.size() >= maxSelect;
    }

    /**
     * 是否已经是选中状态
     *
     * @param entity
     * @return
     */
    public boolean isSelected(SelectPhotoEntity entity) {
        if (selected == null || selected.size() == 0) {
            return false;
        }
        // Uses SelectPhotoEntity equality, which compares paths.
        return selected.contains(entity);
    }

    /**
     * 移除指定选择项
     *
     * @param entity
     */
    public void removeSelected(SelectPhotoEntity entity) {
        // Removes the first entry equal to entity; nothing happens when it is absent.
        selected.remove(entity);
    }


    @Override
    public int getCount() {
        return photos.size();

    }

    class ViewHolder {
        public GifImageView photo;
        public ImageView selectIcon;
        public ImageView previewIcon;
        RelativeLayout container;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Log.i("Dana", "要显示的position是" + position);
        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.adapter_select_photo_to_gif_item, parent, false);
            viewHolder.container = (RelativeLayout) convertView.findViewById(R.id.rlPhoto);
            viewHolder.photo = (GifImageView) convertView.findViewById(R.id.iv_photo);
            viewHolder.selectIcon = (ImageView) convertView.findViewById(R.id.iv_select);
            viewHolder.previewIcon = (ImageView) convertView.findViewById(R.id.iv_preview);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // 显示GridView条目
        if (viewHolder.photo.getLayoutParams() != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.photo.getLayoutParams();
            layoutParams.width = itemWidth;
            layoutParams.height = itemHeight;
            viewHolder.photo.setLayoutParams(layoutParams);

        }
        // Recycled cells keep the previous icon, so it is reset before the entity's own state is
        // applied.
        viewHolder.selectIcon.setImageDrawable(loadDrawable(activity, R.drawable.unchoose));
        viewHolder.selectIcon.setVisibility(View.VISIBLE);
        // The guard skips binding for a null list, negative index or null entry, leaving the cell
        // with the reset icon.
        if (photos != null && position >= 0 && photos.size() >= position && photos.get(position) != null) {
            // 获取数据
            final SelectPhotoEntity entity = photos.get(position);
            String url = entity.path;
            if (isSelected(entity)) {
                viewHolder.selectIcon.setImageDrawable(loadDrawable(activity, R.drawable.choose));

            } else {
                viewHolder.selectIcon.setImageDrawable(loadDrawable(activity, R.drawable.unchoose));

            }

            //图片加载
            SelectPhotoEntity existsEntity = (SelectPhotoEntity) viewHolder.selectIcon.getTag();
            if (existsEntity == null || !existsEntity.path.equals(url)) {
                // Loads at a third of the screen width, a little larger than the cell: 360 against
                // 353 on a 1080-pixel screen.
                imageLoader.display(url, viewHolder.photo, screenWidth / 3, false, true, true);

            }

            viewHolder.selectIcon.setTag(entity);

            viewHolder.previewIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    File file = new File(entity.path);
                    // The preview opens only for files that still exist and entries with a
                    // positive dateAdded.
                    if (file.exists() && entity.dateAdded > 0) {
                        Intent intent = new Intent(activity, PreviewImageDetailActivity.class);
                        intent.putExtra("images", entity.path);
                        intent.putExtra("position", position);
                        int[] location = new int[2];
                        // The cell's on-screen position and size are passed along with the path
                        // and index, and overridePendingTransition(0, 0) turns off the system
                        // animation.
                        viewHolder.container.getLocationOnScreen(location);


                        intent.putExtra("locationX", location[0]);
                        intent.putExtra("locationY", location[1]);
                        intent.putExtra("width", itemWidth);
                        intent.putExtra("height", itemHeight);
                        activity.startActivity(intent);
                        activity.overridePendingTransition(0, 0);
                    }
                }
            });

            viewHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Decodes the image at cell size just to test that it is readable. This happens
                    // on the UI thread on each tap, and the bitmap is not reused.
                    Bitmap bitmap = CameraUtils.decodeSampledBitmap(entity.path, itemWidth, itemHeight);
                    if (bitmap != null) {

                        Log.i("Dana", "点击了rl photo");
                        ImageView selectIcon = (ImageView) v.findViewById(R.id.iv_select);
                        ImageView photo = (ImageView) v.findViewById(R.id.iv_photo);
                        if (activity != null) {
                            // A selected cell is always released; an unselected one is added only
                            // while the list is not full.
                            if (isSelected(entity)) {
                                selectIcon.setImageDrawable(loadDrawable(activity, R.drawable.unchoose));
                                removeSelected(entity);
                            } else {
                                if (isFull()) {
                                    // A refused tap leaves the icon unchanged and does not notify
                                    // the listener.
                                    return;
                                }

                                selectIcon.setImageDrawable(loadDrawable(activity, R.drawable.choose));
                                addSelected(entity, photo.getDrawable());
                            }

                            if (activity instanceof MultiSelectListener) {
                                // The listener gets a copy, in pick order, so it
                                // cannot change the adapter's list.
                                ((MultiSelectListener) activity).onSelectionChanged(new LinkedList<>(GifSelectAdapter.this.selected));
                            }
                        }
                    }
                }
            });


            // Long presses go to this adapter, whose handler returns false, so they are not
            // consumed.
            viewHolder.container.setOnLongClickListener(this);
        }
        return convertView;
    }


    @Override
    public void onClick(View v) {
        // No view ids are handled, so this click handler does nothing.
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
