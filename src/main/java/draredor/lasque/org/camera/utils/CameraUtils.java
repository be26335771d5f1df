/*
 * Static helpers for a camera app: converting dp to pixels, stamping a watermark on a bitmap,
 * decoding an image at reduced size, saving a bitmap as JPEG, starting share intents, and parsing
 * JSON asset files into entity lists. Every asset loader reads its file through readAssetText,
 * then walks either a top-level "data" array or, for puzzle templates, the root object and its
 * "shapes" array. The class keeps no state of its own; addWatermark reaches the app's resources
 * through CameraApplication.getInstance(). Loaders differ on failure: some return an empty or
 * partial list, others return null.
 */
package draredor.lasque.org.camera.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import draredor.lasque.org.camera.CameraApplication;
import draredor.lasque.org.camera.R;
import draredor.lasque.org.camera.entity.FolderInfo;
import draredor.lasque.org.camera.entity.PhotoItem;
import draredor.lasque.org.camera.views.puzzle.entity.FloatPoint;
import draredor.lasque.org.camera.views.puzzle.entity.PointList;
import draredor.lasque.org.camera.views.puzzle.entity.PuzzleData;
import draredor.lasque.org.camera.views.puzzle.entity.PuzzleItem;
import draredor.lasque.org.camera.views.puzzle.entity.RgbColor;
import draredor.lasque.org.camera.views.puzzle.entity.StringPair;

public class CameraUtils {

