package draredor.lasque.org.camera.views.puzzle.entity;

/**
 * A decoration image of a template: the drawable name in path, its left in width and its top in
 * height (as the loader maps "startX" and "startY").
 */
public class ImageInfo {
    private String path;
    private int width;
    private int height;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
