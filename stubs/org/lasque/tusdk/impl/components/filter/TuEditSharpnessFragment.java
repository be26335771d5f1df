// Stand-in for the TuSDK photo SDK's sharpness editor step: a TuFragment whose parameter changes touch
// no pixels.
package org.lasque.tusdk.impl.components.filter;

import org.lasque.tusdk.impl.activity.TuFragment;
import org.lasque.tusdk.impl.view.widget.ParameterConfigViewInterface;

public class TuEditSharpnessFragment extends TuFragment {
    private final ParameterConfigViewInterface configView = progress -> { };

    protected ParameterConfigViewInterface getConfigView() {
        return configView;
    }

    protected void onParameterConfigDataChanged(ParameterConfigViewInterface view, int index, float value) {
    }
}
