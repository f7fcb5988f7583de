/*
 * Stores and queries NewEntity measurement rows through the afinal FinalDb, keyed by user id, a
 * cmd code and a time in milliseconds. One static FinalDb is shared by every instance and created
 * on the first construction, and getInstance normally hands out a single helper. The query methods
 * build SQL statements or where clauses as strings, computing day windows from a start time plus
 * fixed millisecond offsets. The two-argument delete removes a task's readings and trims old sleep
 * and step rows.
 */
package com.braveto.w22.utils;

import android.content.Context;

import com.braveto.w22.constant.NewEntity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.db.sqlite.DbModel;

/**
 * @Description: 操作数据库
 */
public class NewDBHelper {
	/**
	 * The cmd code is stored in each row. Codes 1 to 5 are single readings that getTaskData and
	 * delete work on, 6 is steps, and 7 to 9 are sleep stages read by getSleepList.
	 */
	public static final int CMD_BLOOD = 1, CMD_HR = 2, CMD_BR = 3, CMD_MOOD = 4, CMD_FATIGUE = 5,CMD_STEP = 6,CMD_SLEEP_DEEP = 7,CMD_SLEEP_LIGHT = 8,CMD_SLEEP_WAKE = 9;

	/**
	 * getMaxTime and getNewStep use this table name directly in raw SQL, while the other methods
	 * go through FinalDb with NewEntity.class.
	 */
	private static final String DB_TABLE = "table_user";

	private static NewDBHelper dbHelper = null;

	/**
	 * Static, so it is created only once; a later constructor call with another context keeps the
	 * first db.
	 */
	private static FinalDb db;

	public NewDBHelper(Context context) {

			if (db == null)
				db = FinalDb.create(context);
	}

	public static NewDBHelper getInstance(Context context) {
		// A new helper is built when either the helper or db is missing; because db is static, the
		// constructor reuses an existing one.
		if (dbHelper == null || db == null) {
			dbHelper = new NewDBHelper(context);
		}
		return dbHelper;
	}

	public void insert(NewEntity dEntity) {
		db.save(dEntity);
	}


	
	/**
	 * The where text is handed to FinalDb as is, so the caller writes the whole condition.
	 */
	public void delete(String where)
	{
		db.deleteByWhere(NewEntity.class, where);
	}
	
	public List<NewEntity> getALL() {
		return db.findAll(NewEntity.class);
	}

	/**
	 * @Title: getMaxTime
	 * @Description: 根据条件统计出最大时间点
	 * @return 最大时间点
	 */
	public long getMaxTime(long uId, int cmd) {
		// For uId 42 and cmd 6 the statement becomes "select max(time) from table_user where cmd=6
		// and userId =42". The result is read back under the key "max(time)" and parsed from a
		// String. No match, a null maximum or any exception gives 0.
		long maxTime = 0;
		try {  
			StringBuffer  whereBuilder = new StringBuffer();
			whereBuilder.append("select");
			whereBuilder.append(" ");
			whereBuilder.append("max(time)");
			whereBuilder.append(" ");
			whereBuilder.append("from");
			whereBuilder.append(" ");
			whereBuilder.append(DB_TABLE);
			whereBuilder.append(" ");
			whereBuilder.append("where");
			whereBuilder.append(" ");
			
			whereBuilder.append("cmd=");
			whereBuilder.append(cmd);
			whereBuilder.append(" ");
			whereBuilder.append("and");
			whereBuilder.append(" ");
			whereBuilder.append("userId ");
			whereBuilder.append("=");
			whereBuilder.append(uId);
			DbModel model = db.findDbModelBySQL(whereBuilder.toString());

			if(model!=null&&model.getDataMap()!=null&&model.getDataMap().get("max(time)") !=null) {
				maxTime = Long.valueOf((String) model.getDataMap().get("max(time)"));
			}
		} catch (Exception e) {
			return 0;
		}
		
		return maxTime;
	}

