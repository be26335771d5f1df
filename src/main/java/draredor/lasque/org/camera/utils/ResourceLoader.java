/*
 * Reads puzzle templates, resource lists and photo lists from JSON files in the app's assets and
 * offers small bitmap helpers. Each loader reads the whole asset through readAssetText and parses
 * it with org.json. It copies only the keys that are present into the entity objects, so absent
 * keys leave the entity's own defaults. The loaders differ on failure: some return null and one
 * returns a partial list. The helpers resolve drawable names to resource ids, scale a bitmap to
 * cover a box and turn the EXIF orientation into degrees.
 */
package draredor.lasque.org.camera.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import draredor.lasque.org.camera.CameraApplication;
import draredor.lasque.org.camera.views.puzzle.entity.FloatPoint;
import draredor.lasque.org.camera.views.puzzle.entity.ImageInfo;
import draredor.lasque.org.camera.views.puzzle.entity.PieceData;
import draredor.lasque.org.camera.views.puzzle.entity.PointList;
import draredor.lasque.org.camera.views.puzzle.entity.PuzzleData;
import draredor.lasque.org.camera.views.puzzle.entity.PuzzleItem;
import draredor.lasque.org.camera.views.puzzle.entity.ResourceInfo;
import draredor.lasque.org.camera.views.puzzle.entity.RgbColor;
import draredor.lasque.org.camera.views.puzzle.entity.StringPair;

public class ResourceLoader {

    /**
     * getIdentifier returns 0 when no drawable has that name, and any exception also leaves the
     * result at 0, so callers must treat 0 as not found.
     */
    public static int getDrawableId(String drawableName){
        int drawableId = 0;
        try{
            drawableId = CameraApplication.getInstance().getResources().getIdentifier(drawableName,"drawable",CameraApplication.getInstance().getPackageName());
        }catch (Exception e){

        }
        return drawableId;
    }

    public static Bitmap scaleBitmap(Bitmap bitmap,int squareW,int squareH){
        if(bitmap==null)return null;
        int bitmapW = bitmap.getWidth();
        int bitmapH = bitmap.getHeight();

        float scaleX = squareW/(float)bitmapW;
        float scaleY = squareH/(float)bitmapH;

        // The larger ratio makes the result cover both target sides, keeping the aspect ratio. For
        // example, 200x100 into 100x100 gives scaleX 0.5 and scaleY 1.0, so the scale is 1.0 and
        // the result stays 200x100, wider than the box. Nothing is cropped.
        float scale = scaleX>=scaleY?scaleX:scaleY;

        Matrix matrix = new Matrix();
        matrix.postScale(scale,scale);
        // The final true turns on bilinear filtering while scaling.
        return Bitmap.createBitmap(bitmap,0,0,bitmapW,bitmapH,matrix,true);
    }

