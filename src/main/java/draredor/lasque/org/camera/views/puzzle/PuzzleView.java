/*
 * Composes a photo collage from a PuzzleData template: each template item is a circular or
 * polygonal slot, and a photo is scaled to fit that slot, drawn clipped to its shape, and can be
 * slid inside it by dragging. updateTemplate and setupTemplate each rebuild the per-item state
 * (pieceSelected, pieceOffsets, piecePaths and the bitmap lists), and onDraw and onTouchEvent read
 * that state by item index, so one of the two must run before the view is drawn or touched. onDraw
 * draws style-0 templates as plain clipped pieces. Other styles go through an offscreen layer
 * where the background, DST_OUT masks, overlays, frame, stickers and date-aware text are stacked
 * over the pieces. onTouchEvent picks the topmost slot under the finger on down, previews the drag
 * on move through dragX and dragY, and on up folds the drag into that slot's offset, clamped so
 * the photo still covers the slot.
 */
package draredor.lasque.org.camera.views.puzzle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import draredor.lasque.org.camera.CameraApplication;
import draredor.lasque.org.camera.utils.ResourceLoader;
import draredor.lasque.org.camera.views.puzzle.entity.FloatPoint;
import draredor.lasque.org.camera.views.puzzle.entity.ImageInfo;
import draredor.lasque.org.camera.views.puzzle.entity.PieceData;
import draredor.lasque.org.camera.views.puzzle.entity.PuzzleData;
import draredor.lasque.org.camera.views.puzzle.entity.PuzzleItem;
import draredor.lasque.org.camera.views.puzzle.entity.RgbColor;

/**
 * Custom view that lays user photos into puzzle template slots and lets each photo be dragged
 * inside its slot. Two rendering paths exist: when the template style type is 0, sizes come straight
 * from dp via toPixels and pieceBitmaps is used; otherwise every template value is multiplied by
 * scale and scaledPieces, masks, stickers, frame and background are used. Each path's bitmap list
 * must be filled before the first draw or touch.
 */
public class PuzzleView extends View {

    public PuzzleView(Context context) {
        // A view built from code has no XML attributes, so this passes null to the two-argument
        // constructor, which handles both cases.
        this(context, null);
    }