    /**
     * Multiplies by the screen density and rounds half up by adding 0.5 before the int cast, e.g.
     * 15dp at density 1.5 gives 22.5 + 0.5 = 23 px, and at density 2.0 gives 30.5, truncated to
     * 30.
     */
    public static int dipToPx(Context context, int dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5F);
    }

    /**
     * Draws the source bitmap into a new bitmap of the same size and config, then overlays the
     * watermark drawable 15dp from the left edge and 10dp above the bottom edge. For example, a
     * 1000 px high image, a 60 px high watermark and density 2 put the watermark at x 30, y 1000 -
     * 60 - 20 = 920. Any exception returns the untouched input instead of a watermarked copy.
     */
    public static Bitmap addWatermark(Bitmap bitmap) {
        try {
            Bitmap resultBitmap = Bitmap.createBitmap(bitmap.getWidth(),
                    bitmap.getHeight(), bitmap.getConfig());
            Bitmap waterBitmap = BitmapFactory.decodeResource(
                    CameraApplication.getInstance().getResources(), R.drawable.watermark);
            Canvas canvas = new Canvas(resultBitmap);
            // The source must be drawn first so the watermark ends up on top of it.
            canvas.drawBitmap(bitmap, new Matrix(), null);
            canvas.drawBitmap(waterBitmap,
                    dipToPx(CameraApplication.getInstance(), 15),
                    bitmap.getHeight() - waterBitmap.getHeight()
                            - dipToPx(CameraApplication.getInstance(), 10), null);
            return resultBitmap;
        } catch (Exception ignored) {
        }
        return bitmap;
    }

    /**
     * Decodes twice: a bounds-only pass to learn the image size, then a real decode with a
     * whole-number sample size.
     */
    public static Bitmap decodeSampledBitmap(String pathName, float dstWidth, float dstHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this call only fills outWidth and outHeight and returns no
        // pixels.
        BitmapFactory.decodeFile(pathName, options);

        // Must be cleared before the second decode, or it would again return no bitmap.
        options.inJustDecodeBounds = false;
        int inSampleSize = 1;
        // Only the longer side is compared with its target; a square image is compared by its
        // width. E.g. a 4000x3000 image with dstWidth 1000 gives inSampleSize 4.
        if (options.outWidth >= options.outHeight && options.outWidth > dstWidth)
            inSampleSize = (int) (options.outWidth / dstWidth);
        else if (options.outWidth < options.outHeight && options.outHeight > dstHeight)
            inSampleSize = (int) (options.outHeight / dstHeight);
        // Keeps the sample size at least 1, since a zero or negative target size would otherwise
        // give a ratio below 1.
        if (inSampleSize <= 0)
            inSampleSize = 1;
        options.inSampleSize = inSampleSize;

        return BitmapFactory.decodeFile(pathName, options);
    }

    /**
     * Returns the whole asset as one string, or null if it cannot be opened or read. Lines are
     * appended without their line breaks, which JSON parsing tolerates, but any text that depends
     * on line breaks loses them.
     */
    public static String readAssetText(Context context, String path) {
        String text = null;
        BufferedReader bufferedReader = null;
        try {
            StringBuilder stringBuilder = new StringBuilder("");
            InputStreamReader inputStreamReader = new InputStreamReader(
                    context.getResources().getAssets()
                            .open(path));
            bufferedReader = new BufferedReader(inputStreamReader);

            String lineTxt;
            while ((lineTxt = bufferedReader.readLine()) != null) {
                stringBuilder.append(lineTxt);
            }
            text = stringBuilder.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on success and failure alike so the asset stream is released in both cases.
            StreamUtils.close(bufferedReader);
        }

        return text;
    }

    /**
     * With isRandom set, path is a directory and the file gets a name from the current time to the
     * second, e.g. 20240101120000.jpg; otherwise path is the full file path. Missing parent
     * directories are created in both cases. JPEG quality is 100. The file is passed to the media
     * scanner, and its path is returned.
     */
    public static String saveBitmap(Context context, String path, boolean isRandom, Bitmap bitmap)
            throws FileNotFoundException {
        File file;
        if (isRandom) {
            File outputDir = new File(path);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            String filename = simpleDateFormat.format(new Date()) + ".jpg";
            if (!outputDir.exists()) {
                outputDir.mkdirs();
            }

            file = new File(outputDir, filename);
        } else {
            file = new File(path);
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
        }

        FileOutputStream outputStream = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        StreamUtils.close(outputStream);
        // Runs only after the stream is closed, so the scanner sees the finished file.
        MediaScanner.scanFiles(context, file);
        return file.getPath();
    }

    /**
     * Builds PhotoItem entries from the "data" array in function.json. Keys absent from an entry
     * leave that field at its default. A missing asset gives an empty list. A parse error
     * mid-array is swallowed, so the entries read before it are still returned.
     */
    public static ArrayList<PhotoItem> loadFunctions(Context context) {
        ArrayList<PhotoItem> functionItems = new ArrayList<PhotoItem>();
        String jsonData;
        jsonData = readAssetText(context, "function.json");

        if (!TextUtils.isEmpty(jsonData)) {
            JSONObject jsonObj;
            try {
                jsonObj = new JSONObject(jsonData);
                if (jsonObj.has("data")) {
                    JSONArray jsonArray = jsonObj.getJSONArray("data");

                    int count = jsonArray.length();
                    for (int i = 0; i < count; i++) {
                        PhotoItem item = new PhotoItem();
                        JSONObject jsonItem = jsonArray.getJSONObject(i);
                        if (jsonItem.has("type"))
                            item.setType(jsonItem.getInt("type"));
                        if (jsonItem.has("function"))
                            item.setFunction(jsonItem.getInt("function"));
                        if (jsonItem.has("logo"))
                            item.setLogo(jsonItem.getString("logo"));
                        if (jsonItem.has("color"))
                            item.setColor(jsonItem.getString("color"));
                        if (jsonItem.has("description"))
                            item.setDescription(jsonItem.getString("description"));

                        functionItems.add(item);
                    }
                }
            } catch (Exception ignored) {
            }
        }

        return functionItems;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK allows starting the chooser from a non-activity context such as the
     * application. Failures such as no app handling the intent are only printed.
     */
    public static void shareGif(Context context, File file) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            intent.setType("image/gif");
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps each "data" entry's "type" string to the folder's cover path and its "res" string to
     * its name. The outer Throwable catch also covers a null asset text, so a caller always gets a
     * list, possibly partial or empty.
     */
    public static ArrayList<FolderInfo> loadResourceItems(Context context, String fileName) {
        ArrayList<FolderInfo> items = new ArrayList<FolderInfo>();
        String jsonData = readAssetText(context, fileName);
        try {
            try {
                JSONObject jsonObj = new JSONObject(jsonData);
                if (jsonObj.has("data")) {
                    JSONArray jsonArray = jsonObj.getJSONArray("data");
                    int count = jsonArray.length();
                    for (int i = 0; i < count; i++) {
                        JSONObject jsonItem = jsonArray.getJSONObject(i);
                        FolderInfo folderInfo = new FolderInfo();

                        if (jsonItem.has("type"))
                            folderInfo.setCoverPath(jsonItem.getString("type"));

                        if (jsonItem.has("res"))
                            folderInfo.setName(jsonItem.getString("res"));

                        items.add(folderInfo);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (Throwable ignored) {
        }

        return items;
    }

    /**
     * Shares a single image file with a generic image type. Failures are only printed.
     */
    public static void shareImage(Context context, String path) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            intent.setType("image/*");
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends plain text through a share intent. Failures are only printed.
     */
    public static void shareText(Context context, String text) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(Intent.EXTRA_TEXT, text);
            intent.setType("text/plain");
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Collects the "content" string of each "data" entry. Entries without that key are skipped, so
     * the list can be shorter than the array. On a JSON error, entries read so far are kept.
     */
    public static ArrayList<String> loadContentList(Context context, String fileName) {
        ArrayList<String> items = new ArrayList<String>();
        String jsonData = readAssetText(context, fileName);
        try {
            JSONObject jsonObj = new JSONObject(jsonData);
            if (jsonObj.has("data")) {
                JSONArray jsonArray = jsonObj.getJSONArray("data");
                int count = jsonArray.length();
                for (int i = 0; i < count; i++) {
                    JSONObject jsonItem = jsonArray.getJSONObject(i);
                    if (jsonItem.has("content")) {
                        items.add(jsonItem.getString("content"));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return items;
    }

    /**
     * Returns null when the template asset is empty or any JSONException occurs; no partly built
     * template is returned in either case. Keys absent from the root or a shape leave the matching
     * field at its default.
     */
    public static PuzzleData loadPuzzleTemplate(Context context, String name) {
        String jsonData = readAssetText(context, "puzzles/" + name + ".json");

        boolean isEmpty = TextUtils.isEmpty(jsonData);
        PuzzleData result = null;

        try {
            if (!isEmpty) {
                JSONObject jsonObj = new JSONObject(jsonData);
                result = new PuzzleData();
                if (jsonObj.has("name"))
                    result.setTitle(jsonObj.getString("name"));

                if (jsonObj.has("width"))
                    result.setWidth(jsonObj.getInt("width"));

                if (jsonObj.has("height"))
                    result.setHeight(jsonObj.getInt("height"));

                if (jsonObj.has("background"))
                    result.setBackgroundPath(jsonObj.getString("background"));

                // A missing "type" key is stored as type 0.
                if (jsonObj.has("type"))
                    result.setType(jsonObj.getInt("type"));
                else
                    result.setType(0);

                // All root fields are read before this loop because jsonObj is reused inside it to
                // point at each circle object.
                if (jsonObj.has("shapes")) {
                    ArrayList<PuzzleItem> puzzleItems = new ArrayList<PuzzleItem>();
                    JSONArray jsonArray = jsonObj.getJSONArray("shapes");
                    int count = jsonArray.length();
                    for (int i = 0; i < count; i++) {
                        PuzzleItem item = new PuzzleItem();

                        // Fetched fresh on each pass because jsonItem is reused for the nested
                        // irregular and coordinate objects below.
                        JSONObject jsonItem = jsonArray.getJSONObject(i);
                        if (jsonItem.has("shapetype"))
                            item.setShapeType(jsonItem.getInt("shapetype"));

                        // shape type 0 is a circle, 1 an irregular polygon
                        if (item.getShapeType() == 0) {
                            // Refetches the same entry read above; jsonItem has not changed yet at
                            // this point.
                            jsonItem = jsonArray.getJSONObject(i);
                            if (jsonItem.has("circle")) {
                                // From here on, jsonObj no longer refers to the root object.
                                jsonObj = jsonItem.getJSONObject("circle");
                                RgbColor circle = new RgbColor();
                                if (jsonObj.has("radius"))
                                    circle.setRadius(jsonObj.getInt("radius"));

                                if (jsonObj.has("centerX"))
                                    circle.setCenterX(jsonObj.getInt("centerX"));

                                if (jsonObj.has("centerY"))
                                    circle.setCenterY(jsonObj.getInt("centerY"));

                                item.setCircle(circle);
                            }
                        } else if (item.getShapeType() == 1) {
                            jsonItem = jsonArray.getJSONObject(i);
                            if (jsonItem.has("irregular")) {
                                PointList points = new PointList();
                                // jsonItem now holds the irregular object, and then each
                                // coordinate in turn, so it cannot be used for the shape entry
                                // after this.
                                jsonItem = jsonItem.getJSONObject("irregular");
                                if (jsonItem.has("coordinates")) {
                                    ArrayList<FloatPoint> pointItems = new ArrayList<FloatPoint>();
                                    JSONArray coordinateArray = jsonItem.getJSONArray("coordinates");

                                    int pointCount = coordinateArray.length();
                                    for (int j = 0; j < pointCount; j++) {
                                        FloatPoint point = new FloatPoint();

                                        jsonItem = coordinateArray.getJSONObject(j);
                                        if (jsonItem.has("x"))
                                            point.setX(Float.valueOf(jsonItem.getString("x")).floatValue());

                                        if (jsonItem.has("y"))
                                            point.setY(Float.valueOf(jsonItem.getString("y")).floatValue());

                                        pointItems.add(point);
                                    }

                                    points.setPoints(pointItems);
                                }

                                item.setPoints(points);
                            }
                        }

                        // Shapes whose type is neither 0 nor 1 are still added, just without
                        // circle or point data.
                        puzzleItems.add(item);
                    }

                    result.setItems(puzzleItems);
                }
            }
        } catch (JSONException e) {
            result = null;
        }

        return result;
    }

    /**
     * Pairs each "data" entry's "name" (first) with its "photo" (second). Unlike loadFunctions, a
     * missing or empty asset or a JSON error returns null rather than a list, so callers must
     * check for null.
     */
    public static ArrayList<StringPair> loadPuzzleModels(Context context, String name) {
        ArrayList<StringPair> pairItems = new ArrayList<StringPair>();
        String jsonData = readAssetText(context, "puzzles/model/" + name + ".json");

        if (!TextUtils.isEmpty(jsonData)) {
            JSONObject jsonObj;
            try {
                jsonObj = new JSONObject(jsonData);
                if (jsonObj.has("data")) {
                    JSONArray jsonArray = jsonObj.getJSONArray("data");
                    int count = jsonArray.length();
                    for (int i = 0; i < count; i++) {
                        StringPair pair = new StringPair();
                        JSONObject jsonItem = jsonArray.getJSONObject(i);
                        if (jsonItem.has("photo"))
                            pair.setSecond(jsonItem.getString("photo"));
                        if (jsonItem.has("name"))
                            pair.setFirst(jsonItem.getString("name"));

                        pairItems.add(pair);
                    }
                }
            } catch (JSONException e) {
                pairItems = null;
            }
        } else {
            pairItems = null;
        }

        return pairItems;
    }
}
