// Stand-in for the TuSDK photo SDK's TuSdkImageButton: a plain ImageButton for layouts.
package org.lasque.tusdk.core.view.widget.button;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class TuSdkImageButton extends ImageButton {

    public TuSdkImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
