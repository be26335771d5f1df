/*
 * Tests the puzzle (tile 2) and simple puzzle (tile 4) screens under Robolectric, from the photo
 * chooser through template switching to the saved collage on the share screen. It also covers the
 * templates for every count from one to five photos, a hand-built padded template drawn directly
 * in a `PuzzleView`, and a file that fails to decode. `pickOnChooser` prepares the picks for both
 * flows, and `assertShared` checks the saved result. The static helpers `assertNear`, `near`,
 * `count`, `await`, `settle`, `draw` and `assertSplit` are shared with `PipJobTest`. They compare
 * colours with a per-channel tolerance and let main-looper frames pass, because layout and drawing
 * only advance then.
 */
package draredor.lasque.org.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import draredor.lasque.org.camera.utils.SettingsPrefs;
import draredor.lasque.org.camera.views.puzzle.PuzzleView;
import draredor.lasque.org.camera.views.puzzle.entity.FloatPoint;
import draredor.lasque.org.camera.views.puzzle.entity.NewPuzzleView;
import draredor.lasque.org.camera.views.puzzle.entity.PointList;
import draredor.lasque.org.camera.views.puzzle.entity.PuzzleData;
import draredor.lasque.org.camera.views.puzzle.entity.PuzzleItem;

/** Puzzle and simple puzzle, from the main tile to the share screen; the templates per photo count. */
@RunWith(RobolectricTestRunner.class)
public class PuzzleJobTest {

    /**
     * Colour of the template background image that the padded test expects around the slots.
     */
    static final int GRAY = Color.rgb(158, 158, 158);
    /**
     * One colour per photo; the count test reads a photo's colour to find its piece.
     */
    static final int[] COLORS = {Color.RED, Color.BLUE, Color.GREEN, Color.YELLOW, Color.MAGENTA};
    File camera;

    @Before
    public void storage() {
        camera = AppTestSupport.storage();
        AppTestSupport.registerMedia();
    }

    @Test
    public void puzzleFromTileSavesCollageAndShares() throws Exception {
        // Tile 2 leads to `PuzzleActivity`; the picks arrive in the SelectPhotoEntity extra.
        Intent next = pickOnChooser(2, PuzzleActivity.class);
        PuzzleActivity puzzle = Robolectric.buildActivity(PuzzleActivity.class, next).setup().get();
        PuzzleView view = (PuzzleView) puzzle.findViewById(R.id.puzzleview);
        await(() -> view.getWidth() > 0);
        // Picks go to the head of the selection: blue (picked last) is the first piece.
        assertSplit(draw(view), Color.BLUE, Color.RED, true);
        RecyclerView templates = (RecyclerView) puzzle.findViewById(R.id.puzzle_recyclerview);
        // Template 1 stacks the two pieces instead of placing them side by side.
        templates.findViewHolderForAdapterPosition(1).itemView.performClick();
        settle();
        assertSplit(draw(view), Color.BLUE, Color.RED, false);
        AppTestSupport.screenshot(puzzle, "puzzle");

        // Home saves the collage and opens the share screen, with type 0 for this puzzle.
        puzzle.findViewById(R.id.iv_home).performClick();
        settle();
        assertShared(puzzle, view, Color.BLUE, Color.RED, 0);
    }

    @Test
    public void simplePuzzleFromTileSavesCollageAndShares() throws Exception {
        Intent next = pickOnChooser(4, NewPuzzleActivity.class);
        NewPuzzleActivity puzzle = Robolectric.buildActivity(NewPuzzleActivity.class, next).setup().get();
        // The simple screen wraps a `PuzzleView`, which is read from its public field.
        PuzzleView view = ((NewPuzzleView) puzzle.findViewById(R.id.newpuzzleview)).puzzleView;
        settle();
        assertSplit(draw(view), Color.BLUE, Color.RED, true);
        RecyclerView templates = (RecyclerView) puzzle.findViewById(R.id.puzzle_recyclerview);
        templates.findViewHolderForAdapterPosition(1).itemView.performClick();
        settle();
        assertSplit(draw(view), Color.BLUE, Color.RED, false);

        puzzle.findViewById(R.id.iv_home).performClick();
        settle();
        assertShared(puzzle, view, Color.BLUE, Color.RED, 4);
    }