    /**
     * Returns null when the asset is missing or empty, because puzzleData is never created. It
     * also returns null when any JSONException occurs, which discards the fields already read.
     */
    public static PuzzleData loadPuzzleTemplate(Context context,String jsonFileName){
        String jsonStr = readAssetText(context,jsonFileName+".json");
        JSONObject jsonObject = null;
        PuzzleData puzzleData = null;
        if(!TextUtils.isEmpty(jsonStr)){
            try{
                jsonObject = new JSONObject(jsonStr);
                puzzleData = new PuzzleData();
                if(jsonObject.has("name")){
                    puzzleData.setTitle(jsonObject.getString("name"));
                }
                if(jsonObject.has("decorate")){
                    puzzleData.setDecoration(jsonObject.getString("decorate"));
                }
                if(jsonObject.has("width")){
                    puzzleData.setWidth(jsonObject.getInt("width"));
                }
                if(jsonObject.has("height")){
                    puzzleData.setHeight(jsonObject.getInt("height"));
                }
                if(jsonObject.has("background")){
                    puzzleData.setBackgroundPath(jsonObject.getString("background"));
                }
                if(jsonObject.has("styleType")){
                    puzzleData.setStyleType(jsonObject.getInt("styleType"));
                }
                // A template without "type" gets type 0 explicitly rather than the entity default.
                if(jsonObject.has("type")){
                    puzzleData.setType(jsonObject.getInt("type"));
                }else{
                    puzzleData.setType(0);
                }
                if(jsonObject.has("decorates")){
                    ArrayList<ImageInfo> imgs = new ArrayList<ImageInfo>();
                    JSONArray jsonArray = jsonObject.getJSONArray("decorates");
                    int length = jsonArray.length();
                    // Every array entry adds one ImageInfo, even an entry with none of the known
                    // keys.
                    for(int i=0;i<length;i++){
                        ImageInfo imgInfo = new ImageInfo();
                        JSONObject obj = jsonArray.getJSONObject(i);
                        if(obj.has("decorate")){
                            imgInfo.setPath(obj.getString("decorate"));
                        }
                        if(obj.has("startX")){
                            imgInfo.setStartX(obj.getInt("startX"));
                        }
                        if(obj.has("startY")){
                            imgInfo.setStartY(obj.getInt("startY"));
                        }
                        imgs.add(imgInfo);
                    }
                    puzzleData.setImages(imgs);
                }
                if(jsonObject.has("texts")){
                    ArrayList<PieceData> data = new ArrayList<PieceData>();
                    JSONArray jsonArray = jsonObject.getJSONArray("texts");
                    int length = jsonArray.length();
                    // As with decorates, each entry becomes a PieceData. Its text bounds come from
                    // left, top, right and bottom, each read only when present.
                    for(int i=0;i<length;i++){
                        PieceData piece = new PieceData();
                        JSONObject obj = jsonArray.getJSONObject(i);
                        if(obj.has("text")){
                            piece.setLabel(obj.getString("text"));
                        }
                        if(obj.has("textSize")){
                            piece.setTextSize(obj.getInt("textSize"));
                        }
                        if(obj.has("textColor")){
                            piece.setTextColor(obj.getString("textColor"));
                        }
                        if(obj.has("left")){
                            piece.setLeft(obj.getInt("left"));
                        }
                        if(obj.has("top")){
                            piece.setTop(obj.getInt("top"));
                        }
                        if(obj.has("right")){
                            piece.setRight(obj.getInt("right"));
                        }
                        if(obj.has("bottom")){
                            piece.setBottom(obj.getInt("bottom"));
                        }
                        data.add(piece);
                    }
                    puzzleData.setPieces(data);
                }
                // A shape's "shapetype" is stored as the item's shape type and chooses which geometry
                // block is read: 0 for circle, 1 for irregular polygon; other values read no
                // geometry.
                if(jsonObject.has("shapes")){
                    ArrayList<PuzzleItem> items = new ArrayList<PuzzleItem>();
                    JSONArray jsonArray = jsonObject.getJSONArray("shapes");
                    int length = jsonArray.length();
                    for(int i=0;i<length;i++){
                        PuzzleItem puzzleItem = new PuzzleItem();
                        JSONObject obj = jsonArray.getJSONObject(i);
                        if(obj.has("shapetype")){
                            puzzleItem.setShapeType(obj.getInt("shapetype"));
                        }
                        if(obj.has("startX")){
                            puzzleItem.setStartX(obj.getInt("startX"));
                        }
                        if(obj.has("startY")){
                            puzzleItem.setStartY(obj.getInt("startY"));
                        }
                        if(obj.has("mask")){
                            puzzleItem.setMask(obj.getString("mask"));
                        }
                        if(obj.has("decorate")){
                            puzzleItem.setDecoration(obj.getString("decorate"));
                        }
                        if(obj.has("decorateStartX")){
                            puzzleItem.setDecorationX(obj.getInt("decorateStartX"));
                        }
                        if(obj.has("decorateStartY")){
                            puzzleItem.setDecorationY(obj.getInt("decorateStartY"));
                        }
                        // The test reads the shape type back from the item, so an entry without
                        // "shapetype" is decided by PuzzleItem's default value.
                        if(puzzleItem.getShapeType()==0){
                            // This is the same JSON object as obj, fetched again.
                            JSONObject item = jsonArray.getJSONObject(i);
                            if(item.has("circle")){
                                JSONObject jsonCircle = item.getJSONObject("circle");
                                // The circle's radius and centre are kept in an RgbColor object.
                                RgbColor circle = new RgbColor();
                                if(jsonCircle.has("radius")){
                                    circle.setRadius(jsonCircle.getInt("radius"));
                                }
                                if(jsonCircle.has("centerX")){
                                    circle.setCenterX(jsonCircle.getInt("centerX"));
                                }
                                if(jsonCircle.has("centerY")){
                                    circle.setCenterY(jsonCircle.getInt("centerY"));
                                }
                                puzzleItem.setCircle(circle);
                            }
                        }else if(puzzleItem.getShapeType()==1){
                            JSONObject item = jsonArray.getJSONObject(i);
                            if(item.has("irregular")){
                                PointList pointList = new PointList();
                                JSONObject jsonPoint = item.getJSONObject("irregular");
                                if(jsonPoint.has("coordinates")){
                                    ArrayList<FloatPoint> points = new ArrayList<FloatPoint>();
                                    JSONArray jsonPoints = jsonPoint.getJSONArray("coordinates");
                                    int pointsLength = jsonPoints.length();
                                    for(int j=0;j<pointsLength;j++){
                                        FloatPoint point = new FloatPoint();
                                        JSONObject jPoint = jsonPoints.getJSONObject(j);
                                        if(jPoint.has("x")){
                                            // A value that is not a number makes Float.valueOf
                                            // throw NumberFormatException. That is not a
                                            // JSONException, so it leaves this method rather than
                                            // returning null.
                                            point.setX(Float.valueOf(jPoint.getString("x")));
                                        }

                                        if(jPoint.has("y")){
                                            point.setY(Float.valueOf(jPoint.getString("y")));
                                        }

                                        points.add(point);
                                    }

                                    pointList.setPoints(points);
                                }
                                puzzleItem.setPoints(pointList);
                            }
                        }
                        items.add(puzzleItem);
                    }
                    puzzleData.setItems(items);
                }
            }catch (JSONException e){
                return null;
            }
        }
        return puzzleData;
    }

