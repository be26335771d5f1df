package draredor.lasque.org.camera.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.widget.ImageView;

/**
 * Image view that grows from a thumbnail's rectangle on screen to its whole size (transformIn)
 * and shrinks back into it (transformOut). The image is scaled evenly and clipped to the
 * rectangle, so it fills the thumbnail the way a centre-cropped thumbnail does.
 */
public class TransformImageView extends ImageView {

    /** Told when a transform ends: status 1 after transformIn, 2 after transformOut. */
    public interface OnTransformListener {
        void onTransformComplete(int status);
    }

    private int originalWidth;
    private int originalHeight;
    private int originalX;
    private int originalY;
    /** 0 shows the image in the thumbnail's rectangle, 1 over the whole view. */
    private float progress;
    private boolean pendingIn;
    private OnTransformListener onTransformListener;

    public TransformImageView(Context context) {
        super(context);
    }

    /** The thumbnail's size and its left and top on screen. */
    public void setOriginalInfo(int width, int height, int x, int y) {
        originalWidth = width;
        originalHeight = height;
        originalX = x;
        originalY = y;
    }

    public void setOnTransformListener(OnTransformListener listener) {
        onTransformListener = listener;
    }

    /** Grows the image out of the thumbnail's rectangle once the view has its size. */
    public void transformIn() {
        progress = 0f;
        // The animation waits for a draw with a width above 0, since the end rectangle is the
        // view's size.
        pendingIn = true;
        invalidate();
    }

    public void transformOut() {
        // Drops a transformIn that is still waiting for its first draw.
        pendingIn = false;
        animateTo(0f, 2);
    }

    private void animateTo(float end, final int status) {
        // Starts from the current progress, not from 0 or 1, and runs for 300 ms.
        ValueAnimator animator = ValueAnimator.ofFloat(progress, end).setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (onTransformListener != null) {
                    onTransformListener.onTransformComplete(status);
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        if (pendingIn && width > 0) {
            pendingIn = false;
            animateTo(1f, 1);
        }
        int[] location = new int[2];
        getLocationOnScreen(location);
        // At progress 0 the rectangle is the thumbnail's screen position relative to this view; at
        // 1 it is 0, 0, width, height.
        float left = (originalX - location[0]) * (1 - progress);
        float top = (originalY - location[1]) * (1 - progress);
        RectF rect = new RectF(left, top, left + originalWidth + (width - originalWidth) * progress,
                top + originalHeight + (height - originalHeight) * progress);
        // The black backdrop fades in with progress: 0.5 gives alpha 127.
        canvas.drawColor(Color.argb((int) (255 * progress), 0, 0, 0));
        canvas.save();
        canvas.clipRect(rect);
        // The larger ratio covers the rectangle. A 200 x 200 thumbnail in a 1080 x 1920 view gives
        // 0.185, so the image is drawn about 200 x 355 and clipped to 200 x 200.
        float scale = Math.max(rect.width() / width, rect.height() / height);
        // Scales about the view's centre, placed on the rectangle's centre.
        canvas.translate(rect.centerX(), rect.centerY());
        canvas.scale(scale, scale);
        canvas.translate(-width / 2f, -height / 2f);
        super.onDraw(canvas);
        canvas.restore();
    }
}
