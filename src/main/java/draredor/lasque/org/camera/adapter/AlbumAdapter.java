/*
 * Feeds a list of album rows, each showing the album's cover image from topImagePath at 300
 * pixels, its folder name and its image count. The public albums list starts empty and is filled
 * by the caller, who must notify the adapter after changing it. Rows reuse recycled views through
 * ViewHolder tags.
 */
package draredor.lasque.org.camera.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import draredor.lasque.org.camera.R;
import draredor.lasque.org.camera.entity.AlbumBean;
import draredor.lasque.org.camera.utils.ImageLoader;

public class AlbumAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ImageLoader imageLoader;

    /**
     * Public and mutable; getCount and getView read it directly on every call.
     */
    public List<AlbumBean> albums;

    public AlbumAdapter(Activity context) {
        inflater = LayoutInflater.from(context);
        imageLoader = new ImageLoader(context);
        albums = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return albums.size();
    }

    @Override
    public Object getItem(int position) {
        return albums.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row index, so ids follow position rather than album.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.layout_item_album, null);
            viewHolder.cover = (ImageView) convertView.findViewById(R.id.iv_directory_pic);
            viewHolder.name = (TextView) convertView.findViewById(R.id.tv_directory_name);
            viewHolder.count = (TextView) convertView.findViewById(R.id.tv_directory_nums);
            // The holder is stored on the view so a recycled row skips the lookups.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        imageLoader.display(albums.get(position).topImagePath, viewHolder.cover, 300, false, true, true);
        viewHolder.name.setText(albums.get(position).folderName);
        // Appending an empty string turns the count into text; passing the int itself would be
        // read as a resource id.
        viewHolder.count.setText(albums.get(position).imageCount + "");
        return convertView;
    }

    public static class ViewHolder {
        public ImageView cover;
        public TextView name;
        public TextView count;
    }
}
