/*
 * A ViewPager whose intercept check catches an IllegalArgumentException from the base class and
 * then declines to intercept. The touch stays with the children instead of the exception
 * propagating.
 */
package draredor.lasque.org.camera.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Description : 自定义 ViewPager
 */
public class XjViewPager extends ViewPager {
    public XjViewPager(Context context) {
        super(context);
    }

    public XjViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // 父类拦截时可能抛出 IllegalArgumentException，此时不拦截
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            return false;
        }
    }
}
