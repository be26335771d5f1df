/*
 * Sharpness editing fragment that sets its first adjustable parameter to 0.5 when its view loads.
 */
package draredor.lasque.org.camera.fragment;

import android.view.ViewGroup;

import org.lasque.tusdk.impl.components.filter.TuEditSharpnessFragment;
import org.lasque.tusdk.impl.view.widget.ParameterConfigViewInterface;

/**
 * 锐化参数调节 组件
 */
public class SharpnessComponent extends TuEditSharpnessFragment
{
	@Override
	protected void viewDidLoad(ViewGroup view)
	{
		// The value is pushed before the superclass load runs.
		super.onParameterConfigDataChanged((ParameterConfigViewInterface) getConfigView(),
                0, 0.5f);

		super.viewDidLoad(view);
	}
}
