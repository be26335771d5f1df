// Stand-in for the TuSDK photo SDK's focus touch view: the stand-in has no focus layout, so its
// layout id is 0.
package org.lasque.tusdk.impl.components.camera;

public class TuFocusTouchView {

    public static int getLayoutId() {
        return 0;
    }
}
