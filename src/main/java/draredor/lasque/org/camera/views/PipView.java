/*
 * Draws a picture-in-picture collage: one photo is cut into circle or polygon pieces placed by a
 * PuzzleData, over a blurred copy of the same photo, with a background image framing it.
 * setLayoutImage must run first. It sets scale from the background width, builds the masks, piece
 * bitmaps and polygon paths through initPieces, and starts a thread that blurs the full-view copy
 * and then posts to the handler to redraw. onDraw stacks pieces, then blur, then DST_OUT masks,
 * then background. A touch drags one piece's photo inside its shape: down selects, move sets the
 * live drag, and up adds the drag into pieceOffsets and clamps it.
 */
package draredor.lasque.org.camera.views;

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
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import draredor.lasque.org.camera.CameraApplication;
import draredor.lasque.org.camera.utils.BlurUtils;
import draredor.lasque.org.camera.utils.ResourceLoader;
import draredor.lasque.org.camera.views.puzzle.entity.FloatPoint;
import draredor.lasque.org.camera.views.puzzle.entity.PuzzleItem;
import draredor.lasque.org.camera.views.puzzle.entity.PuzzleData;

public class PipView extends View {
    /**
     * The background is already scaled to the view width. The blurred bitmap holds the photo at
     * the view's size.
     */
    private Bitmap backgroundBitmap, blurredBitmap;
    private PuzzleData layout;
    private ArrayList<Bitmap> maskBitmaps, pieceBitmaps;
    private Paint paint;
    private Path clipPath;//圆形裁剪区域
    /**
     * Holds one committed x,y shift in pixels per piece, in layout order. It is added to the
     * piece's photo position on every draw and changes only on ACTION_UP.
     */
    private float[][] pieceOffsets; //偏移量
    /**
     * The distance of the drag in progress since ACTION_DOWN. It is applied only to the selected
     * piece and reset to zero on each new press.
     */
    float dragOffsetX, dragOffsetY;
    private boolean[] selected;//是否选中
    /**
     * Stays false until setLayoutImage has built the bitmaps, so onDraw draws nothing before that.
     */
    private boolean ready;
    private float touchDownX, touchDownY;
    /**
     * Has one entry per piece, but only polygon pieces get a path; circle entries stay null.
     */
    private Path[] piecePaths;
    private float scale;
    /**
     * The width is fixed at construction as the screen width minus 50dp. The height stays 0 until
     * setLayoutImage derives it, so onMeasure reports zero height until then.
     */
    private int viewWidth = CameraApplication.getInstance().getScreenWidth()
            - CameraApplication.getInstance().dp2px(50.0F), viewHeight = 0;
    /**
     * Bound to the thread that creates the view, so the blur thread can trigger invalidate here
     * instead of calling it directly.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            invalidate();
        }
    };

    public PipView(Context context) {
        this(context, null);
    }

    public PipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    {
        // This instance initializer runs before either constructor body, so both constructors get
        // the paint.
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ready = false;
    }


    /**
     * 判断手指所在位置选中
     */
    private void selectAt(float x, float y) {
        // Every piece is tested and a later hit overwrites an earlier one, so where pieces overlap
        // the last one in layout order is selected.
        int index = -1;
        for (int i = 0; i < pieceBitmaps.size(); i++) {
            if (hitTest(i, x, y)) {
                index = i;
            }
        }
        // The index stays -1 when no piece contains the point, and then nothing is selected.
        if (index < pieceBitmaps.size() && index >= 0) {
            selected[index] = true;
        }
    }

