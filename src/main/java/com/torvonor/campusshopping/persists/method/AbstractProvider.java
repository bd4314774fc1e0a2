/*
 * Generic SQLite implementation of Provider that maps an entity class to a table named after the
 * class's simple name and finds rows by a fixed list of key properties. Key values are read
 * through getX getters and paired with a " K=? AND K2=? " where clause; rows become entities
 * through the DatabaseHelper's populate. The query and write methods each open a database from the
 * helper and close it when done. _queryById and getNextSequence work on a database passed in,
 * which lets store check for a row and then update or insert on one connection. Most methods print
 * errors and return null or empty results.
 */
package com.torvonor.campusshopping.persists.method;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torvonor.campusshopping.persists.DatabaseHelper;
import com.torvonor.campusshopping.persists.Provider;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * @param <T> The entity
 */
public abstract class AbstractProvider<T> implements Provider<T>
{
    /**
     * Entity class used for reflection and for creating instances; its simple name is also the
     * table name.
     */
    private Class<T> _innerClass;
    private DatabaseHelper _helper;
    private String _tableName;

    /**
     * Key property names, in the order used for both the where clause and its argument values.
     */
    private List<String> primaryKeys;

    public AbstractProvider(DatabaseHelper helper, Class<T> tclz, String[] keys) {
        this._helper = helper;
        this._innerClass = tclz;
        // For example, ShopCarInfo maps to a table named ShopCarInfo.
        this._tableName = tclz.getSimpleName();

        primaryKeys = new ArrayList<String>();
        // A null keys array throws NullPointerException here; an empty one makes getQueryByKeys
        // return an empty string.
        for (String k : keys) {
            primaryKeys.add(k);
        }
    }

    public DatabaseHelper getDatabaseHelper() {
        return _helper;
    }

    /**
     *
     * @return The Context
     */
    public Context getContext() {
        return getDatabaseHelper().getContext();
    }

