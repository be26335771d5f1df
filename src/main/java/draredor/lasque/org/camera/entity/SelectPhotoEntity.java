/*
 * Holds the path and media-store style metadata of one photo or video so it can be listed,
 * compared and passed between components as a Parcelable. Equality and hashing both key on path,
 * so collections treat two entities for the same file as one. Eleven fields go through the parcel;
 * id, title, width and height are not written, so they come back as 0 or null.
 */
package draredor.lasque.org.camera.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class SelectPhotoEntity implements Parcelable {
    public String path;
    public String thumbnailPath;
    public int position;
    public int mediaType;
    public String folderName;
    public String displayName;
    public long dateAdded;
    public String mimeType;
    public String albumId;
    public long size;
    public long dateModified;
    public int id;
    public String title;
    public String width;
    public String height;


    public SelectPhotoEntity() {

    }

    /**
     * Two entities count as equal when their paths are equal. Without a path, it falls back to
     * identity.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof SelectPhotoEntity) {
            SelectPhotoEntity other = (SelectPhotoEntity) o;
            return path != null ? path.equals(other.path) : this == other;
        }
        // Object.equals compares identity, and o cannot be this here, so anything that is not a
        // SelectPhotoEntity is unequal.
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // Kept consistent with equals: path-equal entities share the path's hash, and path-less
        // ones fall back to the identity hash.
        return path != null ? path.hashCode() : super.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.path);
        dest.writeString(this.thumbnailPath);
        dest.writeInt(this.position);
        dest.writeInt(this.mediaType);
        dest.writeString(this.folderName);
        dest.writeString(this.displayName);
        dest.writeLong(this.dateAdded);
        dest.writeString(this.mimeType);
        dest.writeString(this.albumId);
        dest.writeLong(this.size);
        dest.writeLong(this.dateModified);
    }

    protected SelectPhotoEntity(Parcel in) {
        this.path = in.readString();
        this.thumbnailPath = in.readString();
        this.position = in.readInt();
        this.mediaType = in.readInt();
        this.folderName = in.readString();
        this.displayName = in.readString();
        this.dateAdded = in.readLong();
        this.mimeType = in.readString();
        this.albumId = in.readString();
        this.size = in.readLong();
        this.dateModified = in.readLong();
    }

    public static final Creator<SelectPhotoEntity> CREATOR = new Creator<SelectPhotoEntity>() {

        public SelectPhotoEntity parseParcel(Parcel source) {
            return new SelectPhotoEntity(source);
        }

        @Override
        public SelectPhotoEntity createFromParcel(Parcel source) {
            return parseParcel(source);
        }

        @Override
        public SelectPhotoEntity[] newArray(int size) {
            return createArray(size);
        }

        public SelectPhotoEntity[] createArray(int size) {
            return new SelectPhotoEntity[size];
        }

    };
}