    /**
     * Joins the lines without any separator, so an asset holding "a" and "b" on two lines yields
     * "ab". A missing asset or any other failure is logged and returns null, and the finally block
     * always passes the reader to StreamUtils.close.
     */
    public static String readAssetText(Context context,String fileName){
        String text = null;
        BufferedReader bufReader = null;
        try{
            StringBuilder buffer = new StringBuilder("");
            String line = "";
            // InputStreamReader uses the platform default charset, which is UTF-8 on Android.
            InputStreamReader inputReader = new InputStreamReader(context.getResources().getAssets().open(fileName));
            bufReader = new BufferedReader(inputReader);
            while((line = bufReader.readLine()) != null){
                buffer.append(line);
            }
            text = buffer.toString();
        }catch(IOException e){
            ThrowableExtension.printStackTrace(e);
        }catch (Exception e){
            ThrowableExtension.printStackTrace(e);
        }finally{
            StreamUtils.close(bufReader);
        }
        return text;
    }

    /**
     * Uses the application instance as the context. A missing or empty asset, or a top-level value
     * that is not an array, gives an empty list.
     */
    public static ArrayList<ResourceInfo> loadPuzzleItems(String fileName){
        ArrayList<ResourceInfo> resourceInfos = new ArrayList<ResourceInfo>();
        String jsonStr = readAssetText(CameraApplication.getInstance(),fileName+".json");
        JSONArray jsonArray;
        ResourceInfo res;
        // A missing or empty asset yields the empty list.
        if(TextUtils.isEmpty(jsonStr)){
            return resourceInfos;
        }
        try{
            jsonArray = new JSONArray(jsonStr);
            int length = jsonArray.length();
            for(int i=0;i<length;i++){
                res = new ResourceInfo();
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                if(jsonObject.has("id")){
                    res.setId(jsonObject.getInt("id"));
                }
                if(jsonObject.has("type")){
                    res.setType(jsonObject.getInt("type"));
                }
                if(jsonObject.has("preview")){
                    res.setPreview(jsonObject.getString("preview"));
                }
                if(jsonObject.has("style")){
                    res.setStyle(jsonObject.getString("style"));
                }
                resourceInfos.add(res);
            }
        }catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
            // Entries parsed before the error are kept: if the third element is not an object, the
            // first two are returned.
            return resourceInfos;
        }
        return resourceInfos;
    }

    /**
     * Maps the EXIF orientation tag to clockwise degrees. Only the three pure rotation values give
     * nonzero results. Flipped, transposed, normal and undefined orientations give 0, and so does
     * a file ExifInterface cannot open.
     */
    public static int readExifRotation(String imagePath){
        ExifInterface exifInterface = null;
        try {
            exifInterface = new ExifInterface(imagePath);
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        }
        if (exifInterface != null) {
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

            int degree = 0;

            // The three checks test distinct constants, so at most one matches.
            if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                degree = 180;
            }
            if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                degree = 270;
            }
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                degree = 90;
            }
            return degree;
        }
        return 0;
    }

    /**
     * Unlike loadPuzzleItems, a missing asset or bad JSON returns null. A valid object with no
     * "data" array gives an empty list.
     */
    public static ArrayList<StringPair> loadPuzzlePhotos(Context context,String jsonFileName){
        ArrayList<StringPair> photos = new ArrayList<StringPair>();
        String jsonStr = readAssetText(context,jsonFileName+".json");
        JSONObject jsonObject = null;
        if(!TextUtils.isEmpty(jsonStr)){
            try{
                jsonObject = new JSONObject(jsonStr);
                StringPair pair;
                if(jsonObject.has("data")){
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    int length = jsonArray.length();
                    for(int i=0;i<length;i++){
                        pair = new StringPair();
                        JSONObject obj = jsonArray.getJSONObject(i);
                        if(obj.has("photo")){
                            // "photo" goes into the second slot of the pair and "name" into the
                            // first.
                            pair.setSecond(obj.getString("photo"));
                        }
                        if(obj.has("name")){
                            pair.setFirst(obj.getString("name"));
                        }
                        photos.add(pair);
                    }
                }
            }catch(JSONException e){
                return null;
            }
        }else{
            return null;
        }
        return photos;
    }
}
