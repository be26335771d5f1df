package draredor.lasque.org.camera.views.puzzle.entity;

/**
 * A style entry of a list: id in index, type in count, preview drawable in title and the style's
 * template asset in summary. count can be set but not read back.
 */
public class ResourceInfo {
    private int index;
    private int count;
    private String title;
    private String summary;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }
}
