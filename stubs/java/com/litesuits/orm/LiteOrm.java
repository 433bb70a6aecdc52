/*
 * Stand-in for LiteOrm (com.litesuits.orm, not served): keeps plain objects in an Android SQLite database,
 * one table per class, one column per String, int or long field. The key is the field marked @PrimaryKey; save
 * replaces the row with the same key.
 */
package com.litesuits.orm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.litesuits.orm.db.annotation.PrimaryKey;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LiteOrm {

    private static final String TAG = "LiteOrm";

    private final SQLiteDatabase db;
    private final Set<Class<?>> tables = new HashSet<Class<?>>();
    private boolean debugged;

    private LiteOrm(SQLiteDatabase db) {
        this.db = db;
    }

    public static LiteOrm newSingleInstance(Context context, String dbName) {
        return new LiteOrm(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
    }

    public void setDebugged(boolean debugged) {
        this.debugged = debugged;
    }

    public long save(Object entity) {
        String table = table(entity.getClass());
        ContentValues values = new ContentValues();
        try {
            for (Field field : fields(entity.getClass())) {
                Object value = field.get(entity);
                if (value == null) {
                    values.putNull(field.getName());
                } else if (value instanceof Number) {
                    values.put(field.getName(), ((Number) value).longValue());
                } else {
                    values.put(field.getName(), value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        log("save " + table + " " + values);
        return db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public <T> T queryById(String id, Class<T> claxx) {
        List<T> found = query(claxx, key(claxx).getName() + "=?", new String[]{id});
        return found.isEmpty() ? null : found.get(0);
    }

    public <T> ArrayList<T> query(Class<T> claxx) {
        return query(claxx, null, null);
    }

    public int delete(Object entity) {
        Class<?> claxx = entity.getClass();
        String table = table(claxx);
        Field key = key(claxx);
        try {
            Object id = key.get(entity);
            log("delete " + table + " " + key.getName() + "=" + id);
            return db.delete(table, key.getName() + "=?", new String[]{String.valueOf(id)});
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public <T> int delete(Class<T> claxx) {
        String table = table(claxx);
        log("delete all " + table);
        return db.delete(table, "1", null);
    }

    private <T> ArrayList<T> query(Class<T> claxx, String where, String[] args) {
        String table = table(claxx);
        log("query " + table + (where == null ? "" : " " + where));
        ArrayList<T> list = new ArrayList<T>();
        Cursor cursor = db.query(table, null, where, args, null, null, null);
        try {
            Constructor<T> constructor = claxx.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (cursor.moveToNext()) {
                T entity = constructor.newInstance();
                for (Field field : fields(claxx)) {
                    int column = cursor.getColumnIndex(field.getName());
                    if (column >= 0 && !cursor.isNull(column)) {
                        field.set(entity, read(cursor, column, field.getType()));
                    }
                }
                list.add(entity);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
        return list;
    }

    private static Object read(Cursor cursor, int column, Class<?> type) {
        if (type == String.class) {
            return cursor.getString(column);
        } else if (type == int.class) {
            return cursor.getInt(column);
        }
        return cursor.getLong(column);
    }

    /** The table of a class, created on first use. */
    private synchronized String table(Class<?> claxx) {
        String table = claxx.getName().replace('.', '_');
        if (tables.add(claxx)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table).append(" (");
            for (Field field : fields(claxx)) {
                sql.append(field.getName()).append(field.getType() == String.class ? " TEXT, " : " INTEGER, ");
            }
            sql.append("PRIMARY KEY (").append(key(claxx).getName()).append("))");
            log(sql.toString());
            db.execSQL(sql.toString());
        }
        return table;
    }

    /**
     * Only String, int and long fields declared on the class itself are stored and read back; any
     * other field keeps its constructor value after a query, unlike LiteOrm, which also maps other
     * field types.
     */
    private static List<Field> fields(Class<?> claxx) {
        List<Field> fields = new ArrayList<Field>();
        for (Field field : claxx.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic()
                    && stored(field.getType())) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static boolean stored(Class<?> type) {
        return type == String.class || type == int.class || type == long.class;
    }

    private static Field key(Class<?> claxx) {
        for (Field field : fields(claxx)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        throw new IllegalArgumentException(claxx + " has no @PrimaryKey field");
    }

    private void log(String text) {
        if (debugged) {
            Log.d(TAG, text);
        }
    }
}
