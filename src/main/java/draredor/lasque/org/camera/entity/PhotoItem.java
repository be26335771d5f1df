package draredor.lasque.org.camera.entity;

/**
 * Plain holder for one function tile of the main screen. type can be set but not read back.
 */
public class PhotoItem {
    private int type;

    private int function;
    private String logo;
    private String color;
    private String description;

    public int getFunction() {
        return function;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getLogo() {
        return logo;
    }

    public void setFunction(int function) {
        this.function = function;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getColor() {
        return color;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
