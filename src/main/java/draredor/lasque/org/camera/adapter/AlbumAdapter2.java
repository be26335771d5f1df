/*
 * Lists photo albums as rows that each show the album's top image, folder name and image count,
 * and a tap hands that album to the gallery activity's showAlbumPhotos. The albums list starts
 * empty and is public, so the owner fills or replaces it and must notify the adapter itself. Rows
 * are built in getView, which keeps a view holder in each row's tag.
 */
package draredor.lasque.org.camera.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import draredor.lasque.org.camera.ChoosePhotoFromGalleryActivity;
import draredor.lasque.org.camera.R;
import draredor.lasque.org.camera.entity.AlbumBean;
import draredor.lasque.org.camera.utils.ImageLoader;

public class AlbumAdapter2 extends BaseAdapter {

    private ChoosePhotoFromGalleryActivity activity;
    public List<AlbumBean> albums;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;

    public AlbumAdapter2(ChoosePhotoFromGalleryActivity activity) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.imageLoader = new ImageLoader(activity);
        this.albums = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return this.albums.size();
    }

    @Override
    public Object getItem(int position) {
        return this.albums.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than album identity.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final AlbumViewHolder holder;

        if (convertView == null) {
            holder = new AlbumViewHolder();
            convertView = this.inflater.inflate(R.layout.layout_item_album, null);

            holder.thumbnail = (ImageView) convertView.findViewById(R.id.iv_directory_pic);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_directory_name);
            holder.countView = (TextView) convertView.findViewById(R.id.tv_directory_nums);

            // The holder is stored on the row so that a recycled row skips the three findViewById
            // lookups.
            convertView.setTag(holder);
        } else {
            holder = (AlbumViewHolder) convertView.getTag();
        }

        final AlbumBean album = this.albums.get(position);

        this.imageLoader.display(this.albums.get(position).topImagePath, holder.thumbnail, 300, false, true, true);
        holder.nameView.setText(album.folderName);
        // Appending an empty string turns the int into text, so setText shows the number instead
        // of treating it as a resource id.
        holder.countView.setText(album.imageCount + "");

        // A new listener is set on every bind, so a recycled row opens the album it now shows and
        // not the one it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (album != null)
                    AlbumAdapter2.this.activity.showAlbumPhotos(album);
            }
        });

        return convertView;
    }

    public static class AlbumViewHolder {
        public ImageView thumbnail;
        public TextView nameView;
        public TextView countView;
    }
}
