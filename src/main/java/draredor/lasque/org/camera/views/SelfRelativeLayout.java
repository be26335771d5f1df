/*
 * A RelativeLayout that calls an optional callback each time it is asked whether to intercept a
 * touch event. It can also be switched to take every touch event away from its children.
 */
package draredor.lasque.org.camera.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import draredor.lasque.org.camera.interfaces.UpdateCallback;

public class SelfRelativeLayout extends RelativeLayout {
    private float threshold = 59;

    public SelfRelativeLayout(Context context) {
        this(context, null);
    }

    public SelfRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    //是否截断
    private boolean interceptEnabled = true;

    private UpdateCallback updateCallback;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * @return false：事件向下传递到下一层, true 事件向上回退，拦截
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (updateCallback != null) {
            // Runs on every intercept check, whatever is decided next.
            updateCallback.update();
        }
        // When enabled, the normal RelativeLayout decision applies. When disabled, this layout
        // intercepts, so its children stop getting the gesture.
        return interceptEnabled ? super.onInterceptTouchEvent(ev) : true;
    }

    public void setInterceptEnabled(boolean interceptEnabled) {
        this.interceptEnabled = interceptEnabled;
    }

    public void setUpdateCallback(UpdateCallback updateCallback) {
        this.updateCallback = updateCallback;
    }


}
