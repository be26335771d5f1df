/*
 * Shows one album's photos in a three-column RecyclerView grid of square cells and turns taps into
 * navigation. The preview icon opens a pager at that photo. Tapping the cell opens a GIF viewer
 * for ".gif" files; any other image goes to a multi-tool photo editor, whose result is saved and
 * then handed to a share screen. The photos list starts empty and is public, so the owner fills it
 * and notifies the adapter. onBindViewHolder only delegates to bindItem, which sizes the cell,
 * loads the image and sets both listeners on every bind.
 */
package draredor.lasque.org.camera.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

import org.lasque.tusdk.TuSdkGeeV1;
import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.core.utils.TLog;
import org.lasque.tusdk.impl.activity.TuFragment;
import org.lasque.tusdk.impl.components.TuEditMultipleComponent;
import org.lasque.tusdk.modules.components.TuSdkComponent;

import pl.droidsonroids.gif.GifImageView;

import draredor.lasque.org.camera.CameraApplication;
import draredor.lasque.org.camera.GifPreviewActivity;
import draredor.lasque.org.camera.R;
import draredor.lasque.org.camera.ShareActivity;
import draredor.lasque.org.camera.ViewPagerActivity;
import draredor.lasque.org.camera.entity.AlbumBean;
import draredor.lasque.org.camera.entity.SelectPhotoEntity;
import draredor.lasque.org.camera.fragment.SharpnessComponent;
import draredor.lasque.org.camera.fragment.SkinComponent;
import draredor.lasque.org.camera.interfaces.FileCallback;
import draredor.lasque.org.camera.utils.BitmapSaver;
import draredor.lasque.org.camera.utils.CameraUtils;
import draredor.lasque.org.camera.utils.ImageLoader;
import draredor.lasque.org.camera.utils.SettingsPrefs;

public class AlbumPhotoAdapter extends RecyclerView.Adapter<AlbumPhotoAdapter.AlbumPhotoViewHolder> {

    private boolean showCheckbox = false;
    private AlbumBean album;
    public ArrayList<SelectPhotoEntity> photos;
    public HashSet<SelectPhotoEntity> selected = new HashSet<>();
    /**
     * Width and height share one pixel size, so every cell is square.
     */
    private final int cellWidth;
    private final int cellHeight;
    private int screenWidth;
    private final ImageLoader imageLoader;
    private Activity activity;

    public AlbumPhotoAdapter(Activity activity, AlbumBean album) {
        this.activity = activity;
        this.album = album;
        this.photos = new ArrayList<>();
        this.imageLoader = new ImageLoader(activity);
        screenWidth = CameraApplication.getInstance().getScreenWidth();
        // Eight pixels are taken from the screen width before it is split into three columns. A
        // 1080 px screen gives (1080 - 8) / 3 = 357 px per cell, since integer division drops the
        // remainder.
        cellHeight = (screenWidth - 8) / 3;
        cellWidth = cellHeight;
    }

