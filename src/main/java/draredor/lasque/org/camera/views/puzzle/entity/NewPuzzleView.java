package draredor.lasque.org.camera.views.puzzle.entity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import draredor.lasque.org.camera.views.puzzle.PuzzleView;

/**
 * The collage area of the simple puzzle screen: a frame that holds, centred, the PuzzleView its
 * screen draws with.
 */
public class NewPuzzleView extends FrameLayout {
    public PuzzleView puzzleView;

    public NewPuzzleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The puzzle view is made here rather than inflated, so the public field is filled as soon
        // as the frame is built.
        puzzleView = new PuzzleView(context);
        // WRAP_CONTENT with CENTER keeps the puzzle view at its own size, centred, whatever size
        // the frame is.
        addView(puzzleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }
}