	/**
	 * Joins the entries as key=value pairs separated by '&', with none after the last, e.g.
	 * "a=1&b=2"; the pair order follows the HashMap's iteration order.
	 */
	private String get(HashMap<String, Object> result) {
		StringBuilder sb = new StringBuilder();
		Iterator<Map.Entry<String, Object>> it = result.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, Object> en = it.next();
			sb.append(en.getKey());
			sb.append('=');
			sb.append(en.getValue());
			if (it.hasNext()) {
				sb.append('&');
			}
		}
		return sb.toString();
	}

	/**
	 * @Title: getNewStep
	 * @Description: 获取当天最新记录的步数
	 * @return 步数
	 */
	public long getNewStep(long uId, long dayTime) {  
	 

		// The window is [dayTime, dayTime + 86400000), one day in milliseconds; dayTime 0 covers
		// times 0 to 86399999. Selecting * together with max(time) makes SQLite take the other
		// columns from the row with the greatest time, so "value" is the user's latest step count
		// that day. The method returns 0 when no value is found.
		StringBuffer whereBuilder1 = new StringBuffer();
		whereBuilder1.append("select *,max(");
		whereBuilder1.append("time");
			
		whereBuilder1.append(")");
		whereBuilder1.append(" ");
		whereBuilder1.append("from");
		whereBuilder1.append(" ");
		whereBuilder1.append(DB_TABLE);
            
		whereBuilder1.append(" ");
		whereBuilder1.append("where");
		whereBuilder1.append(" ");
		
		whereBuilder1.append("time");
		whereBuilder1.append(" ");
		whereBuilder1.append(">");
		whereBuilder1.append("=");
		whereBuilder1.append(dayTime);
		
		whereBuilder1.append(" ");
		whereBuilder1.append("and");
		whereBuilder1.append(" ");
		whereBuilder1.append("time");
		whereBuilder1.append(" ");
		whereBuilder1.append("<");
		whereBuilder1.append(dayTime + 86400000L);
		
		
		
		whereBuilder1.append(" ");
		whereBuilder1.append("and");
		whereBuilder1.append(" ");
		whereBuilder1.append(" ");
		whereBuilder1.append("cmd");
		whereBuilder1.append("=");
		whereBuilder1.append(CMD_STEP);
		whereBuilder1.append(" ");
		whereBuilder1.append("and");
		whereBuilder1.append(" ");
		whereBuilder1.append("userId ");
		whereBuilder1.append("=");
		whereBuilder1.append(uId);

		DbModel model = db.findDbModelBySQL(whereBuilder1.toString());
			
		if(model.getDataMap()!=null&&model.getDataMap().get("value") !=null) {
			long siteRank = Long.valueOf((String) model.getDataMap().get("value"));
			return siteRank;
		}else{
			return 0;
		}

	}

	

	/**
	 * @Title: getTaskData
	 * @Description: 根据条件获取当天的最新的值
	 * @param uId
	 * @param dayStartTime
	 * @return
	 */
	public List<NewEntity> getTaskData(long uId, long dayStartTime) {
		
		// Matches only rows whose time equals dayStartTime exactly and whose cmd is one of codes 1
		// to 5 for this user.
		StringBuffer whereBuilder = new StringBuffer();
		whereBuilder.append("time");
		whereBuilder.append(" ");
		whereBuilder.append("=");
		whereBuilder.append(" ");
		whereBuilder.append(dayStartTime);
		whereBuilder.append(" ");
		whereBuilder.append("and");
		whereBuilder.append(" ");
		whereBuilder.append("userId ");
		whereBuilder.append("=");
		whereBuilder.append(uId);

		whereBuilder.append(" ");
		whereBuilder.append("and");
		whereBuilder.append(" ");
		
		whereBuilder.append("cmd in ");
		whereBuilder.append("(");
		whereBuilder.append(NewDBHelper.CMD_BLOOD+",");
		whereBuilder.append(NewDBHelper.CMD_HR+",");
		whereBuilder.append(NewDBHelper.CMD_BR+",");
		whereBuilder.append(NewDBHelper.CMD_MOOD+",");
		whereBuilder.append(NewDBHelper.CMD_FATIGUE);
		whereBuilder.append(")");
		return db.findAllByWhere(NewEntity.class, whereBuilder.toString());
	}

	//查询当天起点前4小时到起点后9小时内的 wake、light、deep 睡眠数据
		public List<NewEntity> getSleepList(long uId, long dayStartTime) {
			// 14400000 ms is 4 h and 32400000 ms is 9 h. For a dayStartTime at midnight the window
			// runs from 20:00 the evening before up to, but not including, 09:00, and rows come
			// back oldest first.
			StringBuffer whereBuilder = new StringBuffer();
			whereBuilder.append("time");
			whereBuilder.append(" ");
			whereBuilder.append(">=");
			whereBuilder.append(dayStartTime-14400000L);
			whereBuilder.append(" ");
			whereBuilder.append("and");
			whereBuilder.append(" ");
			whereBuilder.append("time");
			whereBuilder.append(" ");
			whereBuilder.append("<");
			whereBuilder.append(32400000L+dayStartTime);
			whereBuilder.append(" ");
			whereBuilder.append("and");
			whereBuilder.append(" ");
			whereBuilder.append("userId ");
			whereBuilder.append("=");
			whereBuilder.append(uId);
			whereBuilder.append(" ");
			whereBuilder.append("and");
			whereBuilder.append(" ");
			
			whereBuilder.append("cmd in ");
			whereBuilder.append("(");
			whereBuilder.append(NewDBHelper.CMD_SLEEP_DEEP+",");
			whereBuilder.append(NewDBHelper.CMD_SLEEP_LIGHT+",");
			whereBuilder.append(NewDBHelper.CMD_SLEEP_WAKE);
			whereBuilder.append(")");
			whereBuilder.append(" ");
			whereBuilder.append("order by time");
			return db.findAllByWhere(NewEntity.class, whereBuilder.toString());
		}
	
	/**
	 * @Title: delete
	 * @Description: 删除uid在该时间点的值，以及72小时前的睡眠和步数数据
	 * @param uid
	 */
	public void delete(long uid,long taskTime) {
		// The first pass deletes only this user's codes 1 to 5 at exactly taskTime.
		StringBuffer whereBuilder = new StringBuffer();
		whereBuilder.append("time");
		whereBuilder.append(" ");
		whereBuilder.append("=");
		whereBuilder.append(" ");
		whereBuilder.append(taskTime);
		whereBuilder.append(" ");
		whereBuilder.append("and");
		whereBuilder.append(" ");
		whereBuilder.append("userId ");
		whereBuilder.append("=");
		whereBuilder.append(uid);
		whereBuilder.append(" ");
		whereBuilder.append("and");
		whereBuilder.append(" ");
		whereBuilder.append("cmd in ");
		whereBuilder.append("(");
		whereBuilder.append(NewDBHelper.CMD_BLOOD+",");
		whereBuilder.append(NewDBHelper.CMD_HR+",");
		whereBuilder.append(NewDBHelper.CMD_BR+",");
		whereBuilder.append(NewDBHelper.CMD_MOOD+",");
		whereBuilder.append(NewDBHelper.CMD_FATIGUE);
		whereBuilder.append(")");


        db.deleteByWhere(NewEntity.class, whereBuilder.toString());
        // The buffer is cleared so that the second where clause is not appended to the first.
        whereBuilder.delete(0,whereBuilder.length());
        whereBuilder.append("time <=");
        // 259200000 ms is 72 h. Rows at or before taskTime - 72 h are removed.
        whereBuilder.append(taskTime - 259200000L);
        whereBuilder.append(" and ");
		whereBuilder.append("userId ");
		whereBuilder.append("=");
		whereBuilder.append(uid);
		whereBuilder.append(" ");
		whereBuilder.append("and");
		whereBuilder.append(" ");
		whereBuilder.append("cmd in ");
		whereBuilder.append("(");
		whereBuilder.append(NewDBHelper.CMD_SLEEP_DEEP+",");
		whereBuilder.append(NewDBHelper.CMD_SLEEP_LIGHT+",");
		whereBuilder.append(NewDBHelper.CMD_SLEEP_WAKE+",");
		whereBuilder.append(NewDBHelper.CMD_STEP);
		whereBuilder.append(")");

        // Sleep and step rows newer than the cutoff are kept, and so are readings 1 to 5 at times
        // other than taskTime.
        db.deleteByWhere(NewEntity.class, whereBuilder.toString());
	}

	/**
	 * 删除该用户的全部数据
	 */
	public void deleteDB(long uid) {
		// Removes every row of this user whatever its cmd or time; deleteDB() below removes all
		// users' rows.
		StringBuffer whereBuilder = new StringBuffer();
		whereBuilder.append("userId ");
		whereBuilder.append("=");
		whereBuilder.append(uid);
		db.deleteByWhere(NewEntity.class, whereBuilder.toString());
	}
	public void deleteDB() {
		db.deleteAll(NewEntity.class);
	}
}
