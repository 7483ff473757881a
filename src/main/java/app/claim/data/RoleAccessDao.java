/*
 * Stores and reads role_access rows, each pairing a view name with an access status, through the
 * shared database helper. findRole looks up a row by the view's name, while updateRole matches on
 * _id, so an update needs a RoleAccess whose id is set.
 */
package app.claim.data;

import model.RoleAccess;
import model.RoleView;

import logging.ErrorLogger2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;

public class RoleAccessDao {
	private static HashMap cache = new HashMap(5);
	private ClaimDatabaseHelper databaseHelper;

	public RoleAccessDao(Context context) {
		this.databaseHelper = DatabaseProvider.getInstance(context);
	}

	/**
	 * An id of 0 leaves _id out of the values, so an insert does not set it and an update does not
	 * change it.
	 */
	private ContentValues toContentValues(RoleAccess roleAccess) {
		ContentValues contentValues = new ContentValues();
		if (roleAccess.getId() != 0) {
			contentValues.put("_id", roleAccess.getId());
		}
		contentValues.put("view_name", roleAccess.getViewName());
		contentValues.put("access_status", roleAccess.getAccessStatus());
		return contentValues;
	}

	/**
	 * Only the first row is mapped; an empty cursor gives null.
	 */
	private RoleAccess mapCursorToRole(Cursor cursor) {
		RoleAccess roleAccess = null;
		if (cursor.moveToFirst()) {
			roleAccess = new RoleAccess();
			roleAccess.setId(cursor.getInt(cursor.getColumnIndex("_id")));
			roleAccess.setAccessStatus(cursor.getInt(cursor.getColumnIndex("access_status")));
			roleAccess.setViewName(cursor.getString(cursor.getColumnIndex("view_name")));
		}
		return roleAccess;
	}

	public void clearCache() {
		cache.clear();
	}

	/**
	 * Returns true whatever db.insert reports.
	 */
	public boolean insertRole(RoleAccess role) {
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		db.insert("role_access", null, toContentValues(role));
		db.close();
		return true;
	}

	public RoleAccess findRole(RoleView role) {
		try {
			RoleAccess roleAccess = null;

			SQLiteDatabase db = databaseHelper.getReadableDatabase();
			// view_name is matched against role.name(). No matching row, or any error, gives null.
			String query = String.format("select %s, %s, %s from %s where %s = '%s'", "_id", "view_name",
					"access_status", "role_access", "view_name", role.name());
			Cursor cursor = db.rawQuery(query, null);
			roleAccess = mapCursorToRole(cursor);
			if (cursor != null) {
				cursor.close();
			}

			if (db.isOpen()) {
				db.close();
			}

			return roleAccess;
		} catch (Exception e) {
			e.printStackTrace();
			ErrorLogger2.getInstance().logException(e);
		}
		return null;
	}

	public boolean updateRole(RoleAccess role) {
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		db.update("role_access", toContentValues(role), "_id=?", new String[] { String.valueOf(role.getId()) });
		db.close();
		return true;
	}
}
