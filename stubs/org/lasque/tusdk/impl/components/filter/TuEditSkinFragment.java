// Stand-in for the TuSDK photo SDK's skin editor step: a TuFragment whose parameter changes touch no
// pixels. There is no face detector, so viewDidLoad reports no face found.
package org.lasque.tusdk.impl.components.filter;

import android.view.ViewGroup;

import org.lasque.tusdk.impl.activity.TuFragment;
import org.lasque.tusdk.impl.view.widget.ParameterConfigViewInterface;

public class TuEditSkinFragment extends TuFragment {
    private final ParameterConfigViewInterface configView = progress -> { };

    protected ParameterConfigViewInterface getConfigView() {
        return configView;
    }

    protected void handleAction(int action) {
    }

    protected void onParameterConfigDataChanged(ParameterConfigViewInterface view, int index, float value) {
    }

    protected void onFaceDetectionResult(boolean isFlag) {
    }

    @Override
    protected void viewDidLoad(ViewGroup view) {
        onFaceDetectionResult(false);
    }
}
