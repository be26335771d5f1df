package draredor.lasque.org.camera.views.puzzle.entity;

/**
 * A style entry of a list: its id, type, preview drawable and the style's template asset. type
 * can be set but not read back.
 */
public class ResourceInfo {
    /**
     * id is 0 until set.
     */
    private int id;
    private int type;
    /**
     * preview and style are kept as names, not loaded resources, and stay null until set.
     */
    private String preview;
    private String style;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPreview() {
        return preview;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }
}
