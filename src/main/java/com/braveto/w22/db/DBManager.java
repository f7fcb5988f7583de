/*
 * Reads and writes measurement rows in the person table and package names in the plugin table of
 * helodata.db. All instances share one static DBHelper and one static writable SQLiteDatabase,
 * which getInstance opens lazily. A DBManager must therefore be constructed before any query.
 * closeDB clears both, so the next construction reopens them. Most list methods copy cursor rows
 * into Person objects. querybyDate instead builds a sorted day summary of Child items: ordinary
 * measurements, one latest step count with a derived distance, and one combined sleep entry.
 */
package com.braveto.w22.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.braveto.helolx.GlobalData;
import com.braveto.w22.adpter.Child;
import com.braveto.w22.constant.AppInfo;
import com.braveto.w22.utils.DateUtils;
import com.braveto.w22.utils.MeasureChildComparator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Vector;

public class DBManager {

	/**
	 * Shared by all instances; set by the first constructor call and cleared by closeDB.
	 */
	private static DBHelper helper;
	private static SQLiteDatabase db;

	/**
	 * Opens the writable database on first use and reuses it afterwards. It is synchronized so
	 * that concurrent first callers open it only once. It needs helper to be set, which the
	 * constructor does.
	 */
	private static synchronized SQLiteDatabase getInstance() {
		if (db == null) {
			db = helper.getWritableDatabase();
		}
		return db;
	}
	/**
	 * Only the first Context given creates the helper; later constructions reuse it until closeDB
	 * clears it.
	 */
	public DBManager(Context context) {
		if (null == helper) {
			helper = new DBHelper(context);
		}
		getInstance();
	}

	/**
	 * add persons
	 * 
	 * @param persons
	 */
	public void add(List<Person> persons) {
		// One transaction covers the whole batch. If any insert throws, setTransactionSuccessful
		// is skipped and endTransaction rolls back every row of this call.
		getInstance().beginTransaction();
		try {
			for (Person person : persons) {
				// The leading null lets SQLite assign _id. The six parameters follow the column
				// order userid, measuretype, measuredate, measureData, macaddr, quality.
				getInstance()
						.execSQL(
								"INSERT INTO person VALUES(null, ?, ?, ?, ?,?, ?)",
								new Object[] { person.userid, person.measuretype,
										person.measuredate, person.measureData,
										person.macaddr ,person.quality});
			}
			getInstance().setTransactionSuccessful();
		} finally {
			getInstance().endTransaction();
		}
	}

	/**
	 * delete all records of a user
	 * 
	 * @param userId
	 */
	public void deleteOldPerson(String userId) {
		// Removes every person row whose userid matches, whatever its type or date.
		getInstance().delete("person", "userid = ?",
				new String[] { String.valueOf(userId) });
	}

	/**
	 * update a record by id
	 * 
	 * @param id
	 * @param values
	 */
	public void update(int id,ContentValues values) {
		getInstance().update("person", values, "_id = ?",
				new String[] { String.valueOf(id)});
	}

	public void updateQuality(ContentValues values) {
		// Sets values on all rows of the listed measurement types that still have no quality,
		// across all users. whereArgs is null because the clause has no placeholders.
		getInstance().update("person", values, "quality is null and measuretype in ('Heart Rate','Breath Rate','Oxygen','Blood Pressure','Mood','Fatigue')",null);
	}
	/**
	 * query all records of a user, return list
	 * 
	 * @return List<Person>
	 */
	public List<Person> query(String usserId) {
		ArrayList<Person> list = new ArrayList<Person>();
		Cursor c = queryTheCursor(usserId);
		// Only _id, measuretype, userid, measuredate and measureData are copied, so macaddr and
		// quality stay null on the returned objects.
		while (c.moveToNext()) {
			Person person = new Person();
			person._id = c.getInt(c.getColumnIndex("_id"));
			person.measuretype = c.getString(c.getColumnIndex("measuretype"));
			person.userid = c.getInt(c
					.getColumnIndex("userid"));
			person.measuredate = c.getString(c
					.getColumnIndex("measuredate"));
			person.measureData = c.getString(c.getColumnIndex("measureData"));
			list.add(person);
		}
		c.close();
		return list;
	}
	
