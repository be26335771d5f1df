// Stand-in for the TuSDK photo SDK's parameter config view of an editor step.
package org.lasque.tusdk.impl.view.widget;

public interface ParameterConfigViewInterface {
    void seekTo(float progress);
}
