// Stand-in for the TuSDK photo SDK's TuSdkGeeV1: the entry point that gives the multiple-step photo editor.
package org.lasque.tusdk;

import android.app.Activity;

import org.lasque.tusdk.impl.components.TuEditMultipleComponent;
import org.lasque.tusdk.modules.components.TuSdkComponent;

public class TuSdkGeeV1 {

    public static TuEditMultipleComponent editMultipleCommponent(Activity activity, TuSdkComponent.TuSdkComponentDelegate delegate) {
        return new TuEditMultipleComponent(activity, delegate);
    }
}