	/**
	 * query all persons, return list
	 * 
	 * @return List<Person>
	 */
	public List<Person> queryPersons() {
		ArrayList<Person> list = new ArrayList<Person>();
		Cursor c = queryTheCursor();
		while (c.moveToNext()) {
			Person person = new Person();
			person._id = c.getInt(c.getColumnIndex("_id"));
			person.measuretype = c.getString(c.getColumnIndex("measuretype"));
			person.userid = c.getInt(c
					.getColumnIndex("userid"));
			person.measuredate = c.getString(c
					.getColumnIndex("measuredate"));
			person.measureData = c.getString(c.getColumnIndex("measureData"));
			list.add(person);
		}
		c.close();
		return list;
	}

	/**
	 * query all records of a user with the given type, return list
	 * 
	 * @return List<Person>
	 */
	public List<Person> queryFromType(String usserId, String type) {
		ArrayList<Person> list = new ArrayList<Person>();
		Cursor c = queryTheTypeData(usserId, type);
		while (c.moveToNext()) {
			Person person = new Person();
			person._id = c.getInt(c.getColumnIndex("_id"));
			person.measuretype = c.getString(c.getColumnIndex("measuretype"));
			person.userid = c.getInt(c
					.getColumnIndex("userid"));
			person.measuredate = c.getString(c
					.getColumnIndex("measuredate"));
			person.measureData = c.getString(c.getColumnIndex("measureData"));
			list.add(person);
		}
		c.close();
		return list;
	}
	/**
	 * query by date, return list
	 * 
	 * @return List<Person>
	 */
	public List<Person> getSteps(String usserId,String type,String date) {
		ArrayList<Person> list = new ArrayList<Person>();
		// The cursor holds at most one row, the highest _id of that type whose measuredate starts
		// with date, so the list has zero or one element.
		Cursor c = queryTheTypeData(usserId, type,date);
		while (c.moveToNext()) {
			Person person = new Person();
			person._id = c.getInt(c.getColumnIndex("_id"));
			person.measuretype = c.getString(c.getColumnIndex("measuretype"));
			person.userid = c.getInt(c
					.getColumnIndex("userid"));
			person.measuredate = c.getString(c.getColumnIndex("measuredate"));
			person.measureData = c.getString(c.getColumnIndex("measureData"));
			list.add(person);
		}
		c.close();
		
		return list;
	}
	
	/**
	 * query by date, return {deep sleep, light sleep}
	 * 
	 * @return long[]
	 */
	public long[] getSleep(String usserId,String date) {
		long totalDeepSleep = 0, totalLightSleep = 0;
		Cursor c = querySleepbyLikeDate(usserId, date);
		int i = c.getCount();
		if (i>0) {
			while (c.moveToNext()) {
				String type = c.getString(c
						.getColumnIndex("measuretype"));
				// Rows are summed by type. TURN OVER rows, which the cursor also returns, fall
				// through both branches. Each summed measureData must parse as a long, or
				// Long.valueOf throws.
				if (type.equals("SLEEP LIGHT")) {
					totalLightSleep = totalLightSleep
							+ Long.valueOf(c.getString(c
									.getColumnIndex("measureData")));
				} else if(type.equals("SLEEP DEEP")) {
					totalDeepSleep = totalDeepSleep
							+ Long.valueOf(c.getString(c
									.getColumnIndex("measureData")));
				}
			}
		}
		c.close();
		// Deep sleep comes first, then light sleep.
		long deepNlight[] = {totalDeepSleep,totalLightSleep};
		return deepNlight;
	}

	
	/**
	 * query the measurements and sleep summary of a day, sorted
	 * 
	 * @param userId
	 * @param selectDate
	 * @return Vector<Child>
	 */
	
