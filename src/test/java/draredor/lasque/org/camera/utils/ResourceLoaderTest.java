/*
 * Loads bundled template files through ResourceLoader and checks the values that reach the holder
 * objects: template type, items, masks, polygon points, circles, sizes, photo-list pairs and style
 * entries. It also checks what the loaders return for paths that do not exist and for files of the
 * wrong kind. Templates and photo lists need a Context, while loadPuzzleItems takes only a path.
 */
package draredor.lasque.org.camera.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import draredor.lasque.org.camera.views.puzzle.entity.FloatPoint;
import draredor.lasque.org.camera.views.puzzle.entity.PuzzleData;
import draredor.lasque.org.camera.views.puzzle.entity.PuzzleItem;
import draredor.lasque.org.camera.views.puzzle.entity.ResourceInfo;
import draredor.lasque.org.camera.views.puzzle.entity.RgbColor;
import draredor.lasque.org.camera.views.puzzle.entity.StringPair;

/** The template loaders: JSON fields to the holders the views read, and their answers for missing or wrong files. */
@RunWith(RobolectricTestRunner.class)
public class ResourceLoaderTest {

    final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void fieldsMapToTheHoldersTheViewsRead() {
        // pip0 is a square piece whose polygon has four points, the third being the far corner at
        // (320, 320).
        PuzzleData square = ResourceLoader.loadPuzzleTemplate(context, "photoinphoto/style/pip0");
        assertEquals("pip_frame_0", square.getBackgroundPath());
        assertEquals(0, square.getType());
        assertEquals(0, square.getStyleType());
        PuzzleItem piece = square.getItems().get(0);
        assertEquals(1, piece.getShapeType());
        assertEquals(80, piece.getStartX());
        assertEquals(80, piece.getStartY());
        assertEquals("pip_mask_0", piece.getMask());
        FloatPoint corner = piece.getPolygon().getPoints().get(2);
        assertEquals(4, piece.getPolygon().getPoints().size());
        assertEquals(320f, corner.getX(), 0f);
        assertEquals(320f, corner.getY(), 0f);

        // A round piece carries shape type 0, and its radius and centre are read through the
        // RgbColor that getCircle returns.
        PuzzleItem round = ResourceLoader.loadPuzzleTemplate(context, "photoinphoto/style/pip1").getItems().get(0);
        RgbColor circle = round.getCircle();
        assertEquals(0, round.getShapeType());
        assertEquals(120, circle.getRadius());
        assertEquals(200, circle.getCenterX());
        assertEquals(200, circle.getCenterY());

        PuzzleData wide = ResourceLoader.loadPuzzleTemplate(context, "puzzles/one/puzzle1");
        assertEquals(300, wide.getWidth());
        assertEquals(200, wide.getHeight());

        // Each list entry pairs a template path (first) with a thumbnail name (second); index 1 is
        // the second entry.
        StringPair listed = ResourceLoader.loadPuzzlePhotos(context, "puzzles/model/two/puzzle").get(1);
        assertEquals("puzzles/two/puzzle1", listed.getFirst());
        assertEquals("puzzle_thumb_2_1", listed.getSecond());

        // Each style entry gives an id, a preview name and a style path, and that path loads as a
        // template, as pip1 does above.
        ResourceInfo style = ResourceLoader.loadPuzzleItems("photoinphoto/pip").get(1);
        assertEquals(1, style.getId());
        assertEquals("pip_thumb_1", style.getPreview());
        assertEquals("photoinphoto/style/pip1", style.getStyle());
    }

    @Test
    public void missingOrMalformedFilesGiveNullOrEmpty() {
        // Templates return null both for a missing path and for a style list read as a template.
        assertNull(ResourceLoader.loadPuzzleTemplate(context, "puzzles/none"));
        assertNull(ResourceLoader.loadPuzzleTemplate(context, "photoinphoto/pip"));
        assertNull(ResourceLoader.loadPuzzlePhotos(context, "puzzles/model/none"));
        assertNull(ResourceLoader.loadPuzzlePhotos(context, "photoinphoto/pip"));
        // The wrong kind of file does not always give null: a puzzle template read as a photo list
        // gives an empty list, while the pip style list gives null.
        assertTrue(ResourceLoader.loadPuzzlePhotos(context, "puzzles/one/puzzle0").isEmpty());
        // loadPuzzleItems gives an empty list for both a wrong file and a missing one, never null
        // in these cases.
        assertTrue(ResourceLoader.loadPuzzleItems("puzzles/one/puzzle0").isEmpty());
        assertTrue(ResourceLoader.loadPuzzleItems("puzzles/none").isEmpty());
    }
}
