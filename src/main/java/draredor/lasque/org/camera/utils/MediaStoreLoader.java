/*
 * Queries the MediaStore for JPEG and PNG images and hands the results to a caller's callback.
 * Each public method builds an anonymous MultiThreadTask: doInBackground runs the query, and
 * onPostExecute casts the result and passes it to postResult, which calls the callback. loadAlbums
 * groups image paths by parent folder into AlbumBean records. loadAlbumPhotos and
 * loadAlbumPhotosFiltered list one folder's images, or all images for the "Recently" album, and
 * loadRecentPhotos lists images under the camera directory. All list queries sort newest-modified
 * first, and loadAlbums also reads its rows in pages.
 */
package draredor.lasque.org.camera.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import draredor.lasque.org.camera.entity.AlbumBean;
import draredor.lasque.org.camera.entity.SelectPhotoEntity;
import draredor.lasque.org.camera.interfaces.OnPhotosLoadedListener;

/**
 * Image Loader of MediaStore
 */
public class MediaStoreLoader {

    /**
     * Sort clause shared by the list queries. loadAlbums appends its LIMIT text to this string, so
     * it must remain a plain sort expression.
     */
    private static final String ORDER_BY_DATE = MediaStore.Images.ImageColumns.DATE_MODIFIED
            + " desc";



    /**
     * 异步加载所有图片相册
     */
    public static void loadAlbums(final Context context, final AlbumBean.AlbumsLoadCallback albumsCallback) {
        // The empty Void array given to runTasks is the params array that doInBackground receives.
        new MultiThreadTask() {
            // Calls the callback only for a non-null list. A null result, from a missing cursor or
            // zero images, means the caller is never notified.
            protected void postResult(ArrayList<AlbumBean> albumBeans) {
                super.onPostExecute(albumBeans);
                if (albumBeans != null) {
                    albumsCallback.onAlbumsLoaded(albumBeans);
                }
            }

            protected ArrayList<AlbumBean> queryAlbums(Void... params) {
                ArrayList<AlbumBean> folders = new ArrayList<>();

                Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                // A null context yields an empty list, which, unlike the null returns below, still
                // reaches the callback.
                if (context == null) {
                    return folders;
                }
                ContentResolver mContentResolver = context.getContentResolver();

                String selection = MediaStore.Images.Media.MIME_TYPE + "=? or "
                        + MediaStore.Images.Media.MIME_TYPE + "=?";
                // The COUNT(*) projection gives a one-row cursor whose first column is the number
                // of matching JPEG and PNG images; that total bounds the paging loop.
                Cursor query = mContentResolver.query(images, new String[]{"COUNT(*) "}, selection, new String[]{"image/jpeg", "image/png"}, null);
                if (query == null) {
                    return null;
                }
                query.moveToFirst();
                int allPicCount = query.getInt(0);
                Log.i("Jordan", "该手机的照片总量是::" + allPicCount);
                query.close();
                // No images returns null, so the callback does not fire.
                if (allPicCount == 0) {
                    return null;
                }
                HashMap<String, AlbumBean> folderNames = new HashMap<>();
                int readCount = 0;
                // readCount is both the next page offset and the progress. Example: 1200 images
                // gives pages at offsets 0, 500 and 1000 returning 500, 500 and 200 rows;
                // readCount reaches 1200 and the loop ends.
                while (readCount < allPicCount) {

                    // Appended after the sort order, giving "offset,500" paging.
                    String limit = " limit " + readCount + ",500";
                    query = mContentResolver.query(images, new String[]{MediaStore.Images.Media.DATA},
                            selection, new String[]{"image/jpeg", "image/png"}, ORDER_BY_DATE + limit);//全部图片,按照日期逆序排序
                    if (query == null) {
                        return null;
                    }
                    int currentLoadCount = query.getCount();
                    // Adds the rows actually returned, not 500, so a short last page still
                    // finishes the loop.
                    readCount += currentLoadCount;
                    //循环读取500张图片
                    if (currentLoadCount == 0) {
                        query.close();
                        break;
                    }
                    for (int i = 0; i < currentLoadCount; i++) {
                        query.moveToPosition(i);
                        String path = query.getString(query
                                .getColumnIndex(MediaStore.Images.Media.DATA));
                        File picFile = new File(path);

                        // Rows whose file no longer exists go to MediaScanner.scanFiles and are
                        // skipped, so they add nothing to any album.
                        if (!picFile.exists()) {
                            MediaScanner.scanFiles(context, picFile);
                            continue;
                        }

                        new SelectPhotoEntity().path = path;

                        File parentFile = new File(path).getParentFile();
                        String parent = parentFile.getAbsolutePath();

                        // Because rows come newest first, the first image seen in a folder creates
                        // its album with count 1 and becomes its topImagePath. Later images only
                        // increment imageCount. Example: three images in one folder give
                        // imageCount 3, with the newest as the top image.
                        if (folderNames.containsKey(parent)) {
                            folderNames.get(parent).imageCount++;
                        } else {
                            File folder = new File(parent);
                            // A parent folder that does not exist is not stored, so each later
                            // image from it repeats this check and is dropped too.
                            if (folder.exists()) {
                                AlbumBean album = new AlbumBean();
                                album.folder = folder;
                                album.folderName = folder.getName();
                                album.imageCount = 1;
                                album.topImagePath = path;

                                folderNames.put(parent, album);
                            }
                        }

                    }
                    // Each page's cursor is closed before the next page is queried.
                    query.close();
                }


                // The albums are copied out in HashMap iteration order, so the list is not sorted
                // by name or date.
                for (String parent : folderNames.keySet()) {
                    folders.add(folderNames.get(parent));
                }
                Log.i("Jordan", "所有图片扫描完毕,相册列表是" + folders);
                return folders;
            }

            @Override
            protected Object doInBackground(Object[] params) {
                return queryAlbums((Void[]) params);
            }

            @Override
            protected void onPostExecute(Object result) {
                // Routes the background result, null included, into postResult.
                postResult((ArrayList<AlbumBean>) result);
            }
        }.runTasks(new Void[0]);
    }

