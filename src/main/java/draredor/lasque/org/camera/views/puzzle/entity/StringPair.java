package draredor.lasque.org.camera.views.puzzle.entity;

/**
 * A template entry of a list: first is the template asset path, second the thumbnail drawable.
 */
public class StringPair {
    /**
     * Both stay null until set. Swapping them swaps the template asset and the thumbnail.
     */
    private String first;
    private String second;

    public String getFirst() {
        return first;
    }

    public void setFirst(String first) {
        this.first = first;
    }

    public String getSecond() {
        return second;
    }

    public void setSecond(String second) {
        this.second = second;
    }
}
