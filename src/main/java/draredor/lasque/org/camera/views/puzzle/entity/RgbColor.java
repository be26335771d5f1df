package draredor.lasque.org.camera.views.puzzle.entity;

/**
 * The geometry of a circle piece, kept in three ints: radius in red, centerX in green and
 * centerY in blue. getRadius, getCenterX and getCenterY read the same values.
 */
public class RgbColor {
    private int red;
    private int green;
    private int blue;

    public int getRed() {
        return red;
    }

    public void setRed(int red) {
        this.red = red;
    }

    public int getGreen() {
        return green;
    }

    public void setGreen(int green) {
        this.green = green;
    }

    public int getBlue() {
        return blue;
    }

    public void setBlue(int blue) {
        this.blue = blue;
    }

    public int getRadius() {
        return red;
    }

    public int getCenterX() {
        return green;
    }

    public int getCenterY() {
        return blue;
    }
}
