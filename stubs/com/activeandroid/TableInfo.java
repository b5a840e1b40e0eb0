// Stand-in for the ActiveAndroid ORM (not served by a registry): the table behind a Model class,
// created (CREATE TABLE IF NOT EXISTS) on first use, and the reading and writing of its rows.
// Column types: integral types and boolean -> INTEGER, float/double -> REAL, String/char -> TEXT,
// byte[] -> BLOB, another Model -> INTEGER (its Id, loaded back eagerly); any other type goes
// through the TypeSerializer registered for it, and a field with neither is skipped with a warning.
package com.activeandroid;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteProgram;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.serializer.TypeSerializer;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class TableInfo {

    private static final String TAG = "ActiveAndroid";
    private static final Map<Class<?>, TableInfo> sTables = new HashMap<>();

    private final Class<?> mType;
    private final String mTable;
    private final List<Field> mFields = new ArrayList<>();
    private final List<String> mNames = new ArrayList<>();
    private final String mCreate;
    private final String mInsert;
    private volatile boolean mCreated;

    public static TableInfo of(Class<?> type) {
        TableInfo t;
        synchronized (sTables) {
            t = sTables.get(type);
            if (t == null)
                sTables.put(type, t = new TableInfo(type));
        }
        if (!t.mCreated) {
            // Each table is made here, one class at a time, on its first use, and an existing
            // table is never altered, so a newly added @Column gets no column; ActiveAndroid
            // instead creates all model tables when the database is first created.
            ActiveAndroid.getDatabase().execSQL(t.mCreate);
            t.mCreated = true;
        }
        return t;
    }

    static void reset() {
        synchronized (sTables) {
            sTables.clear();
        }
    }

    private TableInfo(Class<?> type) {
        mType = type;
        Table table = type.getAnnotation(Table.class);
        mTable = quote(table != null ? table.name() : type.getSimpleName());
        StringBuilder create = new StringBuilder("CREATE TABLE IF NOT EXISTS " + mTable
                + " (Id INTEGER PRIMARY KEY AUTOINCREMENT");
        StringBuilder cols = new StringBuilder("Id");
        StringBuilder marks = new StringBuilder("?");
        for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                Column column = f.getAnnotation(Column.class);
                if (column == null)
                    continue;
                String sqlType = sqlType(storedType(f.getType()));
                if (sqlType == null) {
                    Log.w(TAG, "not stored: " + type.getName() + "." + f.getName() + " ("
                            + f.getType().getSimpleName() + " has no TypeSerializer in AA_SERIALIZERS)");
                    continue;
                }
                f.setAccessible(true);
                mFields.add(f);
                mNames.add(column.name());
                // Only the column's name is used in the definition, unlike ActiveAndroid, which
                // also writes the constraints that its Column annotation declares (NOT NULL,
                // UNIQUE, ON DELETE and ON UPDATE actions) and a REFERENCES clause for a
                // Model-typed field.
                create.append(", ").append(quote(column.name())).append(' ').append(sqlType);
                cols.append(", ").append(quote(column.name()));
                marks.append(", ?");
            }
        }
        mCreate = create.append(')').toString();
        // Every save runs this INSERT OR REPLACE, unlike ActiveAndroid, which inserts a row
        // without an id and updates the existing row in place. So a saved model whose row was
        // deleted is inserted again under its old id, and replacing a row deletes it first, which
        // can fire delete triggers and cascades.
        mInsert = "INSERT OR REPLACE INTO " + mTable + " (" + cols + ") VALUES (" + marks + ")";
    }

    private static String quote(String name) {
        return '"' + name + '"';
    }

    private static Class<?> storedType(Class<?> type) {
        TypeSerializer s = ActiveAndroid.sSerializers.get(type);
        if (s != null)
            return s.getSerializedType();
        return Model.class.isAssignableFrom(type) ? Long.class : type;
    }

    private static String sqlType(Class<?> t) {
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == short.class || t == Short.class || t == byte.class || t == Byte.class
                || t == boolean.class || t == Boolean.class)
            return "INTEGER";
        if (t == float.class || t == Float.class || t == double.class || t == Double.class)
            return "REAL";
        if (t == String.class || t == char.class || t == Character.class)
            return "TEXT";
        return t == byte[].class ? "BLOB" : null;
    }

    private static Object toSql(Object value, Class<?> type) {
        TypeSerializer s = ActiveAndroid.sSerializers.get(type);
        if (s != null)
            value = s.serialize(value);
        if (value instanceof Model)
            return ((Model) value).getId();
        if (value instanceof Boolean)
            return (Boolean) value ? 1L : 0L;
        return value instanceof Character ? value.toString() : value;
    }

    private static void bind(SQLiteProgram p, int index, Object v) {
        if (v == null)
            p.bindNull(index);
        else if (v instanceof Float || v instanceof Double)
            p.bindDouble(index, ((Number) v).doubleValue());
        else if (v instanceof Number)
            p.bindLong(index, ((Number) v).longValue());
        else if (v instanceof byte[])
            p.bindBlob(index, (byte[]) v);
        else
            p.bindString(index, v.toString());
    }

    private static String[] args(Object[] args) {
        String[] out = new String[args.length];
        for (int i = 0; i < args.length; i++)
            out[i] = String.valueOf(toSql(args[i], Object.class));
        return out;
    }

    private static String where(String where) {
        return where.isEmpty() ? "" : " WHERE " + where;
    }

    long save(Model model, Long id) {
        SQLiteStatement st = ActiveAndroid.getDatabase().compileStatement(mInsert);
        try {
            bind(st, 1, id);
            for (int i = 0; i < mFields.size(); i++)
                bind(st, i + 2, toSql(mFields.get(i).get(model), mFields.get(i).getType()));
            return st.executeInsert();
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } finally {
            st.close();
        }
    }

    public void delete(String where, Object[] args) {
        ActiveAndroid.getDatabase().delete(mTable, where, args(args));
    }

    public long count(String where, Object[] args) {
        Cursor c = ActiveAndroid.getDatabase().rawQuery("SELECT COUNT(*) FROM " + mTable + where(where), args(args));
        try {
            return c.moveToFirst() ? c.getLong(0) : 0;
        } finally {
            c.close();
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends Model> List<T> select(String where, Object[] args, boolean first) {
        SQLiteDatabase db = ActiveAndroid.getDatabase();
        Cursor c = db.rawQuery("SELECT * FROM " + mTable + where(where) + (first ? " LIMIT 1" : ""), args(args));
        List<T> rows = new ArrayList<>();
        try {
            Constructor<?> ctor = mType.getDeclaredConstructor();
            ctor.setAccessible(true);
            while (c.moveToNext()) {
                T row = (T) ctor.newInstance();
                row.setRowId(c.getLong(c.getColumnIndexOrThrow("Id")));
                for (int i = 0; i < mFields.size(); i++) {
                    int index = c.getColumnIndex(mNames.get(i));
                    if (index < 0)
                        continue;
                    Field f = mFields.get(i);
                    Object value = read(c, index, f.getType());
                    if (value != null || !f.getType().isPrimitive())
                        f.set(row, value);
                }
                rows.add(row);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot load a row of " + mType.getName(), e);
        } finally {
            c.close();
        }
        return rows;
    }

    @SuppressWarnings("unchecked")
    private static Object read(Cursor c, int i, Class<?> t) {
        TypeSerializer s = ActiveAndroid.sSerializers.get(t);
        if (s != null)
            return s.deserialize(read(c, i, s.getSerializedType()));
        if (c.isNull(i))
            return null;
        if (t == int.class || t == Integer.class)
            return c.getInt(i);
        if (t == long.class || t == Long.class)
            return c.getLong(i);
        if (t == short.class || t == Short.class)
            return c.getShort(i);
        if (t == byte.class || t == Byte.class)
            return (byte) c.getInt(i);
        if (t == boolean.class || t == Boolean.class)
            return c.getInt(i) != 0;
        if (t == float.class || t == Float.class)
            return c.getFloat(i);
        if (t == double.class || t == Double.class)
            return c.getDouble(i);
        if (t == char.class || t == Character.class)
            return c.getString(i).charAt(0);
        if (t == byte[].class)
            return c.getBlob(i);
        if (Model.class.isAssignableFrom(t)) {
            List<Model> rows = of(t).select("Id=?", new Object[]{c.getLong(i)}, true);
            return rows.isEmpty() ? null : rows.get(0);
        }
        return c.getString(i);
    }
}
