package draredor.lasque.org.camera.entity;

/**
 * Plain holder for one photo or album row. index can be set but not read back.
 */
public class PhotoItem {
    private int index;

    private int count;
    private String title;
    private String thumbPath;
    private String path;

    public int getCount() {
        return count;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
