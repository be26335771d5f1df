/*
 * Plain mutable holder for one text item: each field has a getter and a setter, nothing is
 * checked, and any box or size is stored exactly as given.
 */
package draredor.lasque.org.camera.views.puzzle.entity;

/**
 * A text item of a template: its label, text colour, box and text size.
 */
public class PieceData {
    private String label;
    /**
     * label and textColor stay null until set; textColor is kept as text and is not parsed into a
     * colour here.
     */
    private String textColor;
    /**
     * The box is four separate edges, not a width and height, and nothing keeps left below right
     * or top below bottom.
     */
    private int left;
    private int top;
    private int right;
    private int bottom;
    private int textSize;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public int getLeft() {
        return left;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public int getRight() {
        return right;
    }

    public void setRight(int right) {
        this.right = right;
    }

    public int getBottom() {
        return bottom;
    }

    public void setBottom(int bottom) {
        this.bottom = bottom;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }
}