    /** For 1 to 5 photos both screens show the count's default template, and every listed one, with a piece per photo. */
    @Test
    public void templatesForEachCountShowEveryPhoto() throws Exception {
        for (int n = 1; n <= 5; n++) {
            ArrayList<String> paths = new ArrayList<>();
            for (int i = 0; i < n; i++) {
                // Each round writes new files named after the count and the index, such as
                // 3-1.png.
                paths.add(AppTestSupport.photo(camera, n + "-" + i + ".png", 120, 90, COLORS[i], 0).getPath());
            }
            Intent intent = new Intent().putExtra("SelectPhotoEntity", paths);
            PuzzleActivity puzzle = Robolectric.buildActivity(PuzzleActivity.class, intent).setup().get();
            PuzzleView view = (PuzzleView) puzzle.findViewById(R.id.puzzleview);
            await(() -> view.getWidth() > 0);
            // The same intent drives the simple screen, so both screens get identical photos.
            NewPuzzleActivity simple = Robolectric.buildActivity(NewPuzzleActivity.class, intent).setup().get();
            PuzzleView simpleView = ((NewPuzzleView) simple.findViewById(R.id.newpuzzleview)).puzzleView;
            for (Activity a : new Activity[] {puzzle, simple}) {
                RecyclerView templates = (RecyclerView) a.findViewById(R.id.puzzle_recyclerview);
                settle();
                // Each count has two templates; t 0 is the default one and t 1 is chosen by a
                // click.
                assertEquals(2, templates.getAdapter().getItemCount());
                for (int t = 0; t < 2; t++) {
                    if (t > 0) {
                        templates.findViewHolderForAdapterPosition(t).itemView.performClick();
                        settle();
                    }
                    Bitmap shown = draw(a == puzzle ? view : simpleView);
                    for (int i = 0; i < n; i++) {
                        // `count` samples every other pixel, so 1000 hits cover about 4000 pixels
                        // of the photo's colour.
                        assertTrue(n + " photos, template " + t + ", photo " + i, count(shown, COLORS[i]) > 1000);
                    }
                }
            }
        }
    }