	public Vector<Child> querybyDate(String userId,String selectDate){
		// format parses the stored measuredate. format3, format2 and format4 render it as
		// hour:minute, as the day, and as the full date with an unpadded month.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat format3 = new SimpleDateFormat("HH:mm");
		SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat format1=new SimpleDateFormat("E, dd MMM yyyy");
		SimpleDateFormat format4=new SimpleDateFormat("yyyy-M-dd HH:mm:ss");
		Vector<Child> childs = new Vector<Child>();
		Cursor cursor = querybyLikeDate(userId, selectDate);
		// Tracks the step row with the greatest timestamp; the start value of -1 lets the first
		// parsed step row win.
		long totalStepTimestamp = -1;
		Child totalStep = null;
		while (cursor.moveToNext()) {
			Child child = new Child();
			child.setId(cursor.getInt(cursor.getColumnIndex("_id")));
			String type = cursor.getString(cursor.getColumnIndex("measuretype"));
			child.setMeasureType(type);
			child.setUserId(cursor.getInt(cursor.getColumnIndex("userid")));
			// 用时间格式来改造
			Date measureDate = null;
			String measureDateStr = cursor.getString(cursor
					.getColumnIndex("measuredate"));
			String quality = cursor.getString(cursor.getColumnIndex("quality"));
			child.setQuality(quality);
			Log.v("measureDateStr", measureDateStr);
			try {
				measureDate = format.parse(measureDateStr);
				child.setTime(format3.format(measureDate));
				child.setDateDay(format2.format(measureDate));
				child.setDateFull(format4.format(measureDate));
				// Seconds since the epoch, used to pick the latest step row and to time each
				// entry.
				long timestamp = measureDate.getTime() / 1000;
				child.setTimestamp(timestamp);
				if("Steps".equals(type)){
					if(timestamp > totalStepTimestamp){
						totalStepTimestamp = timestamp;
						totalStep = child;
					}
				}
			} catch (ParseException e) {
				e.printStackTrace();
				// A measuredate that does not match the pattern ends the loop, so the rest of that
				// day's rows are not read.
				break;
			}
			child.setName(cursor.getString(cursor.getColumnIndex("measureData")));
			// Step rows are held back here; only the latest one is added after the loop.
			if("Steps".equals(type)){//Steps类型单独处理
				continue;
			}
			childs.add(child);
		}
		cursor.close();
		if(totalStep!=null){
			//只加一份当前最新的步数到列表
			childs.add(totalStep);
			// The distance entry copies the latest step entry and changes only its name and type.
			// For example, a step value of "1000" gives 1000 × 0.762 = 762.0. parseFloat throws if
			// the stored value is not numeric.
			Child distance = new Child(totalStep);
			String stepStr = distance.getName();
			float distanceFloat = Float.parseFloat(stepStr);
			float distanceFloatNew = (float) (distanceFloat*0.762);
			distance.setName(String.valueOf(distanceFloatNew));//当前步数*步宽
			distance.setMeasureType("Distance");
			childs.add(distance);
		}
		//渲染睡眠记录
		long totatSleep = 0;
		long totalDeepSleep = 0, totalLightSleep = 0, wakeUpCount = 0;
		String date = "";
		// Sleep rows of the day are summed as in getSleep. date ends as the measuredate of the
		// last row read, and that sets the time of the Sleep entry.
		Cursor c = querySleepbyLikeDate(userId, selectDate);
		int i = c.getCount();
		if (i != 0) {
			while (c.moveToNext()) {
				String type = c.getString(c
						.getColumnIndex("measuretype"));
				if (type.equals("SLEEP LIGHT")) {
					totalLightSleep = totalLightSleep
							+ Long.valueOf(c.getString(c
									.getColumnIndex("measureData")));
				} else if(type.equals("SLEEP DEEP")) {
					totalDeepSleep = totalDeepSleep
							+ Long.valueOf(c.getString(c
									.getColumnIndex("measureData")));
				}
				date = c.getString(c
						.getColumnIndex("measuredate"));
				
			}
			
			// Turn-over rows are read for GlobalData.USER_ID, and only those on the selected day
			// count. Each adds its parsed value, with 0 counted as 1 and a non-numeric value also
			// counted as 1. For example, "0", "3" and "x" give 1 + 3 + 1 = 5.
			List<Person> listPerson = queryFromType(GlobalData.USER_ID+"", "TURN OVER");
			if (listPerson != null) {
				for (int nTurnOver = 0; nTurnOver < listPerson.size(); nTurnOver++) {
					Person person = listPerson.get(nTurnOver);
					if(DateUtils.isSameDay(person.measuredate, "yyyy-MM-dd HH:mm:ss", selectDate, "yyyy-MM-dd")){
						//0- 起夜(次) 
						try {
							int wakeUpNumber = Integer.parseInt(person.measureData);
							if(wakeUpNumber==0){
								wakeUpNumber = 1;
							}
							wakeUpCount += wakeUpNumber;
						} catch (NumberFormatException e) {
							wakeUpCount += 1;
						}
					}
				}
			}
		
			totatSleep = totalDeepSleep + totalLightSleep;
			// The total is split into the quotient and remainder by 60, both shown with two
			// digits. For example, 125 gives "02:05".
			long minute = totatSleep / 60;
			long second = totatSleep % 60;
			
			Child child = new Child();
			child.setMeasureType("Sleep");
			child.setDate(date);
			try {
				Date measureDate = format.parse(date);
				child.setTime(format3.format(measureDate));
				child.setDateDay(format2.format(measureDate));
				child.setDateFull(format4.format(measureDate));
				child.setDeepSleep(totalDeepSleep);
				child.setWakeUp(wakeUpCount);
				child.setLightSleep(totalLightSleep);
				child.setName(String.format("%02d", minute) + ":"
						+ ((second > 9) ? second : "0" + second));
				// The unsplit total is also kept, as a string, in bp.
				child.setBp(String.valueOf(totatSleep));
				long timestamp = measureDate.getTime() / 1000;
				child.setTimestamp(timestamp);
				childs.add(child);
			} catch (ParseException e) {
				// If the last sleep date cannot be parsed, no Sleep entry is added.
				e.printStackTrace();
			}
		}
		c.close();
		//按时间进行排序
		Collections.sort(childs, new MeasureChildComparator());
		return childs;
	}
	
