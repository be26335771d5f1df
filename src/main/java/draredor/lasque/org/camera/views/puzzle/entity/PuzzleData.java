/*
 * Collects one template's data in plain fields: its width and height, background path, decoration,
 * two type numbers, and three lists for decoration images, text items and pieces. Every field has
 * a setter and all but title have a getter; no method checks its input, and setters and getters
 * pass the same list objects in and out, so a change to a returned list changes the template.
 */
package draredor.lasque.org.camera.views.puzzle.entity;

import java.util.ArrayList;

/**
 * A puzzle or picture-in-picture template as the loaders read it. title can be set but not read
 * back.
 */
public class PuzzleData {
    private String title;
    private String decoration;
    /**
     * width and height are 0 until set.
     */
    private int width;
    private int height;
    private String backgroundPath;
    private int styleType;
    private int type;
    /**
     * The three lists stay null until their setters run, so getImages, getPieces and getItems
     * return null for a template that never set them.
     */
    private ArrayList<ImageInfo> images;
    private ArrayList<PieceData> pieces;
    private ArrayList<PuzzleItem> items;

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDecoration() {
        return decoration;
    }

    public void setDecoration(String decoration) {
        this.decoration = decoration;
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

    public String getBackgroundPath() {
        return backgroundPath;
    }

    public void setBackgroundPath(String backgroundPath) {
        this.backgroundPath = backgroundPath;
    }

    public int getStyleType() {
        return styleType;
    }

    public void setStyleType(int styleType) {
        this.styleType = styleType;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public ArrayList<ImageInfo> getImages() {
        return images;
    }

    public void setImages(ArrayList<ImageInfo> images) {
        this.images = images;
    }

    public ArrayList<PieceData> getPieces() {
        return pieces;
    }

    public void setPieces(ArrayList<PieceData> pieces) {
        this.pieces = pieces;
    }

    public ArrayList<PuzzleItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<PuzzleItem> items) {
        this.items = items;
    }
}
