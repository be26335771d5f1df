package draredor.lasque.org.camera.views.puzzle.entity;

/**
 * One piece of a template. index is the shape type (0 circle, 1 polygon); width and height hold
 * the piece's left and top, zIndex and rotation the left and top of its decoration, imagePath
 * its mask drawable and name its decoration drawable. A circle's geometry is in circle, a
 * polygon's outline in points (also given as getPolygon).
 */
public class PuzzleItem {
    private int index;
    private int width;
    private int height;
    private String imagePath;
    private String name;
    private int zIndex;
    private int rotation;
    private RgbColor circle;
    private PointList points;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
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

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getZIndex() {
        return zIndex;
    }

    public void setZIndex(int zIndex) {
        this.zIndex = zIndex;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public RgbColor getCircle() {
        return circle;
    }

    public void setCircle(RgbColor circle) {
        this.circle = circle;
    }

    public PointList getPoints() {
        return points;
    }

    public void setPoints(PointList points) {
        this.points = points;
    }

    public PointList getPolygon() {
        return points;
    }
}
