/*
 * Skin-detail editing fragment that resets its first parameter once a face is detected.
 */
package draredor.lasque.org.camera.fragment;

import org.lasque.tusdk.impl.components.filter.TuEditSkinFragment;
import org.lasque.tusdk.impl.view.widget.ParameterConfigViewInterface;

/**
 * 皮肤细节参数调节 组件
 */
public class SkinComponent extends TuEditSkinFragment
{
	@Override
	protected void onFaceDetectionResult(boolean isFlag)
	{
		super.onFaceDetectionResult(isFlag);

		// Only on a positive detection: action 0 is selected, the slider moves to 0 and parameter
		// 0 is reported as 0f.
		if (isFlag)
		{
            handleAction(0);
            ((ParameterConfigViewInterface) getConfigView()).seekTo(0);
            super.onParameterConfigDataChanged((ParameterConfigViewInterface) getConfigView(),
                    0, 0f);
		}
	}
}