    /**
     * 相册之下的所有图片
     */
    public static void loadAlbumPhotos(final Context context, final AlbumBean folder, final AlbumBean.PhotoSelectCallback photoSelectCallback) {
        new MultiThreadTask() {
            // The callback fires only for a non-null list.
            protected void postResult(ArrayList<SelectPhotoEntity> selectPhotoEntities) {
                super.onPostExecute(selectPhotoEntities);
                if (selectPhotoEntities != null) {
                    photoSelectCallback.onPhotoSelected(selectPhotoEntities);
                }
            }

            protected ArrayList<SelectPhotoEntity> queryPhotos(Void... params) {
                ArrayList<SelectPhotoEntity> imageList = new ArrayList<>();

                Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                // A null context or folder returns an empty list, which does reach the callback.
                if (context == null || folder == null) {
                    return imageList;
                }
                ContentResolver mContentResolver = context.getContentResolver();
                Cursor query;
                // The album named "Recently" lists every JPEG and PNG image instead of one folder.
                // A null projection returns all columns, which the column reads below need.
                if ("Recently".equals(folder.folderName)) {
                    String selection = MediaStore.Images.Media.MIME_TYPE + "=? or "
                            + MediaStore.Images.Media.MIME_TYPE + "=?";
                    query = mContentResolver.query(images, null, selection, new String[]{"image/jpeg", "image/png"}, ORDER_BY_DATE);
                } else {
                    // The parentheses make AND apply to both MIME types. Without them, SQL
                    // precedence would attach the path test to the PNG branch only. LIKE with the
                    // folder path plus "%" matches every path that starts with it, so images in
                    // subfolders are included.
                    String selection = "(" + MediaStore.Images.Media.MIME_TYPE + "=? or "
                            + MediaStore.Images.Media.MIME_TYPE + "=?) AND "
                            + MediaStore.Images.Media.DATA + " LIKE ?";

                    //全部图片,按照日期进行排序
                    query = mContentResolver.query(images, null, selection,
                            new String[]{"image/jpeg", "image/png", folder.folder.getAbsolutePath() + "%"}, ORDER_BY_DATE);

                }

                // A null cursor returns null, so no callback.
                if (query == null) {
                    return null;
                }
                int allPicCount = query.getCount();
                // Like the album scan, no matches returns null and the callback does not fire.
                if (allPicCount == 0) {
                    query.close();
                    return null;
                }


                String date = "";
                for (int i = 0; i < allPicCount; i++) {
                    query.moveToPosition(i);
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    // DATE_MODIFIED is stored in seconds; multiplying by 1000 gives the
                    // milliseconds Date expects. Example: 1500 becomes 1,500,000. The date is
                    // formatted with the default time zone.
                    String dateText = dateFormat.format(new Date(query.getLong(query.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_MODIFIED)) * 1000));
                    if (TextUtils.isEmpty(dateText)) {
                        continue;
                    }
                    if (!date.equals(dateText)) {
                        date = dateText;
                    }
                    // getColumnIndexOrThrow throws if a column is absent, which is why the query
                    // asks for every column. WIDTH and HEIGHT are read as strings, and both
                    // timestamps are converted to milliseconds as above.
                    SelectPhotoEntity entity = new SelectPhotoEntity();
                    entity.id = query.getInt(query.getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID));
                    entity.title = query.getString(query.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.TITLE));
                    entity.dateAdded = query.getLong(query.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_ADDED)) * 1000;
                    entity.displayName = query.getString(query.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DISPLAY_NAME));
                    entity.mimeType = query.getString(query.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.MIME_TYPE));
                    entity.path = query.getString(query.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));
                    entity.width = query.getString(query.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.WIDTH));
                    entity.height = query.getString(query.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.HEIGHT));
                    entity.size = query.getLong(query.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.SIZE));
                    entity.dateModified = query.getLong(query.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_MODIFIED)) * 1000;
                    imageList.add(entity);
                }
                // Closed only after all rows are copied; the returned list holds plain values, not
                // cursor references.
                query.close();
                return imageList;
            }

            @Override
            protected Object doInBackground(Object[] params) {
                return queryPhotos((Void[]) params);
            }

            @Override
            protected void onPostExecute(Object result) {
                postResult((ArrayList<SelectPhotoEntity>) result);
            }
        }.runTasks(new Void[0]);
    }

    /**
     * Runs the same query and keeps rows on the same conditions as loadAlbumPhotos, but delivers
     * the list through PhotosLoadCallback.onPhotosLoaded.
     */
    public static void loadAlbumPhotosFiltered(final Context context, final AlbumBean folder, final AlbumBean.PhotosLoadCallback photosLoadCallback) {
        new MultiThreadTask() {
            protected void postResult(ArrayList<SelectPhotoEntity> images) {
                super.onPostExecute(images);
                // Null results, from a missing cursor or no matches, skip the callback. An empty
                // list from a null context or folder still reaches it.
                if (images != null) {
                    photosLoadCallback.onPhotosLoaded(images);
                }
            }

            protected ArrayList<SelectPhotoEntity> queryPhotos(Void... params) {
                ArrayList<SelectPhotoEntity> imageList = new ArrayList<>();

                Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                if (context == null || folder == null) {
                    return imageList;
                }
                ContentResolver mContentResolver = context.getContentResolver();
                Cursor query;
                // "Recently" selects all JPEG and PNG images; any other album is narrowed by its
                // folder path prefix.
                if ("Recently".equals(folder.folderName)) {
                    String selection = MediaStore.Images.Media.MIME_TYPE + "=? or "
                            + MediaStore.Images.Media.MIME_TYPE + "=?";
                    query = mContentResolver.query(images, null, selection, new String[]{"image/jpeg", "image/png"}, ORDER_BY_DATE);
                } else {
                    // The parentheses keep the path test applied to both MIME types; the LIKE
                    // prefix also takes in subfolders.
                    String selection = "(" + MediaStore.Images.Media.MIME_TYPE + "=? or "
                            + MediaStore.Images.Media.MIME_TYPE + "=?) AND "
                            + MediaStore.Images.Media.DATA + " LIKE ?";

                    //全部图片,按照日期进行排序
                    query = mContentResolver.query(images, null, selection,
                            new String[]{"image/jpeg", "image/png", folder.folder.getAbsolutePath() + "%"}, ORDER_BY_DATE);

                }

                if (query == null) {
                    return null;
                }
                int allPicCount = query.getCount();
                // No matching rows returns null, so the callback does not fire.
                if (allPicCount == 0) {
                    query.close();
                    return null;
                }


                for (int i = 0; i < allPicCount; i++) {
                    query.moveToPosition(i);
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    // Seconds are turned into milliseconds before formatting, as in
                    // loadAlbumPhotos.
                    String dateText = dateFormat.format(new Date(query.getLong(query.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_MODIFIED)) * 1000));
                    if (TextUtils.isEmpty(dateText)) {
                        continue;
                    }
                    // Every column is copied into the entity, with both timestamps stored in
                    // milliseconds.
                    SelectPhotoEntity entity = new SelectPhotoEntity();
                    entity.id = query.getInt(query.getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID));
                    entity.title = query.getString(query.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.TITLE));
                    entity.dateAdded = query.getLong(query.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_ADDED)) * 1000;
                    entity.displayName = query.getString(query.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DISPLAY_NAME));
                    entity.mimeType = query.getString(query.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.MIME_TYPE));
                    entity.path = query.getString(query.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));
                    entity.width = query.getString(query.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.WIDTH));
                    entity.height = query.getString(query.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.HEIGHT));
                    entity.size = query.getLong(query.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.SIZE));
                    entity.dateModified = query.getLong(query.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_MODIFIED)) * 1000;
                    imageList.add(entity);

                }
                // The cursor is closed after the loop, before the list is returned.
                query.close();
                return imageList;
            }

            @Override
            protected Object doInBackground(Object[] params) {
                return queryPhotos((Void[]) params);
            }

            @Override
            protected void onPostExecute(Object result) {
                postResult((ArrayList<SelectPhotoEntity>) result);
            }
        }.runTasks(new Void[0]);
    }

    /**
     * 加载 CameraFiles.ensureCameraDir() 目录下的图片
     */

    public static void loadRecentPhotos(final Context context, final OnPhotosLoadedListener listener) {
        new MultiThreadTask() {
            // Unlike the other loaders, this tolerates a null listener, and it notifies only for a
            // non-null list.
            protected void postResult(ArrayList<SelectPhotoEntity> images) {
                super.onPostExecute(images);
                if (images != null) {
                    if (listener != null)
                        listener.onPhotosLoaded(images);
                }
            }

            // There is no null check on context here, so context must be non-null or
            // getContentResolver fails.
            protected ArrayList<SelectPhotoEntity> queryPhotos(Void... params) {
                ArrayList<SelectPhotoEntity> imageList = new ArrayList<>();
                Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

                ContentResolver mContentResolver = context.getContentResolver();
                // The camera directory prefix is written into the SQL text instead of being bound,
                // so the argument array holds only the two MIME types. The parentheses keep the
                // path test applied to both.
                String selection = "(" + MediaStore.Images.Media.MIME_TYPE + "=? or "
                        + MediaStore.Images.Media.MIME_TYPE + "=?) AND "
                        + MediaStore.Images.Media.DATA + " LIKE '" + CameraFiles.ensureCameraDir() + "%'";

                //全部图片,按照日期进行排序
                Cursor query = mContentResolver.query(images, null, selection, new String[]{"image/jpeg", "image/png"}, ORDER_BY_DATE);
                // A null cursor or zero rows returns an empty list, not null. The listener is
                // therefore still called with no photos, unlike the album loaders.
                if (query == null) {
                    return imageList;
                }
                int allPicCount = query.getCount();
                if (allPicCount == 0) {
                    query.close();
                    return imageList;
                }
                imageList = new ArrayList<>();

                for (int i = 0; i < allPicCount; i++) {
                    query.moveToPosition(i);
                    String path = query.getString(query.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));
                    File file = new File(path);
                    // Rows whose file is gone go to MediaScanner.scanFiles and are left out of the
                    // result.
                    if (!file.exists()) {
                        MediaScanner.scanFiles(context, file);
                        continue;
                    }
                    // Path is taken from the row read above; the remaining columns are copied as
                    // in the album loaders, with timestamps in milliseconds.
                    SelectPhotoEntity entity = new SelectPhotoEntity();
                    entity.path = path;
                    entity.id = query.getInt(query.getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID));
                    entity.title = query.getString(query.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.TITLE));
                    entity.dateAdded = query.getLong(query.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_ADDED)) * 1000;
                    entity.displayName = query.getString(query.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DISPLAY_NAME));
                    entity.mimeType = query.getString(query.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.MIME_TYPE));
                    entity.width = query.getString(query.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.WIDTH));
                    entity.height = query.getString(query.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.HEIGHT));
                    entity.size = query.getLong(query.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.SIZE));
                    entity.dateModified = query.getLong(query.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_MODIFIED)) * 1000;
                    imageList.add(entity);
                }
                // The cursor is closed only on the normal path, after every row is read.
                query.close();
                return imageList;
            }

            @Override
            protected Object doInBackground(Object[] params) {
                return queryPhotos((Void[]) params);
            }

            @Override
            protected void onPostExecute(Object result) {
                postResult((ArrayList<SelectPhotoEntity>) result);
            }
        }.runTasks(new Void[0]);
    }
}