    /**
     * 绘制
     */
    private void drawMasks(Canvas canvas, Paint paint) {
        float x, y;
        try {
            // DST_OUT erases the layer wherever a mask pixel is opaque. This cuts windows in the
            // blurred layer through which the pieces drawn underneath show.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            for (int i = 0; i < layout.getItems().size(); i++) {
                PuzzleItem piece = layout.getItems().get(i);
                // A shape type of 0 marks a circle piece and 1 a polygon piece, and the same rule is
                // used throughout this class.
                if (piece.getShapeType() == 0) {
                    // A circle mask is placed at the top-left of the circle's bounding square. For
                    // example, centre 100dp and radius 40dp give 60dp, converted and then scaled.
                    y = scale * CameraApplication.getInstance().dp2px(piece.getCircle().getCenterY() - piece.getCircle().getRadius());
                    x = scale * CameraApplication.getInstance().dp2px(piece.getCircle().getCenterX() - piece.getCircle().getRadius());
                    canvas.drawBitmap(maskBitmaps.get(i), x, y, paint);
                } else if (piece.getShapeType() == 1) {
                    // A polygon mask is placed at the item's start point, scaled first and then
                    // converted to pixels.
                    canvas.drawBitmap(maskBitmaps.get(i), CameraApplication.getInstance().dp2px(layout.getItems().get(i).getStartX() * scale), CameraApplication.getInstance().dp2px(layout.getItems().get(i).getStartY() * scale), paint);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * 绘制多边形
     */
    private void drawPolygonPiece(Canvas canvas, Paint paint, int i) {
        // The clip keeps both the gray fill and the photo inside the polygon. drawPieces saves and
        // restores around this call, so the clip does not carry over to the next piece.
        canvas.clipPath(piecePaths[i]);
        // The gray shows inside the shape wherever the offset photo does not reach.
        canvas.drawColor(Color.GRAY);
        Bitmap bitmap = pieceBitmaps.get(i);
        float x, y;
        PuzzleItem piece = layout.getItems().get(i);
        // The photo's top-left starts at the polygon's smallest x and y in pixels. The committed
        // offset is added, plus the live drag only while this piece is selected. For example, min
        // x 20dp at scale 0.9 gives dp2px(18).
        if (selected[i]) {
            x = CameraApplication.getInstance().dp2px(scale * (int) minPointX(piece.getPolygon().getPoints())) + dragOffsetX + pieceOffsets[i][0];
            y = CameraApplication.getInstance().dp2px(scale * (int) minPointY(piece.getPolygon().getPoints())) + dragOffsetY + pieceOffsets[i][1];
            canvas.drawBitmap(bitmap, x, y, paint);
        } else {
            x = CameraApplication.getInstance().dp2px(scale * (int) minPointX(piece.getPolygon().getPoints()))
                    + pieceOffsets[i][0];
            y = CameraApplication.getInstance().dp2px(scale * minPointY(piece.getPolygon().getPoints()))
                    + pieceOffsets[i][1];
            canvas.drawBitmap(bitmap, x, y, paint);
        }
    }

    /**
     * 绘制圆形
     */
    private void drawCirclePiece(Canvas canvas, Paint paint, int i, PuzzleItem pieceGroup) {
        Bitmap bitmap = pieceBitmaps.get(i);
        float x, y;
        // The photo is anchored at the corner of the circle's bounding square, like the mask in
        // drawMasks.
        y = scale * CameraApplication.getInstance().dp2px(pieceGroup.getCircle().getCenterY() - pieceGroup.getCircle().getRadius());
        x = scale * CameraApplication.getInstance().dp2px(pieceGroup.getCircle().getCenterX() - pieceGroup.getCircle().getRadius());
        clipPath = new Path();
        // The circle clip uses the same scaled centre and radius as hitTest, so what is drawn
        // matches what can be touched.
        clipPath.addCircle(scale * CameraApplication.getInstance().dp2px(pieceGroup.getCircle().getCenterX()),
                scale * CameraApplication.getInstance().dp2px(pieceGroup.getCircle().getCenterY()), scale * CameraApplication.getInstance().dp2px(pieceGroup.getCircle().getRadius()), Path.Direction.CCW);
        canvas.clipPath(clipPath);
        if (selected[i]) {
            canvas.drawBitmap(bitmap, x + dragOffsetX + pieceOffsets[i][0], y + dragOffsetY + pieceOffsets[i][1], paint);
        } else {
            canvas.drawBitmap(bitmap, x + pieceOffsets[i][0], y + pieceOffsets[i][1], paint);
        }
    }

    /**
     * 判断手指点是否在这个圈内
     */
    private boolean hitTest(int i, float x, float y) {
        // For example, with a centre at 300 px, scale 0.5 and a touch at 180, dx is 30; the piece
        // is hit if 30 is within the scaled radius.
        boolean hit = false;
        PuzzleItem pieceGroup = layout.getItems().get(i);
        if (pieceGroup.getShapeType() == 0) {
            int distance;
            int dx = (int) Math.abs(CameraApplication.getInstance().dp2px(pieceGroup.getCircle().getCenterX()) * scale - x);
            int dy = (int) Math.abs(CameraApplication.getInstance().dp2px(pieceGroup.getCircle().getCenterY()) * scale - y);
            // The distance is cut to an int, so the edge test is only exact to within a pixel. The
            // radius is scaled like the centre, as the drawn circle is.
            distance = (int) Math.sqrt(Math.pow(dx, 2) + Math.pow(dy, 2));
            if (distance <= CameraApplication.getInstance().dp2px(pieceGroup.getCircle().getRadius()) * scale) {
                hit = true;
            }
        } else if (pieceGroup.getShapeType() == 1) {
            hit = pathContains(piecePaths[i], x, y);
        }
        return hit;
    }

    /**
     * 判断多边形是否被选中
     */
    private boolean pathContains(Path path, float x, float y) {
        // Region.setPath needs a clip region, so the path's own bounds are used. The path becomes
        // a pixel region that is tested at the whole-pixel touch point.
        RectF r = new RectF();
        path.computeBounds(r, true);
        Region region = new Region();
        region.setPath(path, new Region((int) r.left, (int) r.top, (int) r.right, (
                int) r.bottom));
        return region.contains((int) x, (int) y);
    }

    private float minPointX(List<FloatPoint> listPointF) {
        // The list must hold at least one point; an empty list throws on get(0).
        float floatMin = listPointF.get(0).getX();
        for (int i = 1; i < listPointF.size(); i++) {
            if (listPointF.get(i).getX() < floatMin) {
                floatMin = listPointF.get(i).getX();
            }
        }
        return floatMin;
    }

    private float minPointY(List<FloatPoint> listPointF) {
        float floatMin = listPointF.get(0).getY();
        for (int i = 1; i < listPointF.size(); i++) {
            if (listPointF.get(i).getY() < floatMin) {
                floatMin = listPointF.get(i).getY();
            }
        }
        return floatMin;
    }

    /**
     * 为每个碎片准备遮罩图、裁剪图和多边形路径
     */
    private void initPieces(Bitmap photo, PuzzleData pieceGroups) {
        // All three arrays are sized to the item count. The mask and piece lists are appended to,
        // so they must be new empty lists, as setLayoutImage creates them.
        selected = new boolean[pieceGroups.getItems().size()];
        pieceOffsets = new float[pieceGroups.getItems().size()][2];
        piecePaths = new Path[pieceGroups.getItems().size()];
        for (int i = 0; i < pieceGroups.getItems().size(); i++) {
            selected[i] = false;
            pieceOffsets[i][0] = 0;
            pieceOffsets[i][1] = 0;
            // Each mask is a drawable resource named by the item, resized by the same scale as the
            // background so it lines up with it.
            Bitmap maskBitmap = scaleBitmap(BitmapFactory.decodeResource(this.getContext().getResources(), ResourceLoader.getDrawableId(pieceGroups.getItems().get(i).getMask())), scale);
            maskBitmaps.add(maskBitmap);
            PuzzleItem pieceGroup = pieceGroups.getItems().get(i);
            if (pieceGroup.getShapeType() == 0) {
                // A circle's photo is resized to a square the size of its diameter in pixels.
                Bitmap pieceBitmap = ResourceLoader.scaleBitmap(photo, pieceWidth(pieceGroup), pieceHeight(pieceGroup));
                pieceBitmaps.add(pieceBitmap);
            } else if (pieceGroup.getShapeType() == 1) {
                // A polygon's photo is resized to the polygon's bounding box, with the size
                // truncated to whole layout units before scaling.
                FloatPoint boundsSize = boundsSize(pieceGroups.getItems().get(i).getPolygon().getPoints());
                Bitmap pieceBitmap = ResourceLoader.scaleBitmap(photo, (int) (scale * CameraApplication.getInstance().dp2px((int) boundsSize.getX())),
                        (int) (scale * CameraApplication.getInstance().dp2px((int) boundsSize.getY())));
                pieceBitmaps.add(pieceBitmap);
            }
            if (pieceGroups.getItems().get(i).getShapeType() == 1) {
                piecePaths[i] = new Path();
                for (int j = 0; j < pieceGroups.getItems().get(i).getPolygon().getPoints().size(); j++) {
                    if (j == 0) {
                        // Each vertex is scaled, cut to an int and converted to pixels, in the
                        // same order drawPolygonPiece uses for the photo position.
                        piecePaths[i].moveTo(CameraApplication.getInstance().dp2px((int) (scale * (pieceGroups.getItems().get(i).getPolygon().getPoints().get(j).getX())))
                                , CameraApplication.getInstance().dp2px((int) (scale * (pieceGroups.getItems().get(i).getPolygon().getPoints().get(j).getY()))));
                    } else {
                        piecePaths[i].lineTo(CameraApplication.getInstance().dp2px((int) (scale * (pieceGroups.getItems().get(i).getPolygon().getPoints().get(j).getX())))
                                , CameraApplication.getInstance().dp2px((int) (scale * (pieceGroups.getItems().get(i).getPolygon().getPoints().get(j).getY()))));
                    }
                }
                piecePaths[i].close();
            }
        }
    }

    private void drawBlurred(Canvas canvas, Paint paint) {
        try {
            // The bitmap is drawn at the identity transform and is view-sized, so it covers the
            // view. Until the blur thread finishes, the unblurred copy is drawn.
            canvas.drawBitmap(blurredBitmap, new Matrix(), paint);
        } catch (Exception e) {

        }
    }

    private FloatPoint boundsSize(List<FloatPoint> listPointF) {
        // The width and height are in layout units, before scale and dp conversion.
        float width = maxPointX(listPointF) - minPointX(listPointF);
        float height = maxPointY(listPointF) - minPointY(listPointF);
        return new FloatPoint(width, height);
    }

    private void drawBackground(Canvas canvas, Paint paint) {
        try {
            // The reset clears the DST_OUT mode left by drawMasks, so the background draws
            // normally. Because it is drawn last and on top, lower layers show only where the
            // background is transparent.
            paint.reset();
            canvas.drawBitmap(backgroundBitmap, 0, 0, paint);
        } catch (Exception e) {
        }
    }

    private float maxPointX(List<FloatPoint> listPointF) {
        float floatMax = listPointF.get(0).getX();
        for (int i = 1; i < listPointF.size(); i++) {
            if (listPointF.get(i).getX() > floatMax) {
                floatMax = listPointF.get(i).getX();
            }
        }
        return floatMax;
    }

    private void drawPieces(Canvas canvas, Paint paint) {
        for (int i = 0; i < layout.getItems().size(); i++) {
            // Each piece gets its own save and restore so its clip does not limit later pieces.
            canvas.save();
            PuzzleItem pieceGroup = layout.getItems().get(i);
            if (pieceGroup.getShapeType() == 0) {
                drawCirclePiece(canvas, paint, i, pieceGroup);
            } else if (pieceGroup.getShapeType() == 1) {
                drawPolygonPiece(canvas, paint, i);
            }
            canvas.restore();
        }
        // Opens a view-sized offscreen layer. The blur, masks and background then go into it, and
        // the restore at the end of onDraw merges it over the pieces.
        canvas.saveLayerAlpha(0, 0, viewWidth, viewHeight,
                255, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG
                        | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                        | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
                        | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
    }

    private float maxPointY(List<FloatPoint> listPointF) {
        float floatMax = listPointF.get(0).getY();
        for (int i = 1; i < listPointF.size(); i++) {
            if (listPointF.get(i).getY() > floatMax) {
                floatMax = listPointF.get(i).getY();
            }
        }
        return floatMax;
    }

    private float scaledWidth(List<FloatPoint> listPointF) {
        // The polygon's bounding width in pixels, used as the visible size when clamping its
        // offset.
        return scale * CameraApplication.getInstance().dp2px((int) (maxPointX(listPointF) - minPointX(listPointF)));
    }

    private float scaledHeight(List<FloatPoint> listPointF) {
        return scale * CameraApplication.getInstance().dp2px((int) (maxPointY(listPointF) - minPointY(listPointF)));
    }


    /**
     * 计算碎片的宽度
     */
    public int pieceWidth(PuzzleItem pieceGroup) {
        int size = 0;
        if (pieceGroup.getShapeType() == 0) {
            // This is the circle's diameter in pixels; for example, radius 50dp at scale 0.8 gives
            // dp2px(80). It is 0 for polygons.
            size = CameraApplication.getInstance().dp2px(pieceGroup.getCircle().getRadius() * scale * 2);
        }
        return size;
    }

    /**
     * 设置图片放大倍数
     */
    public Bitmap scaleBitmap(Bitmap bitmap, float ratio) {
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        Matrix matrix = new Matrix();
        // 设置图片放大ratio倍
        matrix.postScale(ratio, ratio);
        // Resizes both axes by ratio with filtering; for example, 800×600 at 0.5 gives 400×300.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix,
                true);
    }

    /**
     * 生成画布
     */
    public void setLayoutImage(Bitmap photo, PuzzleData layout) {
        ready = true;
        this.layout = layout;
        maskBitmaps = new ArrayList<>();
        pieceBitmaps = new ArrayList<>();
        paint.reset();
        backgroundBitmap = BitmapFactory.decodeResource(this.getContext().getResources(), ResourceLoader.getDrawableId(layout.getBackgroundPath()));
        if (backgroundBitmap.getWidth() > viewWidth) {
            // The scale maps the background onto the view width, and the height follows. For
            // example, a 1080×1920 background in a 960 px view gives scale 0.889 and height 1706.
            scale = (float) viewWidth / backgroundBitmap.getWidth();
            viewHeight = (int) (backgroundBitmap.getHeight() * scale);
        } else {
            // A background no wider than the view is enlarged to fit the same way; a 400 px wide
            // image in a 430 px view gives scale 1.075.
            scale = (float) viewWidth / backgroundBitmap.getWidth();
            viewHeight = (int) (backgroundBitmap.getHeight() * scale);
        }
        backgroundBitmap = scaleBitmap(backgroundBitmap, scale);
        // The blurred copy is sized to the whole view so it fills it behind the windows.
        blurredBitmap = ResourceLoader.scaleBitmap(photo, viewWidth, viewHeight);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The blur with radius 20 runs off the UI thread. The result replaces the field
                // and the handler then redraws.
                blurredBitmap = BlurUtils.blur(blurredBitmap, 20, false);
                handler.sendEmptyMessage(0);
            }
        }).start();
        // initPieces depends on scale, so it must come after scale is set.
        initPieces(photo, layout);
        invalidate();
    }

