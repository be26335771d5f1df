package draredor.lasque.org.camera.views.puzzle.entity;

/**
 * A decoration image of a template: the drawable name in path and its left and top.
 */
public class ImageInfo {
    /**
     * path is left null until set, and startX and startY are 0, which puts the image at the top
     * left.
     */
    private String path;
    private int startX;
    private int startY;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getStartX() {
        return startX;
    }

    public void setStartX(int startX) {
        this.startX = startX;
    }

    public int getStartY() {
        return startY;
    }

    public void setStartY(int startY) {
        this.startY = startY;
    }
}
