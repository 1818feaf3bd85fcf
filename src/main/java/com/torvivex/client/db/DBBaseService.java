package com.torvivex.client.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the shared database handle and maps beans to rows by reflection: a bean field and a table
 * column with the same name are one value (CacheBean: cid, jsonData, cacheTime, type).
 */
public class DBBaseService {

	/**
	 * Static and shared by all callers. init must run before insert, or mDb is null and insert
	 * throws.
	 */
	protected static SQLiteDatabase mDb;

	public static void init(SQLiteDatabase db) {
		mDb = db;
	}

	/**
	 * Fills the bean from the cursor's first row; returns null when there is no row.
	 */
	public static Object queryObject(Cursor cursor, Object bean) {
		if (cursor == null || !cursor.moveToFirst()) {
			return null;
		}
		for (Field field : beanFields(bean)) {
			// getColumnIndex gives -1 for a column the query did not select. Such fields keep the
			// value they already had.
			int index = cursor.getColumnIndex(field.getName());
			// NULL columns are skipped too, so the bean keeps its current value rather than being
			// set to null.
			if (index < 0 || cursor.isNull(index)) {
				continue;
			}
			Class<?> type = field.getType();
			try {
				// Bean fields are Strings, except perhaps the int key "num".
				if (type == int.class || type == Integer.class) {
					field.set(bean, cursor.getInt(index));
				} else {
					field.set(bean, cursor.getString(index));
				}
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		return bean;
	}

	/**
	 * Inserts the bean as a new row; returns the row id, or -1 on failure.
	 */
	public static long insert(String table, Object bean) {
		return mDb.insert(table, null, getContentValues(bean));
	}

	/**
	 * The bean's non-null fields as column values; "num" is the table's own key and is left out.
	 */
	public static ContentValues getContentValues(Object bean) {
		ContentValues cv = new ContentValues();
		for (Field field : beanFields(bean)) {
			Object value;
			try {
				value = field.get(bean);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
			if (value != null && !"num".equals(field.getName())) {
				// Every value is passed as text via toString. For example, an Integer 5 is stored
				// from "5".
				cv.put(field.getName(), value.toString());
			}
		}
		return cv;
	}

	/**
	 * The bean's instance fields, made accessible.
	 */
	private static List<Field> beanFields(Object bean) {
		List<Field> fields = new ArrayList<Field>();
		// Only declared fields count, so fields inherited from a superclass are neither read nor
		// written.
		for (Field field : bean.getClass().getDeclaredFields()) {
			// Static fields, such as serialVersionUID, are not columns and are left out.
			if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
				// Lets private bean fields be read and set.
				field.setAccessible(true);
				fields.add(field);
			}
		}
		return fields;
	}
}