	/**
	 * A sort of 1 reads the oldest row of the type (lowest _id); any other value reads the newest.
	 * The list holds at most one Person.
	 */
	public List<Person> queryFromOneType(String userId, String measuretype, int sort) {
		ArrayList<Person> list = new ArrayList<Person>();
		Cursor c;
		if (sort == 1) {
			c = queryTheOneTypeData(userId, measuretype, sort);
		} else {
			c = queryTheOneTypeData(userId, measuretype);
		}

		while (c.moveToNext()) {
			Person person = new Person();
			person._id = c.getInt(c.getColumnIndex("_id"));
			person.measuretype = c.getString(c.getColumnIndex("measuretype"));
			person.userid = c.getInt(c
					.getColumnIndex("userid"));
			person.measuredate = c.getString(c
					.getColumnIndex("measuredate"));
			person.measureData = c.getString(c.getColumnIndex("measureData"));
			list.add(person);
			Log.d("sqs", "取出的第一个倒序数据:" + person.measureData + "时间：" + person.measuredate + "类型:" + person.measuretype);
		}
		c.close();
		return list;
	}

	/**
	 * Reads up to two rows of the type: the two oldest when sort is 1, otherwise the two newest
	 * with the newest first.
	 */
	public List<Person> queryFromTwoType(String userId, String measuretype, int sort) {
		ArrayList<Person> list = new ArrayList<Person>();
		Cursor c;
		if (sort == 1) {
			c = queryTheTwoTypeData(userId, measuretype, sort);
		} else {
			c = queryTheTwoTypeData(userId, measuretype);
		}

		while (c.moveToNext()) {
			Person person = new Person();
			person._id = c.getInt(c.getColumnIndex("_id"));
			person.measuretype = c.getString(c.getColumnIndex("measuretype"));
			person.userid = c.getInt(c
					.getColumnIndex("userid"));
			person.measuredate = c.getString(c
					.getColumnIndex("measuredate"));
			person.measureData = c.getString(c.getColumnIndex("measureData"));
			list.add(person);
			Log.d("sqs", "取出的第一个倒序数据:" + person.measureData + "时间：" + person.measuredate + "类型:" + person.measuretype);
		}
		c.close();
		return list;
	}
	public Cursor queryTheTypeData(String userId, String type) {
		return getInstance().rawQuery(
				"SELECT * FROM person where userid = ? and measuretype=?",
				new String[] { userId, type });
	}
	