    public PuzzleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs from the parent are ignored and the size comes only from viewWidth and
        // viewHeight, which loadPieces or setupTemplate fill in. Until one of them has run, both
        // fields are 0 and the view measures 0 by 0.
        this.setMeasuredDimension(this.viewWidth, this.viewHeight);
    }

    /**
     * Fraction taken off when a style-0 template is too wide for the screen. With 0.2, the view
     * becomes 80 percent of the screen width and every item coordinate is multiplied by 0.8.
     */
    private float shrinkRatio = 0.2f;

    /**
     * Shared by every draw, hit-test and touch path. loadPieces may replace it with a built-in
     * template, and shrinkPiece changes its items in place.
     */
    private PuzzleData template;
    /**
     * Style-0 photos, already scaled to their slot's size. Index i belongs to template item i.
     */
    private ArrayList<Bitmap> pieceBitmaps;
    /**
     * One entry per template item, filled by prepareBitmaps. An item without a mask resource has a
     * null entry, so indexes stay aligned with the items.
     */
    private ArrayList<Bitmap> maskBitmaps;
    /**
     * Decoration bitmaps, kept in the same per-item, null-padded layout as maskBitmaps.
     */
    private ArrayList<Bitmap> stickerBitmaps;
    /**
     * The defaults are overwritten by loadPieces. They matter only as the aspect ratio used when
     * the view is shrunk.
     */
    private int templateWidth = 320;
    private int templateHeight = 450;
    /**
     * Measured size in pixels, reported by onMeasure and used as the bounds of the offscreen
     * layer.
     */
    private int viewWidth;
    private int viewHeight;
    /**
     * Horizontal pixel gap that centres the unshrunk style-0 view on the screen. It is worked out
     * before any shrink is applied.
     */
    private int offsetX;

    /**
     * Marks the slot being dragged. ACTION_DOWN clears every flag before selectPieceAt sets at
     * most one, and ACTION_UP clears it again.
     */
    private boolean[] pieceSelected;

    /**
     * Per-item [x, y] pixel offsets added to the photo's draw position and built up over
     * successive drags. ACTION_UP clamps each value to between minus (photo size minus slot size)
     * and 0.
     */
    private float[][] pieceOffsets;
    /**
     * Rebuilt on each circle draw and used only inside that call.
     */
    private Path clipPath;

    /**
     * Multiplier applied to every template value outside style 0. setupTemplate sets it to view
     * width over background or frame width, and it stays 1 until then.
     */
    private float scale = 1f;
    /**
     * Closed polygon outlines in view pixels for shape-type-1 items, used both to clip drawing and
     * for hit-testing. Entries for circle items stay null.
     */
    private Path[] piecePaths;
    /**
     * Non-zero-style counterpart of pieceBitmaps. Each photo is scaled with scale applied, and
     * index i belongs to item i.
     */
    private ArrayList<Bitmap> scaledPieces;
    /**
     * Frame drawn at the view origin, resized by the same scale as the background so the two line
     * up.
     */
    private Bitmap frameBitmap;
    /**
     * Background resized to exactly viewWidth by viewHeight.
     */
    private Bitmap backgroundBitmap;

    /**
     * touchOffsetX and touchOffsetY hold the down position relative to the view origin. dragX and
     * dragY hold the finger's travel since down, added only to the selected piece while drawing.
     * Example: down at raw x 300 with the origin at 100 gives touchOffsetX 200, and a move to raw
     * x 340 gives dragX 40.
     */
    float touchOffsetX;
    float touchOffsetY;
    float dragX;
    float dragY;

    /**
     * Turns the path into a Region limited to its integer bounding box and tests the point there.
     * Both the bounds and the point are truncated to whole pixels, so a touch within a pixel of
     * the edge can fall either way.
     */
    private boolean pathContains(Path path, float x, float y) {
        final RectF rectF = new RectF();
        path.computeBounds(rectF, true);
        Region region = new Region();

        // The path is clipped to its own bounds, which are computed exactly from the curve points,
        // so the region keeps the full shape.
        region.setPath(path, new Region((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom));
        return region.contains((int) x, (int) y);
    }

    /**
     * Entry point for the style-0 path. An empty or null photo list is ignored and the previous
     * template stays in place. A null template makes loadPieces fall back to a built-in one.
     */
    public void updateTemplate(final ArrayList<Bitmap> bitmaps, final PuzzleData template) {
        // An empty call leaves the template, bitmaps and offsets untouched, so no redraw is
        // requested.
        if (bitmaps == null || bitmaps.size() == 0) {
            return;
        }

        // The field is set before loadPieces because loadPieces reads this.template and fills it
        // in when it is null.
        this.template = template;
        // loadPieces rebuilds all per-item arrays, which resets any earlier drags.
        this.loadPieces(bitmaps);
        invalidate();
    }

    /**
     * Bounding-box width of a polygon in pixels, used as the slot width when ACTION_UP clamps the
     * offset. The dp span is cast to int before conversion. Example: x values from 10.5 to 60.9
     * give a span of 50.4, which becomes 50 dp and then dp2px(50), times scale outside style 0.
     */
    private float spanWidth(List<FloatPoint> pointList) {
        if (template.getStyleType() == 0) {
            return toPixels((int) (maxPointX(pointList) - minPointX(pointList)));
        } else {
            return scale * CameraApplication.getInstance().dp2px(
                    (int) (maxPointX(pointList) - minPointX(pointList)));
        }
    }

    /**
     * Height counterpart of spanWidth, with the same int truncation of the dp span before
     * conversion.
     */
    private float spanHeight(List<FloatPoint> pointList) {
        if (template.getStyleType() == 0) {
            return toPixels((int) (maxPointY(pointList) - minPointY(pointList)));
        } else {
            return scale * CameraApplication.getInstance().dp2px(
                    (int) (maxPointY(pointList) - minPointY(pointList)));
        }
    }

    /**
     * Background for style 0. backgroundPath is looked up as a drawable name and decoded and
     * stretched to the view size on every call. When the name is empty or does not match a
     * drawable, the view is filled with white.
     */
    private void drawTemplateBackground(Canvas canvas, Paint paint) {
        if (!TextUtils.isEmpty(template.getBackgroundPath())) {

            // getIdentifier returns 0 when no drawable has that name, which selects the white fill
            // below.
            int resourceId = getContext().getResources().getIdentifier(template.getBackgroundPath(), "drawable", getContext().getPackageName());

            if (resourceId != 0) {
                // The decode and resize run on every draw, so this costs a full bitmap decode for
                // each frame of a drag.
                Bitmap background = ResourceLoader.scaleBitmap(BitmapFactory.decodeResource(getContext().getResources(), resourceId),

                        viewWidth, viewHeight);

                canvas.drawBitmap(background, new Matrix(), paint);
            } else {
                canvas.drawColor(Color.WHITE);
            }
        } else {

            canvas.drawColor(Color.WHITE);
        }
    }

    /**
     * Style-0 rendering. Each piece is drawn inside its own save/restore so that one piece's
     * clip never limits the next. In type 1 the background is drawn after the pieces and therefore
     * covers them; onDraw draws it first in type 0.
     */
    private void drawPiecesAndText(final Canvas canvas, final Paint paint) {
        // Items are drawn in ascending index order, so a later slot paints over an earlier one
        // where they overlap. selectPieceAt relies on this order.
        for (int i = 0; i < template.getItems().size(); i++) {
            canvas.save();

            final PuzzleItem puzzleItem = template.getItems().get(i);
            // Shape type 0 is drawn as a circle and 1 as a polygon. Any other value draws nothing
            // for that slot.
            if (puzzleItem.getShapeType() == 0) {
                drawCirclePiece(canvas, paint, i, puzzleItem);
            } else if (puzzleItem.getShapeType() == 1) {
                drawPolygonPiece(canvas, paint, i);
            }
            // Restoring here drops the clip set inside the piece drawer, so the next slot starts
            // unclipped.
            canvas.restore();
        }

        if (template.getType() == 1) {
            drawTemplateBackground(canvas, paint);
        }
    }

    /**
     * Draws the pieces straight onto the canvas, then opens a full-opacity offscreen layer the
     * size of the view. Everything onDraw draws next lands in that layer. DST_OUT masks therefore
     * erase only the background inside it, and the pieces underneath show through those holes when
     * onDraw's final restore composites the layer.
     */
    private void drawPiecesLayer(Canvas canvas, Paint paint) {
        for (int i = 0; i < template.getItems().size(); i++) {
            canvas.save();

            final PuzzleItem puzzleItem = template.getItems().get(i);
            if (puzzleItem.getShapeType() == 0) {
                drawCirclePiece(canvas, paint, i, puzzleItem);
            } else if (puzzleItem.getShapeType() == 1) {
                drawPolygonPiece(canvas, paint, i);
            }
            canvas.restore();
        }
        // This save has no matching restore here. onDraw ends with canvas.restore() to close it,
        // and that restore must stay in place or the layer never reaches the screen.
        canvas.saveLayerAlpha(0f, 0f, viewWidth, viewHeight, 255, Canvas.ALL_SAVE_FLAG);
    }

    private void drawBackground(Canvas canvas, Paint paint) {
        // Drawn into the layer on top of the pieces, so the background covers them completely
        // until masks cut holes in it. Any drawing exception is swallowed and the background is
        // skipped.
        if (backgroundBitmap != null) {
            try {
                canvas.drawBitmap(backgroundBitmap, new Matrix(), paint);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Punches holes with DST_OUT. This must run after drawBackground and before drawOverlays,
     * because drawOverlays resets the paint and so clears the xfermode. maskBitmaps holds one
     * entry per template item, null where the item has no mask, which is skipped.
     */
    private void drawMasks(Canvas canvas, Paint paint) {
        try {

            // With DST_OUT, each mask pixel lowers the alpha of what is already in the layer by
            // the mask's own alpha. Opaque mask areas clear the background and let the photo below
            // show.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            for (int i = 0; i < template.getItems().size(); i++) {
                // The size check covers lists shorter than the item list, and null entries mark
                // items without a mask.
                if (maskBitmaps.size() > i && maskBitmaps.get(i) != null) {

                    final PuzzleItem puzzleItem = template.getItems().get(i);
                    if (puzzleItem.getShapeType() == 0) {
                        // A circle mask is placed at the top-left of the circle's bounding box.
                        // Example: centre 100, radius 40, density 2 and scale 0.5 give dp2px(60) =
                        // 120, times 0.5 = 60.
                        float startY = scale * CameraApplication.getInstance().dp2px(
                                puzzleItem.getCircle().getCenterY()
                                        - puzzleItem.getCircle().getRadius());

                        float startX = scale * CameraApplication.getInstance().dp2px(
                                puzzleItem.getCircle().getCenterX()
                                        - puzzleItem.getCircle().getRadius());

                        canvas.drawBitmap(maskBitmaps.get(i), startX, startY,
                                paint);
                    } else if (puzzleItem.getShapeType() == 1) {
                        // Polygon masks are positioned at (decorationX, decorationY), each scaled then
                        // converted from dp.
                        canvas.drawBitmap(
                                maskBitmaps.get(i),

                                CameraApplication.getInstance().dp2px(
                                        template.getItems().get(i).getDecorationX() * scale),

                                CameraApplication.getInstance().dp2px(template.getItems().get(i).getDecorationY() * scale),
                                paint);
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Stickers are drawn into the layer with normal blending, over the background that the masks
     * have cut. They are placed at the same anchors the masks use, except for polygons with a
     * positive startX or startY.
     */
    private void drawOverlays(Canvas canvas, Paint paint) {
        try {

            // The reset clears the DST_OUT xfermode left by drawMasks, and also the anti-alias
            // flag set in onDraw.
            paint.reset();
            for (int i = 0; i < template.getItems().size(); i++) {
                if (stickerBitmaps.size() > i && stickerBitmaps.get(i) != null) {

                    final PuzzleItem puzzleItem = template.getItems().get(i);
                    if (puzzleItem.getShapeType() == 0) {
                        float startY = scale * CameraApplication.getInstance().dp2px(
                                puzzleItem.getCircle().getCenterY()
                                        - puzzleItem.getCircle().getRadius());

                        float startX = scale * CameraApplication.getInstance().dp2px(
                                puzzleItem.getCircle().getCenterX()
                                        - puzzleItem.getCircle().getRadius());
                        canvas.drawBitmap(stickerBitmaps.get(i), startX, startY,
                                paint);
                    } else if (puzzleItem.getShapeType() == 1) {

                        // A polygon sticker with no positive startX or startY falls back to the
                        // (decorationX, decorationY) position used by masks. Otherwise startX and
                        // startY are used as its x and y.
                        if (puzzleItem.getStartX() <= 0
                                && puzzleItem.getStartY() <= 0) {
                            // Here scale is applied in dp before conversion, which matches how
                            // mask positions are computed.
                            canvas.drawBitmap(
                                    stickerBitmaps.get(i),
                                    CameraApplication.getInstance().dp2px(
                                            puzzleItem.getDecorationX() * scale),
                                    CameraApplication.getInstance().dp2px(
                                            puzzleItem.getDecorationY()
                                                    * scale), paint);
                        } else {
                            canvas.drawBitmap(
                                    stickerBitmaps.get(i),
                                    CameraApplication.getInstance().dp2px(
                                            puzzleItem.getStartX() * scale),
                                    CameraApplication.getInstance().dp2px(
                                            puzzleItem.getStartY() * scale),
                                    paint);
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    private void drawFrame(Canvas canvas, Paint paint) {
        try {
            if (frameBitmap != null) {
                // The frame is already resized by scale, so drawing it at the origin makes it line
                // up with the background's top-left corner.
                canvas.drawBitmap(frameBitmap, 0, 0, paint);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Draws the template's free image list above the frame. Each image's path is resolved to a
     * drawable, decoded, resized by scale on every draw, and placed at its startX and startY.
     * Paths that do not resolve are skipped, and any exception ends the pass quietly.
     */
    private void drawStickers(Canvas canvas, Paint paint) {
        try {
            paint.reset();
            // A null or empty list returns before anything is decoded.
            ArrayList<ImageInfo> images = template.getImages();
            if (images == null || images.size() == 0) {
                return;
            }
            for (int i = 0; i < images.size(); i++) {
                ImageInfo item = images.get(i);

                // A result of 0 is treated as no matching drawable.
                int resId = ResourceLoader.getDrawableId(item.getPath());
                if (resId != 0) {

                    Bitmap bitmap = scaleBitmap(BitmapFactory.decodeResource(getContext().getResources(), resId), scale);

                    canvas.drawBitmap(bitmap,
                            CameraApplication.getInstance().dp2px(item.getStartX() * scale),
                            CameraApplication.getInstance().dp2px(item.getStartY() * scale), paint);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Text items: left, top, right and bottom form the box; textColor is the colour string passed
     * to Color.parseColor. Items with an empty label are skipped.
     */
    private void drawTexts(Canvas canvas, Paint paint) {

        // A null or empty piece list draws no text.
        final ArrayList<PieceData> pieceMaps = template.getPieces();
        if (pieceMaps != null && pieceMaps.size() > 0) {
            for (int i = 0; i < pieceMaps.size(); i++) {
                PieceData pieceMap = pieceMaps.get(i);
                if (!TextUtils.isEmpty(pieceMap.getLabel())) {
                    // Box corners are converted from dp and then multiplied by scale, then
                    // truncated to whole pixels.
                    Rect rect = new Rect(
                            (int) (CameraApplication.getInstance().dp2px(
                                    pieceMap.getLeft()) * scale),
                            (int) (CameraApplication.getInstance().dp2px(
                                    pieceMap.getTop()) * scale),
                            (int) (CameraApplication.getInstance().dp2px(
                                    pieceMap.getRight()) * scale),
                            (int) (CameraApplication.getInstance().dp2px(
                                    pieceMap.getBottom()) * scale));

                    // The paint is reset for each item, so the size, colour and alignment of one
                    // label never carry over to the next.
                    paint.reset();
                    paint.setFlags(Paint.ANTI_ALIAS_FLAG);
                    paint.setStrokeWidth(3.0f);

                    // The text size follows the same dp-then-scale conversion as the box.
                    paint.setTextSize(CameraApplication.getInstance().dp2px(
                            pieceMap.getTextSize()) * scale);

                    paint.setColor(Color.TRANSPARENT);
                    canvas.drawRect(rect, paint);
                    // parseColor throws on a malformed colour string, and this method does not
                    // catch it.
                    paint.setColor(Color.parseColor(pieceMap.getTextColor()));

                    Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
                    // Centres the text vertically in the box. Example: top 100, bottom 200, font
                    // top -40 and bottom 10 give (300 - 10 + 40) / 2 = 165, so the glyphs run from
                    // 125 to 175 around the box centre of 150.
                    int baseline = (rect.bottom + rect.top - fontMetrics.bottom - fontMetrics.top) / 2;

                    // With CENTER alignment, the x passed to drawText is the middle of the text,
                    // so rect.centerX() centres it horizontally.
                    paint.setTextAlign(Paint.Align.CENTER);

                    // Certain fixed labels are replaced with parts of the current date before
                    // drawing, and any other label is drawn as written.
                    canvas.drawText(resolveDateText(pieceMap.getLabel()),
                            rect.centerX(), baseline, paint);
                }
            }
        }
    }

    /**
     * Returns a new bitmap scaled by ratio on both axes, with bilinear filtering. Example: 400x300
     * at 0.5 gives 200x150.
     */
    public Bitmap scaleBitmap(Bitmap origin, float ratio) {
        int width = origin.getWidth();
        int height = origin.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(ratio, ratio);
        return Bitmap.createBitmap(origin, 0, 0, width, height, matrix, true);
    }

    /**
     * Builds the style-0 state for the current template: view size, per-piece drag offsets,
     * selection flags, scaled photos and polygon paths. The template must have at least as many
     * items as photos, because items are read by photo index.
     */
    private void loadPieces(final ArrayList<Bitmap> bitmaps) {
        // Without a template, a built-in one is loaded from the assets so that layout can still go
        // ahead.
        if (template == null) {

            template = ResourceLoader.loadPuzzleTemplate(getContext(),
                    "three/puzzle15");
        }

        // The template's width and height drive the view's aspect ratio.
        this.templateWidth = this.template.getWidth();
        this.templateHeight = this.template.getHeight();

        // Template sizes are in dp. Example: a 320x450 template at density 3.5 becomes 1120x1575
        // px.
        this.viewWidth = (int) toPixels(this.templateWidth);
        this.viewHeight = (int) toPixels(this.templateHeight);

        // Computed from the unshrunk width. When the view is shrunk below, this value is not
        // recomputed.
        this.offsetX = (CameraApplication.getInstance().getScreenWidth() - this.viewWidth) / 2;

        boolean needShrink = false;
        // Shrinks when the template is at least as wide as the screen. Example: a 1080 px screen
        // and a 1120 px template give viewWidth 1080 * 0.8 = 864 and viewHeight 864 * 450 / 320 =
        // 1215, with integer division keeping the aspect ratio.
        if (this.viewWidth >= CameraApplication.getInstance().getScreenWidth()) {
            this.viewWidth = (int) (CameraApplication.getInstance().getScreenWidth() * (1.0f - this.shrinkRatio));
            this.viewHeight = this.viewWidth * this.templateHeight / this.templateWidth;

            needShrink = true;
        }

        this.pieceBitmaps = new ArrayList<>();
        // Arrays are sized by the photo count, so any template items beyond the last photo get no
        // slot state.
        this.pieceSelected = new boolean[bitmaps.size()];

        int[] dim = {bitmaps.size(), 2};
        // Array.newInstance with dimensions {n, 2} builds n rows of two floats, all 0.
        this.pieceOffsets = (float[][]) Array.newInstance(float.class, dim);
        this.piecePaths = new Path[bitmaps.size()];
        for (int i = 0; i < bitmaps.size(); i++) {
            this.pieceSelected[i] = false;
            this.pieceOffsets[i][0] = 0;
            this.pieceOffsets[i][1] = 0;

            // Because shrinkPiece changes the template's items in place, loading the same template
            // object again shrinks its coordinates a second time.
            if (needShrink) {
                shrinkPiece(this.template.getItems().get(i));
            }

            // A circle slot's photo is resized to the circle's diameter in both directions, so it
            // fills the clip square.
            if (this.template.getItems().get(i).getShapeType() == 0) {
                this.pieceBitmaps.add(i,
                        ResourceLoader.scaleBitmap(bitmaps.get(i), pieceWidth(this.template.getItems().get(i)),
                                pieceHeight(this.template.getItems().get(i))));
            } else if (this.template.getItems().get(i).getShapeType() == 1) {
                // A polygon slot's photo is resized to the polygon's bounding-box span, which
                // computeSpan returns as (width, height). The span is truncated to whole dp before
                // conversion.
                FloatPoint floatPoint = computeSpan(this.template.getItems().get(i).getPoints().getPointList());
                this.pieceBitmaps.add(i, ResourceLoader.scaleBitmap(bitmaps.get(i),
                        toPixels((int) floatPoint.getX()),
                        toPixels((int) floatPoint.getY())));
            }

            // The outline uses the possibly shrunk points, truncated to whole dp and then
            // converted, so it lines up with the bitmap position that drawPolygonPiece computes.
            if (this.template.getItems().get(i).getShapeType() == 1) {
                this.piecePaths[i] = new Path();
                for (int j = 0; j < this.template.getItems().get(i).getPoints().getPointList().size(); j++) {
                    FloatPoint floatPoint = this.template.getItems().get(i).getPoints().getPointList().get(j);
                    float x = floatPoint.getX();
                    float y = floatPoint.getY();
                    if (j == 0) {
                        this.piecePaths[i].moveTo(toPixels((int) x),
                                toPixels((int) y));
                    } else {
                        this.piecePaths[i].lineTo(toPixels((int) x),
                                toPixels((int) y));
                    }
                }
                // Closing joins the last point back to the first, so clipping and Region tests see
                // a filled shape.
                this.piecePaths[i].close();
            }
        }
    }

    /**
     * Builds the padded-path state using scale. Masks and stickers get one entry per item, null
     * when their drawable does not resolve. When there are fewer photos than template items, the
     * last photo fills the remaining slots. An empty photo list makes that lookup throw.
     */
    private void prepareBitmaps(ArrayList<Bitmap> bitmaps, PuzzleData template) {

        // Unlike loadPieces, these arrays are sized by the item count, so every slot has state
        // even when there are fewer photos.
        this.pieceSelected = new boolean[template.getItems().size()];

        int[] dim = {template.getItems().size(), 2};
        this.pieceOffsets = (float[][]) Array.newInstance(float.class, dim);
        this.piecePaths = new Path[template.getItems().size()];

        for (int i = 0; i < template.getItems().size(); i++) {
            this.pieceSelected[i] = false;
            this.pieceOffsets[i][0] = 0;
            this.pieceOffsets[i][1] = 0;

            // The mask and decoration names are resolved for each item. Entries are appended in
            // order, so the lists depend on setupTemplate having cleared them first.
            int maskResId = ResourceLoader.getDrawableId(template.getItems().get(i).getMask());
            if (maskResId != 0) {
                // The mask is scaled by the same factor as the background, so it matches the
                // background's pixels.
                Bitmap bitmap = scaleBitmap(BitmapFactory.decodeResource(getContext().getResources(), maskResId), scale);
                this.maskBitmaps.add(bitmap);
            } else {
                this.maskBitmaps.add(null);
            }

            int stickerResId = ResourceLoader.getDrawableId(template.getItems().get(i).getDecoration());
            if (stickerResId != 0) {
                Bitmap bitmap = scaleBitmap(BitmapFactory.decodeResource(getContext().getResources(), stickerResId),
                        scale);
                this.stickerBitmaps.add(bitmap);
            } else {
                this.stickerBitmaps.add(null);
            }
            Bitmap originalBitmap;
            if (i >= bitmaps.size()) {

                originalBitmap = bitmaps.get(bitmaps.size() - 1);
            } else {
                originalBitmap = bitmaps.get(i);
            }
            if (template.getItems().get(i).getShapeType() == 0) {
                this.scaledPieces.add(ResourceLoader.scaleBitmap(originalBitmap,
                        pieceWidth(template.getItems().get(i)), pieceHeight(template.getItems().get(i))));
            } else if (template.getItems().get(i).getShapeType() == 1) {
                FloatPoint fp = computeSpan(template.getItems().get(i).getPoints().getPointList());
                // The polygon span is truncated to whole dp, converted, multiplied by scale, and
                // truncated again to whole pixels.
                this.scaledPieces.add(ResourceLoader.scaleBitmap(originalBitmap,
                        (int) (scale * CameraApplication.getInstance().dp2px((int) fp.getX())),

                        (int) (scale * CameraApplication.getInstance().dp2px((int) fp.getY()))));
            }

            if (template.getItems().get(i).getShapeType() == 1) {
                this.piecePaths[i] = new Path();
                for (int j = 0; j < template.getItems().get(i).getPoints().getPointList().size(); j++) {
                    FloatPoint pt = template.getItems().get(i).getPoints().getPointList().get(j);
                    // Here scale is applied before the int truncation and dp conversion. Example:
                    // x 101 dp at scale 0.5 gives 50.5, which becomes 50 and then dp2px(50).
                    float x = pt.getX() * scale;

                    float y = template.getItems().get(i).getPoints().getPointList().get(j).getY() * scale;

                    if (j == 0) {
                        this.piecePaths[i].moveTo(CameraApplication.getInstance().dp2px((int) x),
                                CameraApplication.getInstance().dp2px((int) y));
                    } else {
                        this.piecePaths[i].lineTo(CameraApplication.getInstance().dp2px((int) x),
                                CameraApplication.getInstance().dp2px((int) y));
                    }
                }
                this.piecePaths[i].close();
            }
        }
    }

    /**
     * Places the photo's top-left at the top-left of the circle's bounding box, plus the stored
     * offset and, while selected, the live drag. The circular clip shows only the disc. Offsets
     * are never positive, so they move the photo up and left to bring other parts of it into view.
     */
    private void drawCirclePiece(Canvas canvas, Paint paint, int index, PuzzleItem puzzleItem) {
        final Bitmap bitmap;
        float top;
        float left;
        if (template.getStyleType() == 0) {
            bitmap = this.pieceBitmaps.get(index);
            top = toPixels(puzzleItem.getCircle().getCenterY()
                    - puzzleItem.getCircle().getRadius());
            left = toPixels(puzzleItem.getCircle().getCenterX()
                    - puzzleItem.getCircle().getRadius());

            // A new path is built each time because the caller's save and restore throw away the
            // clip after each piece.
            this.clipPath = new Path();

            this.clipPath.addCircle(
                    toPixels(puzzleItem.getCircle().getCenterX()),
                    toPixels(puzzleItem.getCircle().getCenterY()),
                    toPixels(puzzleItem.getCircle().getRadius()), Path.Direction.CCW);

            // The clip intersects with the current clip, and the caller's canvas.save() keeps it
            // from reaching later pieces.
            canvas.clipPath(this.clipPath);

            // The live drag is added only for the selected piece, so the other slots stay still
            // during a move.
            if (this.pieceSelected[index]) {
                canvas.drawBitmap(bitmap, left + this.dragX
                        + this.pieceOffsets[index][0], top + this.dragY
                        + this.pieceOffsets[index][1], paint);
            } else {
                canvas.drawBitmap(bitmap, left
                        + this.pieceOffsets[index][0], top
                        + this.pieceOffsets[index][1], paint);
            }
        } else {

            bitmap = this.scaledPieces.get(index);

            // Outside style 0, positions are converted from dp first and then multiplied by scale.
            // Example: centre y 100 and radius 40 at density 2 and scale 0.5 give 120 * 0.5 = 60.
            top = scale * CameraApplication.getInstance().dp2px(
                    puzzleItem.getCircle().getCenterY()
                            - puzzleItem.getCircle().getRadius());

            left = scale * CameraApplication.getInstance().dp2px(
                    puzzleItem.getCircle().getCenterX()
                            - puzzleItem.getCircle().getRadius());

            this.clipPath = new Path();

            this.clipPath.addCircle(
                    scale * CameraApplication.getInstance().dp2px(puzzleItem.getCircle().getCenterX()),
                    scale * CameraApplication.getInstance().dp2px(puzzleItem.getCircle().getCenterY()),
                    scale * CameraApplication.getInstance().dp2px(puzzleItem.getCircle().getRadius()),
                    Path.Direction.CCW);

            canvas.clipPath(this.clipPath);

            if (this.pieceSelected[index]) {
                canvas.drawBitmap(bitmap, left + this.dragX
                        + this.pieceOffsets[index][0], top + this.dragY
                        + this.pieceOffsets[index][1], paint);
            } else {
                canvas.drawBitmap(bitmap, left
                        + this.pieceOffsets[index][0], top
                        + this.pieceOffsets[index][1], paint);
            }
        }
    }

    private void drawPolygonPiece(Canvas canvas, Paint paint, int index) {

        // Clips to the prebuilt outline. The path is in view pixels, so it needs no conversion
        // here.
        canvas.clipPath(this.piecePaths[index]);
        // The gray fill stays visible wherever the clipped area is not covered by the photo, for
        // example after the photo has been offset.
        canvas.drawColor(Color.GRAY);

        if (template.getStyleType() == 0) {
            if (this.pieceSelected[index]) {
                final Bitmap bitmap = this.pieceBitmaps.get(index);
                // The photo is anchored at the polygon's minimum x and y, the top-left of its
                // bounding box, which is the same corner its size was computed from.
                final float diffX = toPixels((int) minPointX(this.template.getItems().get(index)
                        .getPoints().getPointList()))
                        + this.dragX;
                final float diffY = toPixels((int) minPointY(this.template.getItems().get(index)
                        .getPoints().getPointList()))
                        + this.dragY;

                canvas.drawBitmap(bitmap, diffX
                        + this.pieceOffsets[index][0], diffY
                        + this.pieceOffsets[index][1], paint);
            } else {

                final Bitmap bitmap = this.pieceBitmaps.get(index);
                final float diffX = toPixels((int) minPointX(this.template.getItems().get(index)
                        .getPoints().getPointList()));
                final float diffY = toPixels((int) minPointY(this.template.getItems().get(index)
                        .getPoints().getPointList()));

                canvas.drawBitmap(bitmap, diffX
                        + this.pieceOffsets[index][0], diffY
                        + this.pieceOffsets[index][1], paint);
            }
        } else {
            // Outside style 0, the minimum point is truncated, multiplied by scale, and then
            // converted from dp.
            final Bitmap bitmap = this.scaledPieces.get(index);
            final PuzzleItem puzzleItem = this.template.getItems().get(index);
            if (this.pieceSelected[index]) {
                final float diffX = CameraApplication.getInstance().dp2px(
                        ((int) minPointX(puzzleItem
                                .getPoints().getPointList()))
                                * scale)
                        + this.dragX;

                final float diffY = CameraApplication.getInstance().dp2px(
                        ((int) minPointY(puzzleItem.getPoints()
                                .getPointList())) * scale)
                        + this.dragY;

                canvas.drawBitmap(bitmap, diffX
                        + this.pieceOffsets[index][0], diffY
                        + this.pieceOffsets[index][1], paint);
            } else {
                final float diffX = CameraApplication.getInstance().dp2px(
                        ((int) minPointX(puzzleItem
                                .getPoints().getPointList()))
                                * scale);
                final float diffY = CameraApplication.getInstance().dp2px(
                        minPointY(puzzleItem.getPoints()
                                .getPointList()) * scale);

                canvas.drawBitmap(bitmap, diffX
                        + this.pieceOffsets[index][0], diffY
                        + this.pieceOffsets[index][1], paint);
            }
        }
    }

    /**
     * Multiplies a slot's geometry by 1 minus shrinkRatio. A circle is swapped for a new RgbColor
     * with truncated values. Example: radius 55 becomes 44, and centre 101 becomes 80.8, stored as
     * 80. Polygon points are scaled in place without truncation.
     */
    private void shrinkPiece(PuzzleItem item) {
        if (item.getShapeType() == 0) {
            RgbColor circle = new RgbColor();
            circle.setRadius((int) (item.getCircle().getRadius() * (1.0f - this.shrinkRatio)));
            circle.setCenterX((int) (item.getCircle().getCenterX() * (1.0f - this.shrinkRatio)));
            circle.setCenterY((int) (item.getCircle().getCenterY() * (1.0f - this.shrinkRatio)));
            item.setCircle(circle);
        } else if (item.getShapeType() == 1) {
            for (int i = 0; i < item.getPoints().getPointList().size(); i++) {
                FloatPoint floatPoint = item.getPoints().getPointList().get(i);
                floatPoint.setX(floatPoint.getX()
                        * (1.0f - this.shrinkRatio));
                floatPoint.setY(floatPoint.getY()
                        * (1.0f - this.shrinkRatio));
            }
        }
    }

    /**
     * Linear scan seeded with the first point. An empty list throws IndexOutOfBoundsException, so
     * each polygon needs at least one point.
     */
    private float minPointX(List<FloatPoint> points) {
        float minX = points.get(0).getX();
        for (int i = 1; i < points.size(); i++) {
            if (points.get(i).getX() < minX) {
                minX = points.get(i).getX();
            }
        }
        return minX;
    }

    /**
     * Largest x, found the same way as minPointX, with the same requirement of at least one point.
     */
    private float maxPointX(List<FloatPoint> points) {
        float maxX = points.get(0).getX();
        for (int i = 1; i < points.size(); i++) {
            if (points.get(i).getX() > maxX) {
                maxX = points.get(i).getX();
            }
        }
        return maxX;
    }

    /**
     * Smallest y, found the same way, with the same requirement of at least one point.
     */
    private float minPointY(List<FloatPoint> points) {
        float minY = points.get(0).getY();
        for (int i = 1; i < points.size(); i++) {
            if (points.get(i).getY() < minY) {
                minY = points.get(i).getY();
            }
        }
        return minY;
    }

    /**
     * Largest y, found the same way, with the same requirement of at least one point.
     */
    private float maxPointY(List<FloatPoint> points) {
        float maxY = points.get(0).getY();
        for (int i = 1; i < points.size(); i++) {
            if (points.get(i).getY() > maxY) {
                maxY = points.get(i).getY();
            }
        }
        return maxY;
    }

    /**
     * The style type selects the rendering path. A template must be set before the first draw,
     * because template is dereferenced without a null check.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // A new anti-aliased paint is made for each frame. Helpers that reset it lose the
        // anti-alias flag for the rest of the frame.
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        if (template.getStyleType() == 0) {
            // In type 0 the background goes down first, under the pieces. In type 1
            // drawPiecesAndText draws it afterwards.
            if (template.getType() == 0) {
                drawTemplateBackground(canvas, paint);
            }

            drawPiecesAndText(canvas, paint);
        } else {
            paint.setAntiAlias(true);

            // The order matters. Pieces go on the base canvas, then the layer receives the
            // background, then masks, overlays, frame, stickers and text in that order. Moving
            // drawMasks after drawOverlays would erase the overlays as well.
            drawPiecesLayer(canvas, paint);
            drawBackground(canvas, paint);
            drawMasks(canvas, paint);
            drawOverlays(canvas, paint);
            drawFrame(canvas, paint);
            drawStickers(canvas, paint);
            drawTexts(canvas, paint);
            // Pops the layer opened in drawPiecesLayer and composites it over the pieces. This is
            // the only restore for that save.
            canvas.restore();
        }
    }

    private int toPixels(int dp) {
        // Converts template dp to pixels through the application helper. Only whole dp values are
        // accepted.
        return CameraApplication.getInstance().dp2px(dp);
    }

    /**
     * Returns the bounding-box width and height of the points in dp, stored in a FloatPoint's x
     * and y without rounding. Example: (10,20), (110,20) and (60,100) give (100, 80).
     */
    private FloatPoint computeSpan(List<FloatPoint> pointList) {

        float spanWidthValue = maxPointX(pointList) - minPointX(pointList);
        float spanHeightValue = maxPointY(pointList) - minPointY(pointList);
        return new FloatPoint(spanWidthValue, spanHeightValue);
    }

    /**
     * Diameter in pixels for circle slots. Polygons return 0, because their size comes from
     * spanWidth. Example outside style 0: radius 50 at scale 0.5 gives dp2px(50).
     */
    public int pieceWidth(PuzzleItem piece) {

        if (template.getStyleType() == 0) {
            if (piece.getShapeType() == 0) {
                return toPixels(piece.getCircle().getRadius() * 2);
            }
            return 0;
        } else {

            if (piece.getShapeType() == 0) {
                return CameraApplication.getInstance().dp2px(piece.getCircle().getRadius() * scale * 2);
            } else {
                return 0;
            }
        }
    }

    /**
     * Height counterpart of pieceWidth. A circle returns the same diameter, and any other shape
     * returns 0.
     */
    public int pieceHeight(PuzzleItem piece) {
        if (template.getStyleType() == 0) {
            if (piece.getShapeType() == 0) {
                return toPixels(piece.getCircle().getRadius() * 2);
            }
            return 0;
        } else {
            if (piece.getShapeType() == 0) {
                return CameraApplication.getInstance().dp2px(piece.getCircle().getRadius() * scale * 2);
            } else {
                return 0;
            }
        }
    }

    /**
     * Tests every slot and keeps the last index that matches. Since later items are drawn on top,
     * an overlapping touch picks the one the user can see.
     */
    private void selectPieceAt(float x, float y) {
        int selectedID = -1;
        for (int i = 0; i < this.pieceSelected.length; i++) {
            if (hitTestPiece(i, x, y)) {
                selectedID = i;
            }
        }

        // When nothing is hit, selectedID stays -1 and no slot becomes selected, so the drag moves
        // nothing.
        if (selectedID >= 0 && selectedID < this.pieceSelected.length) {
            this.pieceSelected[selectedID] = true;
        }
    }

    /**
     * Circle hits compare the truncated Euclidean distance from the circle's centre with the
     * radius, both in pixels. Example: centre (100,100) and touch (130,140) give dx 30 and dy 40,
     * so distance 50 is a hit when the radius is at least 50 px. Polygons use the prebuilt path.
     */
    private boolean hitTestPiece(int i, float x, float y) {
        PuzzleItem item = this.template.getItems().get(i);
        if (template.getStyleType() == 0) {
            if (item.getShapeType() == 0) {
                int diffX = (int) Math.abs(toPixels(item.getCircle().getCenterX()) - x);
                int diffY = (int) Math.abs(toPixels(item.getCircle().getCenterY()) - y);
                int distance = (int) Math.sqrt(Math.pow(diffX, 2) + Math.pow(diffY, 2));
                if (distance <= toPixels(item.getCircle().getRadius())) {
                    return true;
                }
            } else if (item.getShapeType() == 1) {
                if (pathContains(this.piecePaths[i], x, y)) { // 点在多边形内
                    return true;
                }
            }
        } else {
            if (item.getShapeType() == 0) {
                // Outside style 0 the centre is converted first and then scaled, while the radius
                // below is scaled in dp and then converted.
                int diffX = (int) Math.abs(
                        CameraApplication.getInstance().dp2px(item.getCircle().getCenterX()) * scale - x);
                int diffY = (int) Math.abs(
                        CameraApplication.getInstance().dp2px(item.getCircle().getCenterY()) * scale - y);

                int distance = (int) Math.sqrt(Math.pow(diffX, 2) + Math.pow(diffY, 2));
                if (distance <= CameraApplication.getInstance().dp2px(item.getCircle().getRadius() * scale)) {
                    return true;
                }
            } else if (item.getShapeType() == 1 && pathContains(this.piecePaths[i], x, y)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            // Each gesture starts fresh: selection is cleared, the down position is recorded, and
            // the drag is zeroed before the slot is chosen.
            case MotionEvent.ACTION_DOWN:
                for (int i = 0; i < this.pieceSelected.length; i++) {
                    this.pieceSelected[i] = false;
                }
                if (template.getStyleType() == 0) {
                    // Records where the finger went down relative to the view, so that MOVE can
                    // produce a delta from 0. The style-0 path assumes the view sits at the
                    // centring offset and a fixed 100 dp from the top of the screen.
                    this.touchOffsetX = event.getRawX() - toPixels(this.offsetX);
                    this.touchOffsetY = event.getRawY() - toPixels(100);
                } else {
                    // getX and getY give the view's position in its parent, including any
                    // translation. Subtracting them from raw screen coordinates gives the touch
                    // relative to the view.
                    this.touchOffsetX = event.getRawX() - getX();
                    this.touchOffsetY = event.getRawY() - getY();
                }
                this.dragX = 0;
                this.dragY = 0;

                // Uses view-local coordinates, which are the same space as piece positions and
                // paths.
                selectPieceAt(event.getX(), event.getY());
                break;

            case MotionEvent.ACTION_MOVE:
                // The drag is the current relative position minus the one recorded on down, so it
                // starts at 0. Example: touchOffsetX 200 and a relative position of 240 give dragX
                // 40.
                if (template.getStyleType() == 0) {
                    this.dragX = event.getRawX() - toPixels(this.offsetX)
                            - this.touchOffsetX;
                    this.dragY = event.getRawY() - toPixels(100)
                            - this.touchOffsetY;
                } else {
                    this.dragX = event.getRawX() - getX()
                            - this.touchOffsetX;
                    this.dragY = event.getRawY() - getY()
                            - this.touchOffsetY;
                }

                // Redraws so the selected photo follows the finger, while pieceOffsets stays
                // unchanged until the finger lifts.
                invalidate();
                break;

            case MotionEvent.ACTION_UP:

                if (template.getStyleType() == 0) {
                    // Adds the total travel since down, the same value as the last dragX and
                    // dragY, to the stored offset and then clamps it.
                    for (int i = 0; i < this.pieceBitmaps.size(); i++) {
                        final Bitmap bitmap = this.pieceBitmaps.get(i);
                        final PuzzleItem item = this.template.getItems().get(i);
                        if (this.pieceSelected[i]) {
                            this.pieceOffsets[i][0] += event.getRawX() - toPixels(this.offsetX) - this.touchOffsetX;
                            this.pieceOffsets[i][1] += event.getRawY() - toPixels(100) - this.touchOffsetY;

                            if (item.getShapeType() == 0) {
                                // The offset may not be positive, so the photo's left edge never
                                // moves inside the slot. It may not go below minus (photo width
                                // minus slot width), so the right edge stays covered. Example:
                                // photo 300 px and slot 200 px allow -100 to 0, so -130 becomes
                                // -100.
                                if (this.pieceOffsets[i][0] > 0) {
                                    this.pieceOffsets[i][0] = 0;
                                }
                                if (this.pieceOffsets[i][0] < -(bitmap
                                        .getWidth() - pieceWidth(item))) {
                                    this.pieceOffsets[i][0] = -(bitmap
                                            .getWidth() - pieceWidth(item));
                                }
                                if (this.pieceOffsets[i][1] > 0) {
                                    this.pieceOffsets[i][1] = 0;
                                }
                                if (this.pieceOffsets[i][1] < -(bitmap
                                        .getHeight() - pieceHeight(item))) {
                                    this.pieceOffsets[i][1] = -(bitmap
                                            .getHeight() - pieceHeight(item));
                                }
                            } else if (item.getShapeType() == 1) {
                                if (this.pieceOffsets[i][0] > 0) {
                                    this.pieceOffsets[i][0] = 0;
                                }
                                if (this.pieceOffsets[i][0] < -(bitmap
                                        .getWidth()
                                        - spanWidth(item
                                        .getPoints().getPointList()))) {
                                    this.pieceOffsets[i][0] = -(bitmap
                                            .getWidth()
                                            - spanWidth(item
                                            .getPoints().getPointList()));
                                }
                                if (this.pieceOffsets[i][1] > 0) {
                                    this.pieceOffsets[i][1] = 0;
                                }
                                if (this.pieceOffsets[i][1] < -(bitmap
                                        .getHeight()
                                        - spanHeight(item
                                        .getPoints().getPointList()))) {
                                    this.pieceOffsets[i][1] = -(bitmap
                                            .getHeight()
                                            - spanHeight(item
                                            .getPoints().getPointList()));
                                }
                            }
                            // Clearing the flag stops drawing from adding dragX and dragY, which
                            // keep their last values until the next down.
                            this.pieceSelected[i] = false;

                            // Only one slot can be selected, so the loop stops after committing
                            // it.
                            break;
                        }
                    }
                } else {

                    // The same commit and clamp as style 0, using scaledPieces and view-relative
                    // coordinates.
                    for (int i = 0; i < this.scaledPieces.size(); i++) {
                        final Bitmap bitmap = this.scaledPieces.get(i);
                        final PuzzleItem item = this.template.getItems().get(i);

                        if (this.pieceSelected[i]) {
                            this.pieceOffsets[i][0] += event.getRawX() - getX()
                                    - this.touchOffsetX;
                            this.pieceOffsets[i][1] += event.getRawY() - getY()
                                    - this.touchOffsetY;

                            if (item.getShapeType() == 0) {
                                if (this.pieceOffsets[i][0] > 0) {
                                    this.pieceOffsets[i][0] = 0;
                                }
                                if (this.pieceOffsets[i][0] < -(bitmap
                                        .getWidth() - pieceWidth(item))) {
                                    this.pieceOffsets[i][0] = -(bitmap
                                            .getWidth() - pieceWidth(item));
                                }
                                if (this.pieceOffsets[i][1] > 0) {
                                    this.pieceOffsets[i][1] = 0;
                                }
                                if (this.pieceOffsets[i][1] < -(bitmap
                                        .getHeight() - pieceHeight(item))) {
                                    this.pieceOffsets[i][1] = -(bitmap
                                            .getHeight() - pieceHeight(item));
                                }
                            } else if (item.getShapeType() == 1) {
                                if (this.pieceOffsets[i][0] > 0) {
                                    this.pieceOffsets[i][0] = 0;
                                }
                                if (this.pieceOffsets[i][0] < -(bitmap
                                        .getWidth()
                                        - spanWidth(item
                                        .getPoints().getPointList()))) {
                                    this.pieceOffsets[i][0] = -(bitmap
                                            .getWidth()
                                            - spanWidth(item
                                            .getPoints().getPointList()));
                                }
                                if (this.pieceOffsets[i][1] > 0) {
                                    this.pieceOffsets[i][1] = 0;
                                }
                                if (this.pieceOffsets[i][1] < -(bitmap
                                        .getHeight()
                                        - spanHeight(item
                                        .getPoints().getPointList()))) {
                                    this.pieceOffsets[i][1] = -(bitmap
                                            .getHeight()
                                            - spanHeight(item
                                            .getPoints().getPointList()));
                                }
                            }
                            this.pieceSelected[i] = false;

                            break;
                        }
                    }
                }
                // Redraws with the committed, clamped offset in place of the live drag.
                invalidate();
                break;
        }

        // Returning true consumes every event, so this view keeps receiving MOVE and UP for the
        // gesture.
        return true;
    }

    /**
     * Maps fixed labels to parts of the current date from the default Calendar. "yue" gives the
     * English month name, "nyr" gives month name, day and year joined by dots, "ri" gives the day
     * of the month, "nian" gives the year, and "nyrn" gives numeric year.month.day without zero
     * padding. Other labels come back unchanged. A null label would throw on equals.
     */
    private String resolveDateText(String label) {
        Calendar calendar = Calendar.getInstance();
        if (label.equals("yue")) {
            // Calendar.MONTH is zero-based, so adding 1 gives 1 to 12.
            int month = calendar.get(Calendar.MONTH) + 1;

            switch (month) {
                case 1:
                    label = "January";
                    break;
                case 2:
                    label = "February";
                    break;
                case 3:
                    label = "March";
                    break;
                case 4:
                    label = "April";
                    break;
                case 5:
                    label = "May";
                    break;
                case 6:
                    label = "June";
                    break;
                case 7:
                    label = "July";
                    break;
                case 8:
                    label = "August";
                    break;
                case 9:
                    label = "September";
                    break;
                case 10:
                    label = "October";
                    break;
                case 11:

                    label = "November";
                    break;
                case 12:
                    label = "December";
                    break;
                default:
                    label = "December";
                    break;
            }

        } else if (label.equals("nyr")) {
            // A second Calendar read at almost the same moment. The day and year come from it, not
            // from calendar.
            Calendar cal = Calendar.getInstance();

            String year = cal.get(Calendar.YEAR) + "";
            int month = cal.get(Calendar.MONTH) + 1;
            String day = cal.get(Calendar.DAY_OF_MONTH) + "";

            String resultMonth = "";
            switch (month) {
                case 1:
                    resultMonth = "January";
                    break;
                case 2:
                    resultMonth = "February";
                    break;
                case 3:
                    resultMonth = "March";
                    break;
                case 4:
                    resultMonth = "April";
                    break;
                case 5:
                    resultMonth = "May";
                    break;
                case 6:
                    resultMonth = "June";
                    break;
                case 7:
                    resultMonth = "July";
                    break;
                case 8:
                    resultMonth = "August";
                    break;
                case 9:
                    resultMonth = "September";
                    break;
                case 10:
                    resultMonth = "October";
                    break;
                case 11:

                    resultMonth = "November";
                    break;
                case 12:
                    resultMonth = "December";
                    break;
                default:
                    resultMonth = "December";
                    break;
            }
            // The day is not zero-padded, so the single-digit day 5 appears as 5, not 05.
            label = resultMonth + "." + day + "." + year;
        } else if (label.equals("ri")) {
            label = calendar.get(Calendar.DATE) + "";
        } else if (label.equals("nian")) {
            label = calendar.get(Calendar.YEAR) + "";
        } else if (label.equals("nyrn")) {
            Calendar cal = Calendar.getInstance();

            String year = cal.get(Calendar.YEAR) + "";
            // The month is shifted from zero-based to 1 to 12 before joining.
            String month = (cal.get(Calendar.MONTH) + 1) + "";
            String day = cal.get(Calendar.DAY_OF_MONTH) + "";
            label = year + "." + month + "." + day;
        }

        return label;
    }

    /**
     * Entry point for non-zero styles. It sets the view width, recycles the previous bitmaps,
     * works out scale from the background or, failing that, the frame, and then builds per-item
     * state with prepareBitmaps. When neither drawable resolves, it returns before changing
     * anything.
     */
    public void setupTemplate(ArrayList<Bitmap> bitmaps, PuzzleData template) {
        // A template with neither a background nor a frame has nothing to size the view by, so
        // the current one stays in place.
        if (ResourceLoader.getDrawableId(template.getBackgroundPath()) == 0 && ResourceLoader.getDrawableId(template.getDecoration()) == 0) {
            return;
        }
        // Example: a 1080 px screen at density 3 gives 1080 - 150 = 930 px.
        this.viewWidth = CameraApplication.getInstance().getScreenWidth() - CameraApplication.getInstance().dp2px(50.0f);
        this.template = template;
        // Old bitmaps are recycled and the lists cleared because prepareBitmaps appends to them.
        // Leftover entries would shift every index away from its template item.
        if (this.maskBitmaps != null) {
            for (int i = 0; i < this.maskBitmaps.size(); i++) {
                Bitmap bitmap = this.maskBitmaps.get(i);
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }

            this.maskBitmaps.clear();
        } else {
            this.maskBitmaps = new ArrayList<>();
        }

        if (this.stickerBitmaps != null) {
            for (int i = 0; i < this.stickerBitmaps.size(); i++) {
                Bitmap bitmap = this.stickerBitmaps.get(i);
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }

            this.stickerBitmaps.clear();
        } else {
            this.stickerBitmaps = new ArrayList<>();
        }

        if (this.scaledPieces != null) {
            for (int i = 0; i < this.scaledPieces.size(); i++) {
                Bitmap bitmap = this.scaledPieces.get(i);
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }

            this.scaledPieces.clear();
        } else {
            this.scaledPieces = new ArrayList<>();
        }
        // The frame and background are recycled and nulled, so a template with no frame does not
        // keep drawing the old one.
        if (frameBitmap != null) {
            frameBitmap.recycle();
            frameBitmap = null;
        }
        if (backgroundBitmap != null) {
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }

        int resourceId = ResourceLoader.getDrawableId(template.getBackgroundPath());
        if (resourceId != 0) {
            backgroundBitmap = BitmapFactory.decodeResource(

                    CameraApplication.getInstance().getResources(), resourceId);

            // scale is view width over background width. A wider background is shrunk to the view
            // width. Example: with a 1000 px view, a 1500x2000 background gives scale 0.667 and
            // height 1333. A narrower one is enlarged the same way. Example: 800x1000 gives 1.25
            // and height 1250.
            if (backgroundBitmap.getWidth() > this.viewWidth) {
                // The scale taken from the background sizes the frame, masks, stickers and photos,
                // so it has to be set before prepareBitmaps runs.
                scale = this.viewWidth / (float) backgroundBitmap.getWidth();
                this.viewHeight = (int) (backgroundBitmap.getHeight() * scale);
            } else {
                scale = this.viewWidth / (float) backgroundBitmap.getWidth();
                this.viewHeight = (int) (backgroundBitmap.getHeight() * scale);
            }

            // The frame is scaled by the background's factor, not its own, so both line up in view
            // space.
            resourceId = ResourceLoader.getDrawableId(template.getDecoration());
            if (resourceId != 0) {

                frameBitmap = BitmapFactory.decodeResource(getContext().getResources(), resourceId);

                frameBitmap = scaleBitmap(frameBitmap, scale);
            }

            // The background is resized to the view's exact pixel size, which can differ from
            // scale times its size by one pixel because of int truncation.
            backgroundBitmap = ResourceLoader.scaleBitmap(backgroundBitmap, this.viewWidth, this.viewHeight);
            // Called only after scale, viewWidth and viewHeight are final, because every item size
            // and path depends on scale.
            prepareBitmaps(bitmaps, template);

            invalidate();
        } else {

            // Without a background, the frame image sets the scale and height.
            resourceId = ResourceLoader.getDrawableId(template.getDecoration());
            // Without either drawable, the early return above has already left the old template in
            // place, so this branch always finds a frame.
            if (resourceId != 0) {
                frameBitmap = BitmapFactory.decodeResource(getContext().getResources(), resourceId);

                // Same rule as for the background: scale is the view width over the frame width,
                // and the height follows. Example: a 930 px view and a 620x900 frame give 1.5 and
                // 1350.
                if (frameBitmap.getWidth() > this.viewWidth) {
                    scale = this.viewWidth / (float) frameBitmap.getWidth();
                    this.viewHeight = (int) (frameBitmap.getHeight() * scale);
                } else {
                    scale = this.viewWidth / (float) frameBitmap.getWidth();
                    this.viewHeight = (int) (frameBitmap.getHeight() * scale);
                }

                frameBitmap = scaleBitmap(frameBitmap, scale);

                // As in the background branch, prepareBitmaps comes after scale is fixed.
                prepareBitmaps(bitmaps, template);

                invalidate();
            }
        }
    }
}
