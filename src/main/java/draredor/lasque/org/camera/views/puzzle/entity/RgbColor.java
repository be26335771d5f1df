/*
 * Keeps a circle piece's radius and centre as three integers with a getter and setter each; all
 * are 0 until set and none is checked.
 */
package draredor.lasque.org.camera.views.puzzle.entity;

/**
 * The geometry of a circle piece: its radius and centre.
 */
public class RgbColor {
    private int radius;
    private int centerX;
    private int centerY;

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public int getCenterX() {
        return centerX;
    }

    public void setCenterX(int centerX) {
        this.centerX = centerX;
    }

    public int getCenterY() {
        return centerY;
    }

    public void setCenterY(int centerY) {
        this.centerY = centerY;
    }
}
