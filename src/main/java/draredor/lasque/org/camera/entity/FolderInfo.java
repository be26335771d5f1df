/*
 * Holds a folder's name and cover path; the name can be read back, while the cover path can only
 * be set.
 */
package draredor.lasque.org.camera.entity;

public class FolderInfo {
    private  String name;
    private  String coverPath;

    public String getName() {
        return name;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public void setName(String name) {
        this.name = name;
    }
}
