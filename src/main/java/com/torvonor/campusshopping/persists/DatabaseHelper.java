/*
 * SQLiteOpenHelper subclass that maps plain Java entities to tables by reflection over their
 * public getX/setX methods. createTable builds a CREATE TABLE from getters, insert and update
 * build ContentValues from getter values, and populate copies a cursor row back through setters
 * matched to column names ignoring case. A getter's PersistField annotation can exclude it or mark
 * it as the autoincrement key, whose generated rowid insert writes back into the entity. Both
 * database getters take a static write lock for the calling thread, and closeDatabase must then be
 * called on that same thread to close the database and release the lock.
 */
package com.torvonor.campusshopping.persists;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.torvonor.campusshopping.http.PersistField;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 *  数据库管理， 提供了一系列数据以及实体对象之间相互转换的方法。
 *
 */
@SuppressLint({"SimpleDateFormat", "DefaultLocale"})
public class DatabaseHelper extends SQLiteOpenHelper {

	public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		_ctx = context;
	}

	public DatabaseHelper(Context context, String name) {
		this(context, name, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * static locks guarding read and write access to the database.
	 */
	public final static  ReentrantReadWriteLock _rwLock = new ReentrantReadWriteLock();
	// Plain monitor object; getReadableDatabase synchronizes on it while opening.
	public final static byte[] _databaseLock = new byte[] {};
	// The lock is reentrant, but the isHeldByCurrentThread checks mean a thread holds it at most
	// once, so the single unlock in closeDatabase releases it fully.
	public final static ReentrantReadWriteLock.WriteLock _writeLock = _rwLock.writeLock();

	public Context getContext() {
		return _ctx;
	}

	private Context _ctx;

	@Override
	public SQLiteDatabase getReadableDatabase() {
		// Takes the same lock as getWritableDatabase, so no other thread's closeDatabase closes the
		// shared database mid-read; closeDatabase releases it.
		if (!_writeLock.isHeldByCurrentThread())
			_writeLock.lock();
		synchronized (_databaseLock) {
			return super.getReadableDatabase();//读取sqlite数据文件
		}
	}

	@SuppressLint("NewApi")
	@Override
	public SQLiteDatabase getWritableDatabase() {//写
		// Without this check, opening twice on one thread would raise the hold count to 2 and one
		// closeDatabase would leave the lock held.
		if (!_writeLock.isHeldByCurrentThread())
			_writeLock.lock(); //写锁定
		return super.getWritableDatabase(); //写入sqlite数据文件
	}

	@SuppressLint("NewApi")
	public static void closeDatabase(SQLiteDatabase db) {
		// Closing and unlocking sit in separate try blocks, so a failing close still releases the
		// lock; on a thread without the lock, this only closes db.
		if (db != null) {
			try {
				db.close();//关闭db链接
			} catch (Exception ex) {

			}
		}
		try {
			if (_writeLock.isHeldByCurrentThread()) //是否锁定
				_writeLock.unlock(); //释放锁定
		} catch (Exception ex) {

		}
	}

	/**
	 * load fields whose type String,Double,Float,Boolean,Integer,Date,Long<br>
	 * in the cursor's current record to entity.<br>
	 *
	 * 将MethodName与FieldName(columns)匹配,从数据库中搜索出对应的值
	 *
	 * @param cursor
	 *            :Cursor object
	 * @param obj
	 *            :entity to load
	 */
	public void populate(Cursor cursor, Object obj) {
		Method[] ms = obj.getClass().getMethods();
		String[] cols = cursor.getColumnNames();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,S");
		// Method names are keyed in lower case, so a column "UserName" finds setUserName or
		// setusername; when two methods share a lower-cased name, the later one from getMethods
		// wins.
		Map<String, Method> maps = new HashMap<String, Method>();
		for (Method m : ms) {
			maps.put(m.getName().toLowerCase(), m);
		}
		for (String col : cols) {
			String setmethodname = "set" + col;
			setmethodname = setmethodname.toLowerCase();
			if (maps.containsKey(setmethodname)) {
				Method m = maps.get(setmethodname);
				Class<?>[] types = m.getParameterTypes();
				// A matched method with no parameters gets type Void, which matches no branch, so
				// that column is skipped.
				Class<?> type = Void.class;
				if (types.length > 0) {
					type = types[0];
				}
				try {
					if (type.equals(Date.class)) {
						String datestr = cursor.getString(cursor.getColumnIndex(col));
						try {
							// Dates use the same text pattern that insert and update write; a null
							// or mis-formatted string makes parse throw, and the setter is not
							// called.
							Date dt = sdf.parse(datestr);
							m.invoke(obj, dt);
						} catch (Exception ex) {

						}
					} else if (type.equals(String.class)) {
						m.invoke(obj, cursor.getString(cursor.getColumnIndex(col)));
					} else if (type.equals(Float.class) || type.equals(Float.TYPE)) {
						m.invoke(obj, cursor.getFloat(cursor.getColumnIndex(col)));
					} else if (type.equals(Integer.class) || type.equals(Integer.TYPE)) {
						m.invoke(obj, cursor.getInt(cursor.getColumnIndex(col)));
					} else if (type.equals(Double.class) || type.equals(Double.TYPE)) {
						m.invoke(obj, cursor.getDouble(cursor.getColumnIndex(col)));

					}else if (type.equals(Long.class) || type.equals(Long.TYPE)) {
						m.invoke(obj, cursor.getLong(cursor.getColumnIndex(col)));

					}else if (type.equals(Boolean.class) || type.equals(Boolean.TYPE)) {
						// Booleans are read as integers: 0 gives false, and any other value gives
						// true.
						int ibool=cursor.getInt(cursor.getColumnIndex(col));
						if(ibool==0){
							//false
							m.invoke(obj, Boolean.FALSE);
						}else{
							//true
							m.invoke(obj, Boolean.TRUE);
						}
					}
				} catch (Throwable e) {
					// A reflection or cursor failure on one column is printed, and the loop goes
					// on with the next column.
					e.printStackTrace();
				}
			}
		}
	}

	// A getter without PersistField is persisted; with the annotation, value() decides, and false
	// keeps the column out of createTable, insert and update.
	private boolean isPersistField(Method method) {
		PersistField f = null;
		Annotation[] as = method.getDeclaredAnnotations();
		for (Annotation a : as) {
			if (a instanceof PersistField) {
				f = (PersistField) a;
				break;
			}
		}
		if (f != null) {
			return f.value();
		}
		return true;
	}

	/**
	 * create table from class object
	 * @param clz :The class object
	 * @param db :The SQLiteDatabase object
	 */
	protected void createTable(Class clz, SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE IF NOT EXISTS ");
		sb.append(clz.getSimpleName());
		sb.append("(");
		// getMethods also returns inherited public getters such as Object.getClass; its Class
		// return type matches no branch, so it adds no column.
		Method[] methods = clz.getMethods();
		for (Method m : methods) {
			String mname = m.getName();
			StringBuilder columnBuilder = new StringBuilder();
			if (mname.startsWith("get")) {
				if (!isPersistField(m)) {
					continue;
				}
				mname = mname.substring(3);
				// The column name is the getter name minus "get", with its case kept, so
				// getUserName gives "UserName text".
				columnBuilder.append(mname).append(" ");
				Class<?> type = m.getReturnType();
				if (type.equals(Date.class)) {
					columnBuilder.append("DATE");
				} else if (type.equals(String.class)) {
					columnBuilder.append("text");
				}else if (type.equals(Float.class) || type.equals(Float.TYPE)){
					columnBuilder.append("float");
				} else if (type.equals(Integer.class) || type.equals(Integer.TYPE)){
					// int and long both become INTEGER; with autoincrement, the column becomes
					// SQLite's rowid alias and its values are assigned on insert.
					columnBuilder.append("INTEGER");
					if(this.isAutoincrementField(m)){
						columnBuilder.append(" PRIMARY KEY AUTOINCREMENT");
					}
				}else if (type.equals(Long.class) || type.equals(Long.TYPE)){
					columnBuilder.append("INTEGER");
					if(this.isAutoincrementField(m)){
						columnBuilder.append(" PRIMARY KEY AUTOINCREMENT");
					}
				}
				else if (type.equals(Double.class) || type.equals(Double.TYPE)){
					columnBuilder.append("float");
				}
				else if (type.equals(Boolean.class) || type.equals(Boolean.TYPE)){
					columnBuilder.append("BOOL");
				}else {
					columnBuilder.delete(0,columnBuilder.length());
						continue;
				}

				if (columnBuilder.length() > 0) {
					sb.append(columnBuilder.toString()).append(",");
				}
			}
		}

		// Removes the comma after the last column before closing the list.
		sb.delete(sb.length() - 1, sb.length());
		sb.append(")");
		Log.w("Database",sb.toString());
		db.execSQL(sb.toString());
	}

	/**
	 * Sets the value of the entity's autoincrement field.
	 * @param id
	 * @param obj
	 */
	public void setAutoincrementValue(long id, Object obj) {
		// The first method from getMethods that carries autoincrement=true is used as the key; its
		// name minus the first three characters gives the column.
		Method[] ms = obj.getClass().getMethods();

		Method getIncrementMethod = null;
		for (Method m : ms) {
			if (this.isAutoincrementField(m)) {
				getIncrementMethod = m;
				break;
			}
		}

		if (getIncrementMethod != null) {
			// getId gives setId; unlike populate, this name match is exact and case-sensitive.
			String col = getIncrementMethod.getName().substring(3);
			String setmethodname = "set" + col;
			Method setmethod = null;
			for (Method m : ms) {
				if (m.getName().equals(setmethodname)) {
					setmethod = m;
					break;
				}
			}
			if (setmethod != null) {
				Class<?>[] types = setmethod.getParameterTypes();
				Class<?> type = Void.class;
				if (types.length > 0) {
					type = types[0];
				}
				try {
					// An int setter receives the id narrowed by (int), so ids above
					// Integer.MAX_VALUE wrap; any other parameter type leaves the entity
					// unchanged.
					if (type.equals(Integer.class) || type.equals(Integer.TYPE)) {
						setmethod.invoke(obj, (int) id);

					}else if (type.equals(Long.class) || type.equals(Long.TYPE)){
						setmethod.invoke(obj, id);
					} else {
						return ;
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * @param m
	 *            :<b>get method</b>,The return type need be Integer or Long
	 * @return:<br>
	 *            true:if the field was autoincrement from method's
	 *            PersistField annotation <br>
	 *            false:otherwise.</b>
	 */
	private boolean isAutoincrementField(Method m) {
		// A method without PersistField returns false, so only an explicit autoincrement=true
		// marks the key.
		PersistField f = null;
		Annotation[] as = m.getDeclaredAnnotations();
		for (Annotation a : as) {
			if (a instanceof PersistField) {
				f = (PersistField) a;
				break;
			}
		}
		if (f != null) {
			return f.autoincrement();
		}
		return false;
	}

	/**
	 * update entity's data to database.<br>
	 * use entity's property value to update the same name
	 *            field's value of connection with database.
	 *
	 * @param entity
	 *            :The entity object
	 * @param tablename
	 *            : The table name.
	 * @param strwhere
	 *            e.g:"Column1=? and Column2=?"<br>
	 * @param columnvalues
	 *            The columnvalues will be replace the '?' in the strwhere
	 *            parameter.
	 */
	public void update(SQLiteDatabase db, Object entity, String tablename, String strwhere, String[] columnvalues) {
		// Only non-null getter values are put, and a getter that throws counts as null, so update
		// can change columns but never set one to NULL.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,S");
		ContentValues cv = new ContentValues();
		Class clz = entity.getClass();
		Method[] mmethods = clz.getMethods();
		for (Method m : mmethods) {
			String methodname = m.getName();
			if (methodname.startsWith("get")) {
				if (!isPersistField(m)) {
					continue;
				}
				methodname = methodname.substring(3);
				Class<?> type = m.getReturnType();
				Object retvalue = null;
				try {
					retvalue = m.invoke(entity);
				} catch (Exception ex) {

				}
				if (retvalue == null) {
					continue;
				}
				if (type.equals(Date.class)) {
					Date dt = (Date) retvalue;
					cv.put(methodname, sdf.format(dt));
				} else if (type.equals(String.class)) {
					cv.put(methodname, (String) retvalue);

				} else if (type.equals(Float.class) || type.equals(Float.TYPE)) {
					cv.put(methodname, (Float) retvalue);
				} else if (type.equals(Integer.class) || type.equals(Integer.TYPE)) {
					cv.put(methodname, (Integer) retvalue);
				} else if (type.equals(Double.class) || type.equals(Double.TYPE)) {
					cv.put(methodname, (Double) retvalue);
				} else if (type.equals(Long.class) || type.equals(Long.TYPE)) {
					cv.put(methodname, (Long) retvalue);
				} else if (type.equals(Boolean.class) || type.equals(Boolean.TYPE)) {
					cv.put(methodname, (Boolean) retvalue);
				}
			}
		}
		// strwhere and columnvalues are passed straight to SQLiteDatabase.update; a null strwhere
		// updates every row of the table.
		db.update(tablename, cv, strwhere, columnvalues);
	}

	/**
	 * delete from tablename whereclause
	 *
	 * @param tablename
	 *            : The table name
	 * @param whereclause
	 *            :like "id=? and year=?"
	 * @param whereargs
	 *            :the value of whereckause like {121,2013}
	 */
	public void delete(SQLiteDatabase db, String tablename, String whereclause, String[] whereargs) {
		// A null whereclause deletes every row of the table; the empty argument array matches the
		// lack of placeholders.
		if (whereclause != null) {//如果条件不为null则进入条件
			db.delete(tablename, whereclause, whereargs);
		} else {//条件为Null,仅删除数据
			db.delete(tablename, null, new String[] {});
		}
	}

	/**
	 * 往db插入数据
	 *
	 * @param entity
	 *            :The entity object
	 * @param tablename
	 *            :The table name
	 *
	 * @exception must be identifies self-increased columns
	 *                notation：<br>
	 *                1.The getMethod's return type must be:Long or Integer;<br>
	 *                2.getMethod's name e.g:if the column's name is
	 *                Id,then the getMethod's name must be
	 *                getId;<br>
	 *                3.The getMethod defines Annotation
	 *                PersistField;<br>
	 *
	 */
	public void insert(SQLiteDatabase db, Object entity, String tablename) {
		// Dates are written as text in this pattern, so populate can parse them back with the same
		// format.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,S");
		ContentValues cv = new ContentValues();
		Class clz = entity.getClass();
		Method[] mmethods = clz.getMethods();
		Method autoincrementMethod = null;
		for (Method m : mmethods) {
			String methodname = m.getName();
			if (methodname.startsWith("get")) {
				if (!isPersistField(m)) {
					continue;
				}
				methodname = methodname.substring(3);
				Class<?> type = m.getReturnType();
				Object retvalue = null;
				try {
					retvalue = m.invoke(entity);
				} catch (Exception ex) {

				}
				// A null value is left out; a null wrapper id is read back after the insert.
				if (retvalue == null) {//返回值是空
					if (this.isAutoincrementField(m))
						autoincrementMethod = m;
					continue;
				}
				if (type.equals(Date.class)) {
					Date dt = (Date) retvalue;
					cv.put(methodname, sdf.format(dt));
				} else if (type.equals(String.class)) {
					cv.put(methodname, (String) retvalue);

				}else if (type.equals(Float.class) ||type.equals(Float.TYPE)) {//返回值是float
					cv.put(methodname, (Float) retvalue);
				} else if (type.equals(Integer.class) ||type.equals(Integer.TYPE)) {
					// A positive id already set on the entity is inserted as given; zero or a
					// negative value is left out so SQLite assigns one, and the getter is kept for
					// write-back.
					if(!this.isAutoincrementField(m)){//非自增字段
                        cv.put(methodname, (Integer) retvalue);
                    }else{//自增字段
						if(retvalue!=null && ((Integer)retvalue )>0){
							cv.put(methodname, (Integer) retvalue);
						}else{
							autoincrementMethod=m;
						}
					}
				}else if (type.equals(Long.class) || type.equals(Long.TYPE)) {
					if(!this.isAutoincrementField(m)){//非自增字段
						cv.put(methodname, (Long) retvalue);
					}else{
						if(retvalue!=null && ((Long)retvalue )>0){
							cv.put(methodname, (Long) retvalue);
						}else{
							autoincrementMethod=m;
						}
					}
				}  else if (type.equals(Double.class) ||type.equals(Double.TYPE)) {
					cv.put(methodname, (Double) retvalue);
				}else if (type.equals(Boolean.class) || type.equals(Boolean.TYPE)) {
					cv.put(methodname, (Boolean)retvalue);
				}
			}
		}
		db.insert(tablename, null, cv);

		if (autoincrementMethod != null) {
			// last_insert_rowid is per connection, so it returns the id of the insert just made on
			// db; this query runs only when the key was left for SQLite to assign.
			Cursor cur = db.rawQuery("select last_insert_rowid() newid", new String[] {});
			if (cur.moveToNext()) {
				long id = cur.getLong(cur.getColumnIndex("newid"));
				String setmethodname = "set" + autoincrementMethod.getName().substring(3);
				for (Method m : mmethods) {
					if (setmethodname.equals(m.getName())) {
						try {
							// The setter receives a long, or an int narrowed from the id, to match
							// the getter's return type; the break after the try stops at the first
							// setter with that name even if invoke failed.
							if(autoincrementMethod.getReturnType().equals(Long.class)||autoincrementMethod.getReturnType().equals(Long.TYPE)){
								m.invoke(entity,  id);
								break;
							}else if(autoincrementMethod.getReturnType().equals(Integer.class)||autoincrementMethod.getReturnType().equals(Integer.TYPE)){
								m.invoke(entity, (int)id);
								break;
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						break;
					}
				}

			}
			// The cursor is closed whether or not a row came back.
			cur.close();
		}
	}
	
}