    private void bindItem(final AlbumPhotoViewHolder holder, final int position) {
        // The params are resized only when present. The cast throws if the items are laid out by a
        // layout manager whose params are not GridLayoutManager.LayoutParams.
        if (null != holder.itemView.getLayoutParams()) {
            GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
            params.width = cellWidth;
            params.height = cellHeight;
            holder.itemView.setLayoutParams(params);
        }

        holder.previewView.setVisibility(View.VISIBLE);
        final SelectPhotoEntity entity = this.photos.get(position);
        final String path = entity.path;
        // The item view's tag holds the entity bound last time. Comparing paths skips reloading
        // the image when a holder is rebound to the same photo, for example after the whole data
        // set is refreshed.
        final SelectPhotoEntity loadedEntity = (SelectPhotoEntity) holder.itemView.getTag();

        if (loadedEntity == null || !loadedEntity.path.equals(path)) {
            this.imageLoader.display(path, holder.gifView, cellWidth, false, true, true);
        }
        holder.previewView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AlbumPhotoAdapter.this.activity, ViewPagerActivity.class);
                Bundle data = new Bundle();
                // The album and the tapped index are passed so the pager opens at the same photo.
                data.putParcelable("album", album);
                data.putInt("position", position);
                intent.putExtras(data);
                activity.startActivity(intent);
            }
        });
        // The tag is set only after the comparison above, so the next bind of this holder checks
        // against this photo.
        holder.itemView.setTag(entity);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // GIFs are detected by a ".gif" ending in any case.
                if (entity.path.toLowerCase(Locale.US).endsWith(".gif")) {
                    Intent intent = new Intent(activity, GifPreviewActivity.class);
                    // The file path is passed as the intent's data URI, not as an extra.
                    intent.setData(Uri.parse(entity.path));
                    activity.startActivity(intent);
                } else {
                    // The image is decoded sampled down to about the screen's size to pass to the
                    // editor; a file that cannot be decoded does nothing on tap.
                    Bitmap photo = CameraUtils.decodeSampledBitmap(entity.path, screenWidth, CameraApplication.getInstance().getScreenHeight());
                    if (photo != null) {


                        // Called by the editor when the user finishes. The edited image in
                        // result.image is written out by BitmapSaver, with a watermark when that
                        // setting is on, and the share screen opens only from the success
                        // callback, so it never opens before the file exists.
                        final TuSdkComponent.TuSdkComponentDelegate componentDelegate = new TuSdkComponent.TuSdkComponentDelegate() {
                            @Override
                            public void onComponentFinished(final TuSdkResult result, final Error error,
                                                            final TuFragment lastFragment) {
                                BitmapSaver.saveBitmap(activity, result.image, SettingsPrefs.isWatermark(), new FileCallback() {
                                    @Override
                                    public void onSuccess(File file) {
                                        Log.e("aaaa", "onSuccess: " + file.getPath());
                                        TLog.d("onEditMultipleComponentReaded: %s | %s", result, error);

                                        // The share screen receives the saved file's path under
                                        // "url" and the fixed type value 3.
                                        Intent intent = new Intent(activity, ShareActivity.class);
                                        Bundle data = new Bundle();
                                        data.putString("url", file.getPath());
                                        data.putInt("type", 3);
                                        intent.putExtras(data);
                                        activity.startActivity(intent);
                                    }

                                    @Override
                                    public void onError(Exception e) {
                                        // A failed save is only logged, and nothing else happens.
                                        Log.e("aaaa", "onIOFailed: " + e);
                                    }
                                });
                            }
                        };

                        // The editor is built around the delegate and then customised before it is
                        // shown. Its skin and sharpness steps use the app's own component classes,
                        // and filter configuration is turned on.
                        TuEditMultipleComponent component = TuSdkGeeV1.editMultipleCommponent(activity, componentDelegate);
                        component.componentOption()
                                .editSkinOption()
                                .setComponentClazz(SkinComponent.class);

                        component.componentOption()
                                .editSharpnessOption()
                                .setComponentClazz(SharpnessComponent.class);

                        component.componentOption()
                                .editFilterOption()
                                .setEnableFilterConfig(true);

                        // The SDK's own saving to the album and to temp storage are both turned
                        // off, which leaves BitmapSaver in the delegate as the only place the
                        // result is written.
                        component.componentOption()
                                .editMultipleOption()
                                .setSaveToAlbum(false);

                        component.componentOption()
                                .editMultipleOption()
                                .setSaveToTemp(false);

                        // The decoded bitmap is handed in only after every option is configured,
                        // and then the component is shown.
                        component
                                .setImage(photo)
                                .setAutoDismissWhenCompleted(true) /* 完成之后是否自动关闭组件 */
                                .showComponent();

                    }
                }

            }
        });
    }

    @Override
    public AlbumPhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view is inflated against the parent without being attached (false), so the layout's
        // own parameters apply and the RecyclerView adds the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_select_photo,
                parent, false);
        return new AlbumPhotoViewHolder(view);
    }


    @Override
    public void onBindViewHolder(AlbumPhotoViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public int getItemCount() {
        return this.photos.size();
    }

    /**
     * The holder keeps the GIF-capable view that displays the photo and the separate preview icon
     * that opens the pager.
     */
    public class AlbumPhotoViewHolder extends RecyclerView.ViewHolder {
        GifImageView gifView;
        ImageView previewView;

        public AlbumPhotoViewHolder(View itemView) {
            super(itemView);
            gifView = (GifImageView) itemView.findViewById(R.id.iv_photo);

            previewView = (ImageView) itemView.findViewById(R.id.iv_preview);
        }
    }

}
