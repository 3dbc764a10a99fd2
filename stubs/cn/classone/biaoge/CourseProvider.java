/*
 * Stand-in for the timetable app's content provider (another program, package cn.classone.biaoge,
 * authority cn.classone.biaoge.provider), which schedule/CircleMenuManager reads. It keeps three
 * tables in memory: course (yp, name), course_all (xp = weekday with Monday 0, yp = slot, name) and
 * time (btime, stime, one row per slot in order). insert adds a row, query lists a table's rows.
 * The host (tests, AppStart) registers it with Robolectric.
 */
package cn.classone.biaoge;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CourseProvider extends ContentProvider {
	private static final Map<String, String[]> COLUMNS = new HashMap<String, String[]>();
	static {
		COLUMNS.put("course", new String[] { "yp", "name" });
		COLUMNS.put("course_all", new String[] { "xp", "yp", "name" });
		COLUMNS.put("time", new String[] { "btime", "stime" });
	}
	private final Map<String, List<ContentValues>> tables = new HashMap<String, List<ContentValues>>();

	@Override
	public boolean onCreate() {
		for (String table : COLUMNS.keySet()) {
			tables.put(table, new ArrayList<ContentValues>());
		}
		return true;
	}

	private List<ContentValues> table(Uri uri) {
		return tables.get(uri.getLastPathSegment());
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		List<ContentValues> rows = table(uri);
		if (rows == null) {
			return null;
		}
		String[] columns = COLUMNS.get(uri.getLastPathSegment());
		MatrixCursor cursor = new MatrixCursor(columns);
		for (ContentValues row : rows) {
			Object[] values = new Object[columns.length];
			for (int i = 0; i < columns.length; i++) {
				values[i] = row.get(columns[i]);
			}
			cursor.addRow(values);
		}
		return cursor;
	}

	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		List<ContentValues> rows = table(uri);
		if (rows == null) {
			return null;
		}
		rows.add(new ContentValues(values));
		return Uri.withAppendedPath(uri, String.valueOf(rows.size()));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
