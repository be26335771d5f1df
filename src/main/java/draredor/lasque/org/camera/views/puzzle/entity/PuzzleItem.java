package draredor.lasque.org.camera.views.puzzle.entity;

/**
 * One piece of a template. shapeType is 0 for a circle, 1 for a polygon; startX and startY are
 * the piece's left and top, decorationX and decorationY those of its decoration drawable, mask
 * its mask drawable. A circle's geometry is in circle, a polygon's outline in points (also given
 * as getPolygon).
 */
public class PuzzleItem {
    /**
     * Nothing here rejects a value other than 0 or 1. An unset item has 0, the circle value.
     */
    private int shapeType;
    private int startX;
    private int startY;
    private String mask;
    private String decoration;
    private int decorationX;
    private int decorationY;
    /**
     * Both geometry fields stay null until set. shapeType says which one applies, not which one is
     * non-null.
     */
    private RgbColor circle;
    private PointList points;

    public int getShapeType() {
        return shapeType;
    }

    public void setShapeType(int shapeType) {
        this.shapeType = shapeType;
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

    public String getMask() {
        return mask;
    }

    public void setMask(String mask) {
        this.mask = mask;
    }

    public String getDecoration() {
        return decoration;
    }

    public void setDecoration(String decoration) {
        this.decoration = decoration;
    }

    public int getDecorationX() {
        return decorationX;
    }

    public void setDecorationX(int decorationX) {
        this.decorationX = decorationX;
    }

    public int getDecorationY() {
        return decorationY;
    }

    public void setDecorationY(int decorationY) {
        this.decorationY = decorationY;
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

    /**
     * This returns the same object as getPoints, so a change made through one is seen through the
     * other.
     */
    public PointList getPolygon() {
        return points;
    }
}