    /**
     *
     * @return Object
     */
    @Override
    public T createObject() {
    	try {
			// Needs a public no-argument constructor; on failure the exception is printed and null
			// returned.
			return _innerClass.newInstance();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
    	
    	return null;
    }

    /**
     * db tablename
     * @return table name
     */
    public String getTableName() {
        return this._tableName;
    }

    /**
     *query entity
     * @param t Query condition
     * @return entity
     */
    @Override
    public T findById(T t) {
        // Opens its own database and closes it after the lookup, whatever _queryById returns.
        SQLiteDatabase db = getDatabaseHelper().getWritableDatabase();
        try {
            return this._queryById(t, db);
        }
        finally {
            DatabaseHelper.closeDatabase(db);
        }
    }

    /**
     * query condition
     * @return conditions
     */
    protected String getQueryByKeys() {
    	StringBuffer bufKey = new StringBuffer();
        for (String key : primaryKeys) {
            // Each key appends " key=? AND"; with GoodsId and UserId this gives " GoodsId=? AND
            // UserId=? AND" before trimming.
            bufKey.append(" ").append(key).append("=? ").append("AND");
        }
        // Drops the trailing AND, leaving " GoodsId=? AND UserId=? "; with no keys the buffer is
        // empty and nothing is trimmed.
        if (bufKey.length() > 3) {
            bufKey.delete(bufKey.length() - 3, bufKey.length());
        }

        return bufKey.toString();
    }

    /**
     * conditions value
     * @return value
     */
    protected String[] getKeyValues(T t) {
        // Values follow the primaryKeys order so each lines up with its ? from getQueryByKeys; a
        // null or unreadable key property becomes an empty string.
        String[] keyValues = new String[primaryKeys.size()];
        int i = 0;
        for (String key : primaryKeys) {
            keyValues[i] = getFieldValue(t, key);
            i++;
        }

        return keyValues;
    }

    /**
     *query entity
     * @param t Query condition
     * @param db
     * @return entity
     */
    protected T _queryById(T t, SQLiteDatabase db) {
        Cursor cur = null;
        T entity = null;
        try {
            // Selects all columns of rows matching every key value of t; only the first row is
            // used.
            cur = db.query(this.getTableName(),
                    new String[] { "*" },
                    getQueryByKeys(),
                    getKeyValues(t),
                            null, null, null);

            // The entity is created before checking for a row and set back to null when no row
            // matches.
            entity = createObject();
            if (cur.moveToNext()) {
                getDatabaseHelper().populate(cur, entity);
            }
            else {
                entity = null;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            try {
                // If the query failed, cur is null and the exception from close is swallowed; the
                // database is left open because the caller owns it.
                cur.close();
            }
            catch (Exception e) {
            }
        }

        return entity;
    }

    /**
     * Runs a caller-supplied where clause with bound arguments and ordering, returning one new
     * entity per row; on an error, the rows read so far are returned.
     */
    public List<T> findListByCondition(String whereCause, String[] conditions, String orderBy) {
        List<T> ts = new ArrayList<T>();

        SQLiteDatabase db = null;
        Cursor cur = null;
        try {
            db = getDatabaseHelper().getWritableDatabase();
            cur = db.query(this.getTableName(),
                    new String[] { "*" },
                    whereCause,
                    conditions,
                            null, null, orderBy);

            while (cur.moveToNext()) {
                T t = createObject();
                getDatabaseHelper().populate(cur, t);

                ts.add(t);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            try {
                cur.close();
            }
            catch (Exception e) {
            }

            DatabaseHelper.closeDatabase(db);
        }

        return ts;
    }

    /**
     * @see Provider#findListById(String, String)
     */
    @Override
    public List<T> findListById(String fieldName, String keyval) {
        // An empty order adds no ORDER BY clause, so rows come back in SQLite's own order.
        String orderBy = "";
        List<T> ts = new ArrayList<T>();

        SQLiteDatabase db = null;
        Cursor cur = null;
        try {
            db = getDatabaseHelper().getWritableDatabase();
            // fieldName becomes part of the SQL text, while keyval is bound as an argument.
            cur = db.query(this.getTableName(),
                    new String[] { "*" },
                    fieldName + " = ?",
                    new String[] {keyval},
                    null, null, orderBy);

            while (cur.moveToNext()) {
                T t = createObject();
                getDatabaseHelper().populate(cur, t);

                ts.add(t);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            try {
                cur.close();
            }
            catch (Exception e) {
            }

            DatabaseHelper.closeDatabase(db);
        }

        return ts;
    }

    /**
     * Like findListById but returns only the first matching row, or null when none matches or the
     * query fails.
     */
    public T findTById(String fieldName, String keyval) {
        String orderBy = "";

        SQLiteDatabase db = null;
        Cursor cur = null;
        T t = null;
        try {
            db = getDatabaseHelper().getWritableDatabase();
            cur = db.query(this.getTableName(),
                    new String[] { "*" },
                    fieldName + " = ?",
                    new String[] {keyval},
                    null, null, orderBy);

            if (cur.moveToNext()) {
                t = createObject();
                getDatabaseHelper().populate(cur, t);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            try {
                cur.close();
            }
            catch (Exception e) {
            }

            DatabaseHelper.closeDatabase(db);
        }

        return t;
    }

    public List<T> findAll(String sortBy) {
        List<T> ts = new ArrayList<T>();

        SQLiteDatabase db = null;
        Cursor cur = null;
        try {
            db = getDatabaseHelper().getWritableDatabase();
            // A null selection matches every row; the empty argument array binds nothing.
            cur = db.query(this.getTableName(),
                    new String[] { "*" },
                            null, new String[] {},
                            null, null, sortBy);

            while (cur.moveToNext()) {
                T t = createObject();
                getDatabaseHelper().populate(cur, t);

                ts.add(t);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            try {
                cur.close();
            }
            catch (Exception e) {
            }

            DatabaseHelper.closeDatabase(db);
        }

        return ts;
    }

    /**
     * @see Provider#store(T, boolean)
     */
    @Override
    public String store(T t) {
        // Stores with the sync flag set to true.
        return this.store(t, true);
    }


    /**
     * Passes this table with no where clause or arguments to the helper's delete; returns null.
     */
    public String deleteTable() {
        SQLiteDatabase db = null;
        String ret = null;

        try {
            db = getDatabaseHelper().getWritableDatabase();
            getDatabaseHelper().delete(db, this.getTableName(), null, null);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            DatabaseHelper.closeDatabase(db);
        }

        return ret;
    }

    /**
     * @see Provider#store(T, boolean)
     */
    @Override
    public String store(T t, boolean tosync) {
        // ret is never assigned, so every call returns null whether the write succeeded or not.
        String ret = null;
        SQLiteDatabase db = null;
        try {
            db = getDatabaseHelper().getWritableDatabase();

            // The existence check uses the same open database as the write: a row with the same
            // key values is updated, otherwise t is inserted.
            T et = _queryById(t, db);
            if (et != null) {
                getDatabaseHelper().update(db, t, this.getTableName(),
                        getQueryByKeys(),
                        getKeyValues(t));
            }
            else {
                getDatabaseHelper().insert(db, t, this.getTableName());
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            DatabaseHelper.closeDatabase(db);
        }

        return ret;
    }

    /**
     * @see Provider#delete(T)
     */
    @Override
    public String delete(T t) {
        SQLiteDatabase db = null;
        String ret = null;

        try {
            db = getDatabaseHelper().getWritableDatabase();

            // Targets rows whose key columns equal t's key values; returns null in every case.
            getDatabaseHelper().delete(db, this.getTableName(),
                    getQueryByKeys(),
                    getKeyValues(t));
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            DatabaseHelper.closeDatabase(db);
        }

        return ret;
    }

    
    protected void setEntityAutoincrementValue(T t, long value) {
       // Passes the value and the entity to the helper, which sets it on t.
       getDatabaseHelper().setAutoincrementValue(value, t);

    }

    /**
     * Works on the caller's database and leaves it open; it catches no exceptions, so SQL errors
     * reach the caller.
     */
    protected long getNextSequence(String tbName, SQLiteDatabase db) {
        Cursor cur = null;
        long next = 1;

        try {
            // Reads the highest Sequence stored for this SyncType.
            cur = db.rawQuery("SELECT Sequence FROM SyncTime WHERE SyncType = ? ORDER BY Sequence DESC",
                    new String[] {tbName});

            if (cur.moveToNext()) {
                // For a stored 5 this returns 6 and writes 6 into every SyncTime row of that type.
                next = cur.getLong(cur.getColumnIndex("Sequence")) + 1;

                db.execSQL("UPDATE SyncTime SET Sequence = ? WHERE SyncType = ?",
                        new String[] { Long.toString(next), tbName });
                cur.close();
            }
            else {
                // The first use of a type inserts a row with Sequence 1 and returns 1.
                db.execSQL("INSERT INTO SyncTime(Sequence, SyncType) VALUES(?, ?)",
                        new String[] {Long.toString(next), tbName});

                cur.close();
            }
        }
        finally {
            try {
                // Also closes the cursor when the query or the update threw before the branch
                // could close it.
                cur.close();
            } catch (Exception e) {
            }
        }

        return next;
    }

    protected String getFieldValue(T t, String propName) {
        try {
            // Looks up the public getter named get plus propName, so propName must match the
            // getter's capitalization, such as GoodsId for getGoodsId.
            Method method = _innerClass.getMethod("get" + propName);
            Object value = method.invoke(t);

            // For example, an Integer 42 becomes "42"; a null value, a missing getter or a failed
            // call gives an empty string.
            if (value instanceof String) {
                return ((String)value);
            }
            else if (value != null) {
                return value.toString();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    protected void setFieldValue(T t, String fieldName, String tid)
    {
        Method method = null;
        // 按setter参数类型转换后的值
        Object value = tid;
        // Setter parameter types are tried in the order String, Integer, Long, int, long, and the
        // first that exists decides how tid is converted.
        try {
            method = _innerClass.getMethod("set" + fieldName, String.class);
        } catch (NoSuchMethodException e1) {
            e1.printStackTrace();
        }

        if (method == null) {
            try {
                method = _innerClass.getMethod("set" + fieldName, Integer.class);
                // A non-numeric tid makes parseInt throw NumberFormatException, which this catch
                // does not handle, so it leaves the method.
                value = Integer.parseInt(tid);
            } catch (NoSuchMethodException e1) {
                e1.printStackTrace();
            }
        }

        if (method == null) {
            try {
                method = _innerClass.getMethod("set" + fieldName, Long.class);
                value = Long.parseLong(tid);
            } catch (NoSuchMethodException e1) {
                e1.printStackTrace();
            }
        }
        
        if (method == null) {
            try {
                method = _innerClass.getMethod("set" + fieldName, int.class);
                value = Integer.parseInt(tid);
            } catch (NoSuchMethodException e1) {
                e1.printStackTrace();
            }
        }

        if (method == null) {
            try {
                method = _innerClass.getMethod("set" + fieldName, long.class);
                value = Long.parseLong(tid);
            } catch (NoSuchMethodException e1) {
                e1.printStackTrace();
            }
        }

        // With no matching setter, nothing happens beyond the printed lookup failures.
        if (method != null) {
            try {
                // Failures while invoking, including a setter that throws, are printed rather than
                // rethrown.
                method.invoke(t, value);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }
}
