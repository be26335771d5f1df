// Stand-in for the TuSDK photo SDK's TuSdkComponent: holds the delegate a component finishes through.
package org.lasque.tusdk.modules.components;

import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.impl.activity.TuFragment;

public abstract class TuSdkComponent {

    public interface TuSdkComponentDelegate {
        void onComponentFinished(TuSdkResult result, Error error, TuFragment lastFragment);
    }
}