	public Cursor queryTheTypeData(String userId, String type ,String date) {
		// LIKE with date + "%" is a prefix match, so a day in yyyy-MM-dd form matches every time
		// on that day. ORDER BY _id DESC LIMIT 1 keeps the most recently inserted match.
		return getInstance().rawQuery(
				"SELECT * FROM person where userid = ? and measuretype=? AND measuredate LIKE ? ORDER BY _id DESC LIMIT 1",
				new String[] { userId, type ,date+"%"});
	}
	
	public Cursor querybyLikeDate(String userId, String selectDate) {
		return getInstance()
				.rawQuery(
						"SELECT * FROM person where userid=? AND measuredate LIKE ? and measuretype NOT IN ('SLEEP DEEP','SLEEP LIGHT','TURN OVER')",
						new String[] { userId, selectDate + "%" });
	}

	public Cursor querySleepbyLikeDate(String userId, String selectDate) {
		return getInstance()
				.rawQuery(
						"SELECT * FROM person where userid=? AND measuredate LIKE ? and measuretype IN ('SLEEP DEEP','SLEEP LIGHT','TURN OVER')",
						new String[] { userId, selectDate + "%" });
	}

	public Cursor queryTheOneTypeData(String userId, String type) {
		return getInstance().rawQuery(
				"SELECT * FROM person where userid=? and measuretype=? order by _id desc limit 1",
				new String[] { userId, type });
	}

	public Cursor queryTheTwoTypeData(String userId, String type) {
		return getInstance().rawQuery(
				"SELECT * FROM person where userid=? and measuretype=? order by _id desc limit 2",
				new String[] { userId, type });
	}

	// 正序，第一个
	public Cursor queryTheOneTypeData(String userId, String type, int sort) {
		// The sort argument only selects this overload; its value is not read.
		return getInstance().rawQuery(
				"SELECT * FROM person where userid=? and measuretype=? order by _id asc limit 1",
				new String[] { userId, type });
	}

	// 正序，前两个
	public Cursor queryTheTwoTypeData(String userId, String type, int sort) {
		return getInstance().rawQuery(
				"SELECT * FROM person where userid=? and measuretype=? order by _id asc limit 2",
				new String[] { userId, type });
	}

	public Cursor queryTheCursor(String usserId) {
		return getInstance().rawQuery("SELECT * FROM person where userid=?", new String[]{usserId});
	}
	public Cursor queryTheCursor() {
		return getInstance().rawQuery("SELECT * FROM person", null);
	}
	
	
	public void add(String pkgName) {
		// Each call adds a new row, so the same name can be stored more than once. delete removes
		// every row with that name.
		getInstance().execSQL("INSERT INTO plugin VALUES(null,?)", new Object[] {pkgName});
	}
	
	public void delete(String pkgName) {
		getInstance().delete("plugin", "pluginname=?", new String[]{pkgName});
	}
	public List<AppInfo> queryPlugin() {
		Cursor c = getInstance().rawQuery("SELECT * FROM plugin", null);
		List<AppInfo> list = new ArrayList<AppInfo>();
		while (c.moveToNext()) {
			AppInfo appInfo = new AppInfo();
			appInfo.setPkgName(c.getString(c.getColumnIndex("pluginname")));
			list.add(appInfo);
		}
		c.close();
		return list;
	}
	/**
	 * clear all data
	 */
	
	public void truncates() {
		// Empties both tables but keeps them, and their schema, in place.
		getInstance().execSQL("DELETE FROM person");
		getInstance().execSQL("DELETE FROM plugin");
	}

	/**
	 * close database
	 */
	public void closeDB() {
		// Afterwards a new DBManager must be constructed before any further call, because
		// getInstance needs helper to reopen the database.
		getInstance().close();
		db = null;
		helper = null;
	}
	
}
