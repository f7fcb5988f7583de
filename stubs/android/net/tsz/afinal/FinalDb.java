// Stand-in for afinal's FinalDb: entities kept in SQLite by reflecting their fields into one table per class.
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.tsz.afinal.db.sqlite.DbModel;
import net.tsz.afinal.annotation.sqlite.Table;

/**
 * The table is named by the class's {@link Table} annotation, else by its simple name. Every
 * non-static, non-transient field of a primitive, boxed or String type is a column of the same name;
 * an int or long field named "id" is the autoincrement key and is left out of inserts.
 */
public class FinalDb {

    private static final String DB_NAME = "finaldb.db";

    private final SQLiteDatabase db;
    private final Set<String> checkedTables = new HashSet<String>();

    private FinalDb(SQLiteDatabase db) {
        this.db = db;
    }

    public static FinalDb create(Context context) {
        return new FinalDb(context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null));
    }

    public synchronized void save(Object entity) {
        String table = tableFor(entity.getClass());
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(entity.getClass())) {
                if (isKey(field)) {
                    continue;
                }
                Object value = field.get(entity);
                if (value == null) {
                    values.putNull(field.getName());
                } else if (value instanceof Boolean) {
                    values.put(field.getName(), ((Boolean) value) ? 1 : 0);
                } else if (value instanceof Character) {
                    values.put(field.getName(), value.toString());
                } else if (value instanceof Double || value instanceof Float) {
                    values.put(field.getName(), ((Number) value).doubleValue());
                } else if (value instanceof Number) {
                    values.put(field.getName(), ((Number) value).longValue());
                } else {
                    values.put(field.getName(), value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        db.insert(table, null, values);
    }

    public synchronized void deleteByWhere(Class<?> clazz, String strWhere) {
        db.delete(tableFor(clazz), strWhere, null);
    }

    public synchronized void deleteAll(Class<?> clazz) {
        db.delete(tableFor(clazz), null, null);
    }

    public synchronized <T> List<T> findAll(Class<T> clazz) {
        return query(clazz, "SELECT * FROM " + tableFor(clazz));
    }

    public synchronized <T> List<T> findAllByWhere(Class<T> clazz, String strWhere) {
        return query(clazz, "SELECT * FROM " + tableFor(clazz) + " WHERE " + strWhere);
    }

    /** The first row of the query, each column's value as a String under its label; null without rows. */
    public synchronized DbModel findDbModelBySQL(String strSQL) {
        Cursor cursor = db.rawQuery(strSQL, null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            DbModel model = new DbModel();
            String[] names = cursor.getColumnNames();
            for (int i = 0; i < names.length; i++) {
                model.getDataMap().put(names[i], cursor.getString(i));
            }
            return model;
        } finally {
            cursor.close();
        }
    }

    private <T> List<T> query(Class<T> clazz, String sql) {
        List<T> result = new ArrayList<T>();
        List<Field> fields = columns(clazz);
        Cursor cursor = db.rawQuery(sql, null);
        try {
            Constructor<T> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (cursor.moveToNext()) {
                T entity = constructor.newInstance();
                for (Field field : fields) {
                    int index = cursor.getColumnIndex(field.getName());
                    if (index >= 0 && !cursor.isNull(index)) {
                        field.set(entity, read(cursor, index, field.getType()));
                    }
                }
                result.add(entity);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot build " + clazz.getName() + " from a row", e);
        } finally {
            cursor.close();
        }
        return result;
    }

    private static Object read(Cursor cursor, int index, Class<?> type) {
        if (type == int.class || type == Integer.class) {
            return cursor.getInt(index);
        } else if (type == long.class || type == Long.class) {
            return cursor.getLong(index);
        } else if (type == short.class || type == Short.class) {
            return cursor.getShort(index);
        } else if (type == byte.class || type == Byte.class) {
            return (byte) cursor.getInt(index);
        } else if (type == float.class || type == Float.class) {
            return cursor.getFloat(index);
        } else if (type == double.class || type == Double.class) {
            return cursor.getDouble(index);
        } else if (type == boolean.class || type == Boolean.class) {
            return cursor.getInt(index) != 0;
        } else if (type == char.class || type == Character.class) {
            String s = cursor.getString(index);
            return s.isEmpty() ? '\0' : s.charAt(0);
        }
        return cursor.getString(index);
    }

    /** The table of the class, created on first use. */
    private String tableFor(Class<?> clazz) {
        Table annotation = clazz.getAnnotation(Table.class);
        // Without a Table annotation the simple class name is used here, and an annotation with an
        // empty name is used as it stands; afinal instead builds the name from the full class name
        // with dots turned into underscores.
        String table = annotation != null ? annotation.name() : clazz.getSimpleName();
        if (checkedTables.add(table)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table).append(" (");
            boolean first = true;
            for (Field field : columns(clazz)) {
                if (!first) {
                    sql.append(", ");
                }
                first = false;
                sql.append(field.getName()).append(' ');
                if (isKey(field)) {
                    sql.append("INTEGER PRIMARY KEY AUTOINCREMENT");
                } else {
                    sql.append(sqlType(field.getType()));
                }
            }
            sql.append(')');
            db.execSQL(sql.toString());
        }
        return table;
    }

    private static String sqlType(Class<?> type) {
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        } else if (type == String.class || type == char.class || type == Character.class) {
            return "TEXT";
        }
        return "INTEGER";
    }

    /**
     * Only a field named id counts as the key here, and a class without one still gets a table;
     * afinal also takes a field marked with its Id annotation or one named _id, and throws for a
     * class that has neither.
     */
    private static boolean isKey(Field field) {
        Class<?> type = field.getType();
        return "id".equals(field.getName())
                && (type == int.class || type == Integer.class || type == long.class || type == Long.class);
    }

    private static List<Field> columns(Class<?> clazz) {
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
                        || !isColumnType(field.getType())) {
                    continue;
                }
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    /**
     * java.util.Date fields are not columns in this stub, so they are silently neither stored nor
     * read back, whereas afinal stores date fields.
     */
    private static boolean isColumnType(Class<?> type) {
        return type.isPrimitive() || type == String.class || type == Integer.class || type == Long.class
                || type == Short.class || type == Byte.class || type == Float.class || type == Double.class
                || type == Boolean.class || type == Character.class;
    }
}
