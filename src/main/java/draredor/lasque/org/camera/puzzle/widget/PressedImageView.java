/*
 * An image view that multiplies a colour filter over its content while pressed and removes the
 * filter when released.
 */
package draredor.lasque.org.camera.puzzle.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * Custom ImageView that darkens its content when pressed.
 */
public class PressedImageView extends AppCompatImageView {

    /**
     * Colour multiplied into every pixel while pressed; a value set through setPressedColor takes
     * effect at the next press-state change.
     */
    private int pressedColor = 0xFF888888;

    public PressedImageView(Context context) {
        super(context);
    }

    public PressedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PressedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);

        // Reads the state after super has stored it. Release calls clearColorFilter, which also
        // drops any colour filter set on this view elsewhere.
        if (isPressed()) {
            this.setColorFilter(pressedColor, PorterDuff.Mode.MULTIPLY);
        } else {
            clearColorFilter();
        }
    }

    public void setPressedColor(int pressedColor) {
        this.pressedColor = pressedColor;
    }
}
