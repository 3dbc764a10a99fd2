/*
 * Uses the personal provider through its public content URI, as another program would. A second
 * insert with the same values plus a real name still leaves one row. UserInfoFromDb and UserInfoDb
 * both read that row, and the PNG icon comes back as a 4-pixel-wide Bitmap. An update by id
 * changes the token, and a delete with no selection leaves getUserInfo returning null.
 */
package com.dream.personalinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;

import com.dream.getdbinfo.UserInfoFromDb;
import com.dream.provider.UserInfoDb;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserProviderTest {
	private static final Uri URI = Uri.parse("content://com.dream.personal.personalProvider/PersonalProvider");

	@Test
	public void anotherProgramReadsAndWritesTheUserRow() {
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		ContentResolver resolver = activity.getContentResolver();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		ContentValues v = new ContentValues();
		v.put(UserInfoFromDb.T_UID, 10001);
		v.put(UserInfoFromDb.T_USERNAME, "13800000000");
		v.put(UserInfoFromDb.T_TOKEN, "t1");
		v.put(UserInfoFromDb.T_BLOB, png.toByteArray());
		// The first row gets id 1, which the id=? update below relies on.
		assertEquals(1, Long.parseLong(resolver.insert(URI, v).getLastPathSegment()));
		v.put(UserInfoFromDb.T_REALNAME, "小明");
		resolver.insert(URI, v);
		try (Cursor c = resolver.query(URI, null, null, null, null)) {
			// Only one row after two inserts shows that the second insert replaced the row rather
			// than adding one.
			assertEquals(1, c.getCount());
		}
		UserInfoFromDb db = new UserInfoFromDb(activity);
		assertEquals("小明", db.getUserInfo().realName);
		assertEquals("t1", db.getToken(false, false));
		assertEquals(4, db.getUserIcon().getWidth());
		List<Map<String, Object>> rows = new UserInfoDb(activity).getData();
		assertEquals(1, rows.size());
		assertEquals("小明", rows.get(0).get(UserInfoFromDb.T_REALNAME));
		assertEquals(4, ((Bitmap) rows.get(0).get(UserInfoFromDb.T_BLOB)).getWidth());

		ContentValues token = new ContentValues();
		token.put(UserInfoFromDb.T_TOKEN, "t2");
		// Selects by id 1 from the first insert; exactly one row changes.
		assertEquals(1, resolver.update(URI, token, "id=?", new String[] { "1" }));
		assertEquals("t2", db.getToken(false, false));
		// A null selection deletes every row, and there is one.
		assertEquals(1, resolver.delete(URI, null, null));
		assertNull(db.getUserInfo());
	}
}
