/*
 * Keeps one send-history row per phone number and message type through DataBaseHelper.
 * inputSendHistory strips dashes from the number and inserts a new row when none exists. It
 * overwrites an existing row only when that row's send completed or failed, or the row is at least
 * 30 minutes old. The change methods write an updated MsgParam back by number, and clearAllState
 * runs the helper's day-based delete. Each method opens its own helper and writable database and
 * closes both before returning, and the synchronized methods serialize on the class.
 */
package com.zalmenix.messageback.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zalmenix.messageback.database.DataBaseHelper;
import com.zalmenix.messageback.database.MsgParam;
import com.zalmenix.messageback.tools.QLog;

public class DBUtil {

	public static String TAG = DBUtil.class.getSimpleName();

	public static synchronized boolean inputSendHistory(Context context, String ID, String msg_type,
			String history_number, String callName, String msg_state, boolean isAbsolute) {
		QLog.d(TAG, "inputSendHistory", "inputSendHistory start~~~!!!!");
		
		boolean isCompleted = false;

		DataBaseHelper db_helper = new DataBaseHelper(context);

		SQLiteDatabase db = db_helper.getWritableDatabase();
		
		String to_number = history_number;
		// For example, "010-1234-5678" is stored and looked up as "01012345678". A null
		// history_number throws here.
		to_number = to_number.replaceAll("-", "");
		
		MsgParam data = new MsgParam();
		data.setServerID(ID);
		data.setTo_number(to_number.replaceAll("-", ""));
		data.setMsgType(msg_type);
		// isEmpty also treats a name made only of spaces as empty, so such names get the fixed
		// label too.
		if(StringUtil.isEmpty(callName)){
			data.setCallName("주소록 목록 외 전화번호");
		}else{
			data.setCallName(callName);
		}
		data.setAbsolute(isAbsolute);
		// New rows start with send time "0" and a completed value of -1.
		data.setSendTime("0");
		data.setCompleted(-1);
		data.setMsg_state(msg_state);

		// The lookup key is the dash-free number plus msg_type, so one number can have a separate
		// row for each type.
		MsgParam beforeData = db_helper.getMsgParamForNum(db, data.getTo_number(), msg_type);

		if (beforeData == null) {
			isCompleted = db_helper.insertMsgTable(db, data);

			db_helper.close();
			db.close();

			if (isCompleted) {
				QLog.d(TAG, "inputSendHistory", "Insert Completed~!!!");
			} else {
				QLog.d(TAG, "inputSendHistory", "Insert Fail~!!!");
				isCompleted = false;
			}
		} else {
			QLog.d(TAG, "inputSendHistory", "beforeData.getMsg_state : " + beforeData.getMsg_state());
			
			// The time test works like this: if a row was inserted 20 minutes ago and is in some
			// other state, then 1,200,000 ms is less than 1,800,000 ms, checkTime returns false,
			// and the row is left alone.
			if (MsgParam.SEND_COMPLETED.equals(beforeData.getMsg_state())
							|| MsgParam.SEND_FAIL.equals(beforeData.getMsg_state())
							|| checkTime(beforeData.getInsertTime(), 1800000)) {		// 30Min
				
				// The existing row keeps its number, send time and completed value; only the
				// fields set below are replaced.
				beforeData.setAbsolute(isAbsolute);
				beforeData.setServerID(ID);
				beforeData.setMsgType(msg_type);
				beforeData.setMsg_state(msg_state);
				if(StringUtil.isEmpty(callName)){
					beforeData.setCallName("주소록 목록 외 전화번호");
				}else{
					beforeData.setCallName(callName);
				}
				isCompleted=db_helper.updateMsgTableForNum(db, beforeData);

				db_helper.close();
				db.close();

				if (isCompleted) {
					QLog.d(TAG, "inputSendHistory", "Update Completed~!!!");
				} else {
					QLog.d(TAG, "inputSendHistory", "Update Fail~!!!");
					isCompleted = false;
				}
			} else {
				QLog.d(TAG, "inputSendHistory", "Not Update~!!!");
				// A recent row that is still in progress blocks the write, and the caller gets
				// false.
				isCompleted = false;

				db_helper.close();
				db.close();
			}

		}

		return isCompleted;
	} // inputSendHistory(Context context, String ID, String msg_type,

	/**
	 * A null data skips the database entirely and returns false.
	 */
	public static synchronized boolean changeMsgState(Context context, MsgParam data, String state) {
		boolean isCompleted = false;
		if(data != null)
		{
			DataBaseHelper db_helper = new DataBaseHelper(context);

			SQLiteDatabase db = db_helper.getWritableDatabase();
			
			// Only these two states set the absolute flag; other states leave it as it was.
			if(MsgParam.ABSOLUTE_SENDED.equals(state) 
					|| MsgParam.ABSOLUTE_START.equals(state))
			{
				data.setAbsolute(true);
			}
			
			data.setMsg_state(state);
			isCompleted = db_helper.updateMsgTableForNum(db, data);

			db_helper.close();
			db.close();

			QLog.d(TAG, "inputSendHistory", "changeMsgState state : " + state + ", isCompleted : " + (isCompleted ? "Completed" : "Fail"));
		}
		return isCompleted;
	}// changeMsgState(Context context, MsgParam data, String state)
	
	public static synchronized boolean changeMsgParam(Context context, MsgParam data) {
		boolean isCompleted = false;
		if(data != null)
		{
			DataBaseHelper db_helper = new DataBaseHelper(context);
			SQLiteDatabase db = db_helper.getWritableDatabase();
			isCompleted = db_helper.updateMsgTableForNum(db, data);
			db_helper.close();
			db.close();
			QLog.d(TAG, "inputSendHistory", "changeMsgParam state : " + data.getMsg_state() + ", isCompleted : " + (isCompleted ? "Completed" : "Fail"));
		}
		return isCompleted;
	}// changeMsgParam(Context context, MsgParam data)
	
	/**
	 * Returns true when no time is stored or at least Term milliseconds have passed since it.
	 */
	public static boolean checkTime(String before, long Term)
	{
		boolean isCheck = true;
		if(before != null)
		{
			// The stored time must parse as a long; anything else throws NumberFormatException. A
			// gap of exactly Term counts as passed: if before is 1000 and now is 1801000, the gap
			// equals 1800000 and the result is true.
			long beforeTime = Long.parseLong(before);
			long cuttentTime = System.currentTimeMillis();
			if(Term > (cuttentTime - beforeTime))
			{
				isCheck = false;
			}
		}
		return isCheck;
	}// checkTime(String before, long Term)

	/**
	 * Unlike the other writers, this method is not synchronized.
	 */
	public static boolean clearAllState(Context context) {
	
		DataBaseHelper db_helper = new DataBaseHelper(context);
		SQLiteDatabase db = db_helper.getWritableDatabase();
		boolean isCompleted= db_helper.deleteMsgTableForDay(db);
		db_helper.close();
		db.close();
		
		return isCompleted;
		
	}
}// End
