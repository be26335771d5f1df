/*
 * Holds a text sticker's text and font name, and lets Android write it to a Parcel and rebuild it
 * from one through CREATOR.
 */
package draredor.lasque.org.camera.puzzle.sticker.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class TextStickerData implements Parcelable {
    public String text;
    public String fontName;

    /**
     * Reads the fields in the order writeToParcel writes them, text then font name; changing one
     * order without the other swaps the two values.
     */
    protected TextStickerData(Parcel in) {
        text = in.readString();
        fontName = in.readString();
    }

    public TextStickerData(String text, String typefaceName) {
        this.text = text;
        this.fontName = typefaceName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.text);
        dest.writeString(this.fontName);
    }

    public static final Creator<TextStickerData> CREATOR = new Creator<TextStickerData>() {
        @Override
        public TextStickerData createFromParcel(Parcel in) {
            return new TextStickerData(in);
        }

        @Override
        public TextStickerData[] newArray(int size) {
            return new TextStickerData[size];
        }
    };
}
