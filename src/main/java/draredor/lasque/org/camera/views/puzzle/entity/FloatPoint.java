package draredor.lasque.org.camera.views.puzzle.entity;

/**
 * A point of a polygon piece, or a width and height pair when a span is computed.
 */
public class FloatPoint {
    /**
     * Both coordinates stay 0 until set, so an empty point sits at the origin.
     */
    private float x;
    private float y;

    public FloatPoint() {
    }

    public FloatPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }
}