    /** A padded template is scaled by its background or frame image to the view's width, each mask at its own item; touch; one with neither image keeps the last. */
    @Test
    public void paddedTemplateScalesToTheViewAndKeepsWithoutImages() {
        ArrayList<Bitmap> photos = new ArrayList<>();
        for (int c : new int[] {Color.RED, Color.BLUE}) {
            photos.add(Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888));
            photos.get(photos.size() - 1).eraseColor(c);
        }
        PuzzleView view = new PuzzleView(RuntimeEnvironment.getApplication());
        // The view is not attached to any window, so it is measured and laid out by hand with
        // unspecified (0) size specs.
        view.setupTemplate(photos, padded("puzzle_thumb_1_0", null));
        view.measure(0, 0);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        // the 60 px gray background fills the 270 px view; only the right slot's mask shows its photo
        Bitmap shown = draw(view);
        assertEquals(270, shown.getHeight());
        // The 60 px template is scaled 4.5 times to 270 px; the left slot spans x 0 to 135 and has
        // no mask, so (60, 135) shows the background.
        assertNear(GRAY, shown.getPixel(60, 135));
        // The right slot spans x 135 to 270 and shows the second photo through its mask.
        assertNear(Color.BLUE, shown.getPixel(200, 135));
        // A drag from x 200 to x 170 inside the right slot.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 135, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 170, 135, 0));
        // With only the frame image, and then with neither image, the right slot's point must
        // still read gray.
        view.setupTemplate(photos, padded(null, "puzzle_thumb_1_0"));
        assertNear(GRAY, draw(view).getPixel(200, 135));
        view.setupTemplate(photos, padded(null, null));
        assertNear(GRAY, draw(view).getPixel(200, 135));
    }

    /** Two polygon slots side by side in a 60 x 60 image, the right one with a mask over it. */
    static PuzzleData padded(String background, String frame) {
        // Style and shape type 1 are set as plain values; the slots are 30 x 60 squares at x 0 and
        // x 30, with `decorationX` equal to each slot's left edge.
        PuzzleData data = new PuzzleData();
        data.setStyleType(1);
        data.setBackgroundPath(background);
        data.setDecoration(frame);
        data.setItems(new ArrayList<>());
        for (int left : new int[] {0, 30}) {
            PuzzleItem slot = new PuzzleItem();
            slot.setShapeType(1);
            // Only the right slot gets a mask.
            slot.setMask(left > 0 ? "pip_mask_0" : null);
            slot.setDecorationX(left);
            slot.setPoints(new PointList());
            slot.getPoints().setPoints(new ArrayList<>(Arrays.asList(new FloatPoint(left, 0), new FloatPoint(left + 30, 0),
                    new FloatPoint(left + 30, 60), new FloatPoint(left, 60))));
            data.getItems().add(slot);
        }
        return data;
    }

    /** A picked file that doesn't decode is left out of the simple puzzle; the other photo fills its template. */
    @Test
    public void simplePuzzleLeavesOutAFileThatDoesNotDecode() throws Exception {
        File broken = new File(camera, "broken.png");
        // Three bytes that no image decoder accepts.
        java.nio.file.Files.write(broken.toPath(), new byte[] {1, 2, 3});
        ArrayList<String> paths = new ArrayList<>(Arrays.asList(
                AppTestSupport.photo(camera, "g.png", 120, 90, Color.GREEN, 0).getPath(), broken.getPath()));
        NewPuzzleActivity simple = Robolectric.buildActivity(NewPuzzleActivity.class, new Intent().putExtra("SelectPhotoEntity", paths)).setup().get();
        PuzzleView view = ((NewPuzzleView) simple.findViewById(R.id.newpuzzleview)).puzzleView;
        settle();
        // More than 10000 sampled hits, about 40000 pixels, show the green photo filling the
        // template alone.
        assertTrue(count(draw(view), Color.GREEN) > 10000);
    }

    /** Main tile -> chooser: picks follow in counter, next button and strip; the strip's delete drops one; next. */
    private Intent pickOnChooser(int tile, Class<?> expected) throws Exception {
        // Red's last argument is larger than blue's; the chooser ends up with blue first and red
        // second.
        AppTestSupport.photo(camera, "red.png", 200, 150, Color.RED, 2000000000000L);
        AppTestSupport.photo(camera, "blue.png", 200, 150, Color.BLUE, 1000000000000L);
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        RecyclerView tiles = (RecyclerView) main.findViewById(R.id.recyclerview);
        tiles.findViewHolderForAdapterPosition(tile).itemView.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ChoosePhotoToPuzzleActivity.class.getName(), intent.getComponent().getClassName());
        ChoosePhotoToPuzzleActivity chooser = Robolectric.buildActivity(ChoosePhotoToPuzzleActivity.class, intent).setup().get();
        GridView grid = (GridView) chooser.findViewById(R.id.choose_photo_gridview);
        await(() -> grid.getChildCount() == 2);
        settle();
        TextView number = (TextView) chooser.findViewById(R.id.selectnumber);
        RecyclerView strip = (RecyclerView) chooser.findViewById(R.id.previewphoto_recyclerview);
        View next = chooser.findViewById(R.id.next);
        next.performClick();
        // Next with no picks starts nothing.
        assertEquals(null, shadowOf(chooser).getNextStartedActivity());

        grid.getChildAt(0).findViewById(R.id.rlPhoto).performClick();
        grid.getChildAt(1).findViewById(R.id.rlPhoto).performClick();
        settle();
        assertEquals("2", number.getText().toString());
        // After picks, the next button's background comes from `R.drawable.next_drawable`.
        assertEquals(R.drawable.next_drawable, shadowOf(next.getBackground()).getCreatedFromResId());
        assertEquals(2, strip.getChildCount());
        // the strip's first item is the last pick (blue); deleting it leaves red, then blue is picked again
        strip.getChildAt(0).findViewById(R.id.item_delete).performClick();
        settle();
        assertEquals("1", number.getText().toString());
        assertEquals(1, strip.getChildCount());
        // Grid child 1 is blue, which is picked again and so returns to the head.
        grid.getChildAt(1).findViewById(R.id.rlPhoto).performClick();
        settle();
        assertEquals(2, strip.getChildCount());

        next.performClick();
        Intent started = shadowOf(chooser).getNextStartedActivity();
        assertEquals(expected.getName(), started.getComponent().getClassName());
        ArrayList<String> paths = started.getStringArrayListExtra("SelectPhotoEntity");
        // The newest pick comes first in the list, so blue is piece one.
        assertEquals(new File(camera, "blue.png").getPath(), paths.get(0));
        assertEquals(new File(camera, "red.png").getPath(), paths.get(1));
        return started;
    }

    /** The share screen gets the saved collage (type 0 puzzle, 4 simple puzzle): a file in the save folder of the view's size with its pieces. */
    private void assertShared(Activity puzzle, View view, int first, int second, int type) {
        Intent share = shadowOf(puzzle).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(type, share.getIntExtra("type", -1));
        File saved = new File(share.getStringExtra("url"));
        assertEquals(new File(SettingsPrefs.getFilePath()), saved.getParentFile());
        Bitmap collage = BitmapFactory.decodeFile(saved.getPath());
        // The collage has the view's exact size, and it uses the stacked template chosen before
        // saving.
        assertEquals(view.getWidth(), collage.getWidth());
        assertEquals(view.getHeight(), collage.getHeight());
        assertSplit(collage, first, second, false);
    }

    /** Two pieces: side by side (left, right) or stacked (top, bottom). */
    static void assertSplit(Bitmap b, int first, int second, boolean sideBySide) {
        // Side by side probes (w/4, h/2) and (3w/4, h/2); stacked probes (w/2, h/4) and (w/2,
        // 3h/4). For 270 x 270 that gives (67, 135) and (202, 135).
        int w = b.getWidth(), h = b.getHeight();
        assertTrue(w > 100 && h > 100);
        assertNear(first, b.getPixel(sideBySide ? w / 4 : w / 2, sideBySide ? h / 2 : h / 4));
        assertNear(second, b.getPixel(sideBySide ? 3 * w / 4 : w / 2, sideBySide ? h / 2 : 3 * h / 4));
    }

    static void assertNear(int expected, int actual) {
        assertTrue(Integer.toHexString(actual) + " is not " + Integer.toHexString(expected), near(expected, actual));
    }

    /**
     * Each channel may differ by at most 23: red ff0000 against rgb(235, 10, 10) differs by 20, 10
     * and 10, so the two count as near.
     */
    static boolean near(int a, int b) {
        return Math.abs(Color.red(a) - Color.red(b)) < 24 && Math.abs(Color.green(a) - Color.green(b)) < 24
                && Math.abs(Color.blue(a) - Color.blue(b)) < 24;
    }

    /**
     * Samples every second column and row: a 270 x 270 bitmap gives 135 x 135 = 18225 samples.
     */
    static int count(Bitmap b, int color) {
        int n = 0;
        for (int y = 0; y < b.getHeight(); y += 2) {
            for (int x = 0; x < b.getWidth(); x += 2) {
                n += near(color, b.getPixel(x, y)) ? 1 : 0;
            }
        }
        return n;
    }

    /** Waits as AppTestSupport does, letting frames pass too (layout passes wait for the next frame). */
    static void await(java.util.function.BooleanSupplier condition) {
        // Each check first lets 20 ms pass on the main looper, so layouts and frames that wait for
        // the next frame can run.
        AppTestSupport.await(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            return condition.getAsBoolean();
        });
    }

    static void settle() {
        AppTestSupport.settle();
        // A condition that is always true adds the frame-passing step after
        // `AppTestSupport.settle`.
        await(() -> true);
    }

    static Bitmap draw(View view) {
        // `Bitmap.createBitmap` throws for a width or height of 0, so callers wait for the view to
        // be laid out first.
        Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(b));
        return b;
    }
}
