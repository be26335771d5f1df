package draredor.lasque.org.camera.views.puzzle.entity;

import java.util.ArrayList;

/**
 * A puzzle or picture-in-picture template as the loaders read it: the template's width in rows,
 * its height in columns, its style type in padding, its decoration drawable in name. title can
 * be set but not read back.
 */
public class PuzzleData {
    private String title;
    private String name;
    private int rows;
    private int columns;
    private String backgroundPath;
    private int padding;
    private int mode;
    private ArrayList<ImageInfo> images;
    private ArrayList<PieceData> pieces;
    private ArrayList<PuzzleItem> items;

    public void setTitle(String title) {
        this.title = title;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getRows() {
        return rows;
    }

    public void setRows(int rows) {
        this.rows = rows;
    }

    public int getColumns() {
        return columns;
    }

    public void setColumns(int columns) {
        this.columns = columns;
    }

    public String getBackgroundPath() {
        return backgroundPath;
    }

    public void setBackgroundPath(String backgroundPath) {
        this.backgroundPath = backgroundPath;
    }

    public int getPadding() {
        return padding;
    }

    public void setPadding(int padding) {
        this.padding = padding;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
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
