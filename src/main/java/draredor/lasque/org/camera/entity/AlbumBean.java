/*
 * Describes one photo album (its folder, cover image path, display name and image count) and
 * carries it between Android components as a Parcelable. The three nested callback interfaces hand
 * loaded albums, loaded photos or a user's photo selection back to whoever started the loading.
 * Only the cover path, name and count go through a parcel, so folder is null on a bean rebuilt
 * from one.
 */
package draredor.lasque.org.camera.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.ArrayList;

public class AlbumBean  implements Parcelable {

    /**
     * 图片的存储路径
     */
    public File folder;

    /**
     * 照片集封面路径
     */
    public String topImagePath;

    /**
     * 照片集名称
     */
    public String folderName;

    /**
     * 照片集数量
     */
    public int imageCount;


    public AlbumBean(){

    }


    @Override
    public String toString() {
        return "ImageBean{" +
                "folderName='" + folderName + '\'' +
                ", topImagePath='" + topImagePath + '\'' +
                ", imageCounts=" + imageCount +
                '}';
    }

    public interface AlbumsLoadCallback {
        void onAlbumsLoaded(ArrayList<AlbumBean> entities);
    }

    public interface PhotoSelectCallback {
        void onPhotoSelected(ArrayList<SelectPhotoEntity> entities);
    }

    public interface PhotosLoadCallback {
        void onPhotosLoaded(ArrayList<SelectPhotoEntity> entities);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.topImagePath);
        dest.writeString(this.folderName);
        dest.writeInt(this.imageCount);
    }

    protected AlbumBean(Parcel in) {
        this.topImagePath = in.readString();
        this.folderName = in.readString();
        this.imageCount = in.readInt();
    }

    /**
     * Android looks up this CREATOR field to rebuild beans; both overrides just delegate to the
     * helper methods below.
     */
    public static final Creator<AlbumBean> CREATOR = new Creator<AlbumBean>() {

        public AlbumBean parseParcel(Parcel source) {
            return new AlbumBean(source);
        }

        @Override
        public AlbumBean createFromParcel(Parcel source) {
            return parseParcel(source);
        }

        @Override
        public AlbumBean[] newArray(int size) {
            return createArray(size);
        }

        public AlbumBean[] createArray(int size) {
            return new AlbumBean[size];
        }

    };
}
