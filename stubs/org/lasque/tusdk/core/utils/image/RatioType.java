// Stand-in for the TuSDK photo SDK's RatioType: the region ratio (width over height) of a ratio type,
// 2 square, 8 three by four, 16 nine by sixteen; 0 for any other type.
package org.lasque.tusdk.core.utils.image;

public class RatioType {

    public static float ratio(int type) {
        switch (type) {
            case 2:
                return 1f;
            case 8:
                return 3f / 4;
            case 16:
                return 9f / 16;
            default:
                return 0;
        }
    }
}
