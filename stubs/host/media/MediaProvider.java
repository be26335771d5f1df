// Stand-in for the Android host's media provider (authority "media"): MediaStore.Images rows for
// the jpeg, png and gif files under external storage, read afresh on every query into an in-memory
// SQLite table that runs the caller's projection, selection and sort order (with any " limit a,b");
// delete removes the matching files.
package host.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.Locale;

public class MediaProvider extends ContentProvider {

	@Override
	public boolean onCreate() {
		return true;
	}

	/**
	 * The uri is ignored, so every query reads images, unlike Android's MediaProvider, which picks
	 * the table from the uri.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, mime_type TEXT, title TEXT,"
				+ " _display_name TEXT, date_added INTEGER, date_modified INTEGER, width INTEGER, height INTEGER, _size INTEGER)");
		addImages(db, Environment.getExternalStorageDirectory());
		String sql = "SELECT " + (projection == null ? "*" : TextUtils.join(",", projection)) + " FROM images"
				+ (selection == null ? "" : " WHERE " + selection) + (sortOrder == null ? "" : " ORDER BY " + sortOrder);
		try (Cursor rows = db.rawQuery(sql, selectionArgs)) {
			MatrixCursor result = new MatrixCursor(rows.getColumnNames());
			while (rows.moveToNext()) {
				Object[] row = new Object[rows.getColumnCount()];
				for (int i = 0; i < row.length; i++) {
					row[i] = rows.getType(i) == Cursor.FIELD_TYPE_INTEGER ? (Object) rows.getLong(i) : rows.getString(i);
				}
				result.addRow(row);
			}
			return result;
		} finally {
			db.close();
		}
	}

	private void addImages(SQLiteDatabase db, File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			String name = file.getName();
			int dot = name.lastIndexOf('.');
			String ext = dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
			String mime = ext.equals("jpg") || ext.equals("jpeg") ? "image/jpeg"
					: ext.equals("png") ? "image/png" : ext.equals("gif") ? "image/gif" : null;
			if (file.isDirectory()) {
				addImages(db, file);
			} else if (mime != null) {
				BitmapFactory.Options size = new BitmapFactory.Options();
				size.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(file.getPath(), size);
				ContentValues row = new ContentValues();
				row.put("_data", file.getAbsolutePath());
				row.put("mime_type", mime);
				row.put("title", name.substring(0, dot));
				row.put("_display_name", name);
				row.put("date_added", file.lastModified() / 1000);
				row.put("date_modified", file.lastModified() / 1000);
				row.put("width", size.outWidth);
				row.put("height", size.outHeight);
				row.put("_size", file.length());
				db.insert("images", null, row);
			}
		}
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int deleted = 0;
		try (Cursor rows = query(uri, new String[]{"_data"}, selection, selectionArgs, null)) {
			while (rows.moveToNext()) {
				if (new File(rows.getString(0)).delete()) {
					deleted++;
				}
			}
		}
		return deleted;
	}

	@Override
	public String getType(Uri uri) {
		// Always null, unlike the platform provider, which returns MIME types for its media uris.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Adds nothing and returns null; the platform provider inserts a row and returns its uri.
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Changes nothing and returns 0.
		return 0;
	}
}