    /**
     * 计算碎片高度
     */
    public int pieceHeight(PuzzleItem pieceGroup) {
        int size = 0;
        if (pieceGroup.getShapeType() == 0) {
            //即直径
            size = CameraApplication.getInstance().dp2px(pieceGroup.getCircle().getRadius() * scale * 2);
        }
        return size;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (ready) {
            paint.setAntiAlias(true);
            // The order matters: the pieces go below the layer, then blur, then masks that cut
            // windows in it, then the background on top.
            drawPieces(canvas, paint);
            drawBlurred(canvas, paint);
            drawMasks(canvas, paint);
            drawBackground(canvas, paint);
            // Closes the layer opened by saveLayerAlpha in drawPieces.
            canvas.restore();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size is always the fixed view size, whatever the parent asks for.
        setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            //手指在画布上按下时
            case MotionEvent.ACTION_DOWN:
                //将是否选中集合中的值转为false
                for (int i = 0; i < pieceBitmaps.size(); i++) {
                    selected[i] = false;
                }
                // The start point is taken in screen coordinates minus the view position, so later
                // drag distances are plain screen deltas.
                touchDownX = event.getRawX() - getX();
                touchDownY = event.getRawY() - getY();
                dragOffsetX = 0;
                dragOffsetY = 0;
                // Local coordinates are used because piece geometry is in the view's pixels.
                selectAt(event.getX(), event.getY());
                break;
            //手指在画布上移动时
            case MotionEvent.ACTION_MOVE:
                dragOffsetX = event.getRawX() - getX() - touchDownX;
                dragOffsetY = event.getRawY() - getY() - touchDownY;
                invalidate();
                break;
            //手指在画布上弹上时
            case MotionEvent.ACTION_UP:
                // Adds the drag to the first selected piece and stops there.
                for (int i = 0; i < pieceBitmaps.size(); i++) {
                    Bitmap bitmap = pieceBitmaps.get(i);
                    PuzzleItem pieceGroup = layout.getItems().get(i);
                    if (selected[i]) {
                        pieceOffsets[i][0] += event.getRawX() - getX() - touchDownX;
                        pieceOffsets[i][1] += event.getRawY() - getY() - touchDownY;
                        //如果是圆形
                        if (pieceGroup.getShapeType() == 0) {
                            // An offset is kept at or below 0 and at or above minus the overhang
                            // of the photo past the shape. For example, a 500 px photo over a 400
                            // px shape gives a range of -100 to 0.
                            if (pieceOffsets[i][0] > 0) {
                                pieceOffsets[i][0] = 0;
                            }
                            if (pieceOffsets[i][0] < -(bitmap.getWidth() - pieceWidth(pieceGroup))) {
                                pieceOffsets[i][0] = -(bitmap.getWidth() - pieceWidth(pieceGroup));
                            }
                            if (pieceOffsets[i][1] > 0) {
                                pieceOffsets[i][1] = 0;
                            }
                            if (pieceOffsets[i][1] < -(bitmap.getHeight() - pieceHeight(pieceGroup))) {
                                pieceOffsets[i][1] = -(bitmap.getHeight() - pieceHeight(pieceGroup));
                            }
                        } else if (pieceGroup.getShapeType() == 1) {
                            if (pieceOffsets[i][0] > 0) {
                                pieceOffsets[i][0] = 0;
                            }
                            // Polygons clamp in the same way, measured against the bounding-box
                            // size in pixels.
                            if (pieceOffsets[i][0] < -(bitmap.getWidth() - scaledWidth(pieceGroup.getPolygon().getPoints()))) {
                                pieceOffsets[i][0] = -(bitmap.getWidth() - scaledWidth(pieceGroup.getPolygon().getPoints()));
                            }
                            if (pieceOffsets[i][1] > 0) {
                                pieceOffsets[i][1] = 0;
                            }
                            if (pieceOffsets[i][1] < -(bitmap.getHeight() - scaledHeight(pieceGroup.getPolygon().getPoints()))) {
                                pieceOffsets[i][1] = -(bitmap.getHeight() - scaledHeight(pieceGroup.getPolygon().getPoints()));
                            }
                        }
                        selected[i] = false;
                        break;
                    }
                }
                invalidate();
                break;
            default:
                break;
        }
        // Consuming every event keeps the move and up events of the gesture coming to this view.
        return true;
    }

}
