/*
 * Opens the MessageBack SQLite database and does every row read and write for its push table and
 * message table. SQLiteOpenHelper calls onCreate on first open, which builds both tables, and
 * calls onUpgrade when the stored version is below DATABASE_VERSION, which drops and rebuilds
 * them. Each insert, update and delete takes an SQLiteDatabase that the caller has already opened,
 * turns the returned row id or count into a boolean, and logs it. Reads turn a cursor into
 * PushParam or MsgParam objects and close the cursor before returning. Message rows are matched
 * either by _id or by dash-stripped to_number together with msg_type.
 */
package com.zalmenix.messageback.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.zalmenix.messageback.params.PushParam;
import com.zalmenix.messageback.tools.QLog;
import com.zalmenix.messageback.utils.StringUtil;

import java.util.ArrayList;

public class DataBaseHelper extends SQLiteOpenHelper {

    public static String TAG = DataBaseHelper.class.getSimpleName();
    /**
     * Raising this number makes onUpgrade run on the next open, which discards every stored push
     * and message row instead of migrating them.
     */
    public static final int DATABASE_VERSION = 2;
    Context mContext;

    public DataBaseHelper(Context context) {
        super(context, "MessageBack", null, DATABASE_VERSION);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Both builders use CREATE TABLE IF NOT EXISTS, so the call to onCreate from onUpgrade
        // only recreates the tables because they were dropped first.
        createPushTable(db);
        createMsgTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any upgrade, from any older version, ends with both tables empty; there is no
        // per-version migration step.
        db.execSQL("DROP TABLE IF EXISTS " + DataBase.PushData.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + DataBase.MsgData.TABLE_NAME);
        onCreate(db);
    }

    private void createPushTable(SQLiteDatabase db) {
        QLog.i(TAG, "createRequestPushTable()");
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS " + DataBase.PushData.TABLE_NAME + " (");
        // INTEGER PRIMARY KEY makes _id the SQLite rowid, so an insert that omits it gets an id
        // assigned automatically, normally one more than the largest existing id and starting at
        // 1.
        sb.append(BaseColumns._ID + " INTEGER PRIMARY KEY,");
        // SQLite has no LONG type; under SQLite's affinity rules this declared name gives the
        // column NUMERIC affinity, which still stores whole numbers as integers.
        sb.append(DataBase.PushData.NOTIFY_ID + " LONG,");
        sb.append(DataBase.PushData.PUSH_TYPE + " TEXT,");
        sb.append(DataBase.PushData.SEQ_NO + " INT");
        sb.append(")");
        db.execSQL(sb.toString());
    }

    private void createMsgTable(SQLiteDatabase db){
        QLog.i(TAG, "createMsgTable()");
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS "+DataBase.MsgData.TABLE_NAME+" (");
        sb.append(BaseColumns._ID + " INTEGER PRIMARY KEY,");
        sb.append(DataBase.MsgData.SERVER_ID + " TEXT,");
        sb.append(DataBase.MsgData.MSG_TYPE + " TEXT,");
        sb.append(DataBase.MsgData.CALL_NAME + " TEXT,");
        // is_absolute holds 1 for true and 0 for false as written below, and completed stores the
        // int from MsgParam unchanged.
        sb.append(DataBase.MsgData.ABSOLUTE + " INT,");
        sb.append(DataBase.MsgData.TO_NUMBER + " TEXT,");
        sb.append(DataBase.MsgData.SEND_TIME + " TEXT,");
        sb.append(DataBase.MsgData.COMPLETED + " INT,");
        // insert_time receives System.currentTimeMillis() as a decimal string in a TEXT column, so
        // sorting on it compares characters: the order is chronological only while all values have
        // the same digit count, and "999" would sort after "1000".
        sb.append(DataBase.MsgData.INSERT_TIME + " TEXT,");
        sb.append(DataBase.MsgData.MSG_STATE + " TEXT,");
        sb.append(DataBase.MsgData.MMS_MESSAGE + " TEXT,");
        sb.append(DataBase.MsgData.MMS_IMG_LIST + " TEXT");
        sb.append(")");
        db.execSQL(sb.toString());
    }
    /**
     * Adds one push row. A field is copied only when it carries a value: notify id and seqno must
     * be above zero, and push type must not be empty according to StringUtil.isEmpty. Otherwise
     * that column stays NULL. The method returns false when db.insert returns -1.
     */
    public boolean insertPushTable(SQLiteDatabase db, PushParam param) {
        boolean result = true;
        ContentValues values = new ContentValues();
        // If none of the three checks pass, the ContentValues is empty. With a null nullColumnHack
        // SQLite cannot form an INSERT from it, so insert returns -1 and this method returns
        // false.
        if (0 < param.getNotifyId()) {
            values.put(DataBase.PushData.NOTIFY_ID, param.getNotifyId());
        }
        if (0 < param.getSeqno()) {
            values.put(DataBase.PushData.SEQ_NO, param.getSeqno());
        }if (!StringUtil.isEmpty(param.getPush_type())) {
            values.put(DataBase.PushData.PUSH_TYPE, param.getPush_type());
        }

        long newRowId = db.insert(DataBase.PushData.TABLE_NAME, null, values);
        if(newRowId == -1){
            QLog.i(TAG, "insertRequestPushTable()_Fail~~~~~~~~!!!!!!!!!!!!!!!!!!!!");
            result = false;
        }else{
            QLog.i(TAG, "insertRequestPushTable()_Success~~~~~~~~!!!!!!!!!!!!!!!!!!!!");
            result = true;
        }
        return result;
    }
    /**
     * Adds one message row from every MsgParam field, null ones included, and returns false only
     * when db.insert returns -1. The param's id is not written; SQLite assigns the new _id.
     */
    public boolean insertMsgTable(SQLiteDatabase db, MsgParam data){
        boolean result = true;

        ContentValues values = new ContentValues();
        values.put(DataBase.MsgData.SERVER_ID, data.getServerID());
        values.put(DataBase.MsgData.MSG_TYPE, data.getMsgType());
        values.put(DataBase.MsgData.CALL_NAME, data.getCallName());
        // The boolean becomes 1 or 0 to fit the INT column; setData and setOneData map only 1 back
        // to true.
        values.put(DataBase.MsgData.ABSOLUTE, data.isAbsolute()? 1:0);
        values.put(DataBase.MsgData.TO_NUMBER, data.getTo_number());
        values.put(DataBase.MsgData.SEND_TIME, data.getSendTime());
        values.put(DataBase.MsgData.COMPLETED, data.getCompleted());
        // insert_time is the time of this write, not a value taken from the param, so
        // getMsgListForSendBefore returns rows in the order they were written.
        values.put(DataBase.MsgData.INSERT_TIME, String.valueOf(System.currentTimeMillis()));
        values.put(DataBase.MsgData.MSG_STATE, data.getMsg_state());
        values.put(DataBase.MsgData.MMS_MESSAGE, data.getMmsMessage());
        values.put(DataBase.MsgData.MMS_IMG_LIST, data.getMmsImgList());

        long newRowId = db.insert(DataBase.MsgData.TABLE_NAME, null, values);
        if(newRowId == -1){
            QLog.i(TAG, "insertMsgTable()_Fail~~~~~~~~!!!!!!!!!!!!!!!!!!!!");
            result = false;
        }else{
            QLog.i(TAG, "insertMsgTable()_Success~~~~~~~~!!!!!!!!!!!!!!!!!!!!");
            result = true;
        }
        return result;
    }

    /**
     * Rewrites the push row whose _id equals param.getId(). It uses the same conditional copy as
     * insertPushTable, so a field that fails its check keeps its stored value instead of being
     * cleared.
     */
    public boolean updateRequestPushTable(SQLiteDatabase db, PushParam param) {
        boolean result = true;
        ContentValues values = new ContentValues();
        if (0 < param.getNotifyId()) {
            values.put(DataBase.PushData.NOTIFY_ID, param.getNotifyId());
        }
        if (0 < param.getSeqno()) {
            values.put(DataBase.PushData.SEQ_NO, param.getSeqno());
        }
        if (!StringUtil.isEmpty(param.getPush_type())) {
            values.put(DataBase.PushData.PUSH_TYPE, param.getPush_type());
        }
        // If every field was skipped, the ContentValues is empty, and SQLiteDatabase.update throws
        // an IllegalArgumentException for empty values instead of returning 0.
        String selection = BaseColumns._ID + " = ? ";
        String[] selectionArgs = { String.valueOf(param.getId()) };

        int count = db.update(
                DataBase.PushData.TABLE_NAME,
                values,
                selection,
                selectionArgs);
        // A count of 0 means no row has that _id; for example, an id of 0 matches nothing because
        // auto-assigned ids start at 1.
        if (count == 0) {
            result = false;
            QLog.i(TAG, "updateRequestPushTable()_Fail~~~~~~~~!!!!!!!!!!!!!!!!!!!!");
        }else{
            QLog.i(TAG, "updateRequestPushTable()_Success~~~~~~~~!!!!!!!!!!!!!!!!!!!!");
            result = true;
        }
        return result;
    }
    /**
     * Overwrites every column of the message row whose _id equals param.getId() and writes null
     * for fields that were never set. Because insert_time is reset to now, an updated row moves to
     * the end of the ascending insert_time order used by getMsgListForSendBefore and
     * getMsgParamForNum.
     */
    public boolean updateMsgTable(SQLiteDatabase db, MsgParam param){
        boolean result = true;

        ContentValues values = new ContentValues();
        values.put(DataBase.MsgData.SERVER_ID, param.getServerID());
        values.put(DataBase.MsgData.MSG_TYPE, param.getMsgType());
        values.put(DataBase.MsgData.CALL_NAME, param.getCallName());
        values.put(DataBase.MsgData.ABSOLUTE, param.isAbsolute()? 1:0);
        values.put(DataBase.MsgData.TO_NUMBER, param.getTo_number());
        values.put(DataBase.MsgData.SEND_TIME, param.getSendTime());
        values.put(DataBase.MsgData.COMPLETED, param.getCompleted());
        values.put(DataBase.MsgData.INSERT_TIME, String.valueOf(System.currentTimeMillis()));
        values.put(DataBase.MsgData.MSG_STATE, param.getMsg_state());
        values.put(DataBase.MsgData.MMS_MESSAGE, param.getMmsMessage());
        values.put(DataBase.MsgData.MMS_IMG_LIST, param.getMmsImgList());

        String selection = BaseColumns._ID + " = ? ";
        // A MsgParam made with new keeps id 0 until it is read back through setData or setOneData.
        // Passing such an object here matches no row and returns false.
        String[] selectionArgs = { String.valueOf(param.getId()) };

        int count = db.update(
                DataBase.MsgData.TABLE_NAME,
                values,
                selection,
                selectionArgs);
        if (count == 0) {
            result = false;
            QLog.i(TAG, "updateMsgTable()_Fail~~~~~~~~!!!!!!!!!!!!!!!!!!!!");
        }else{
            QLog.i(TAG, "updateMsgTable()_Success~~~~~~~~!!!!!!!!!!!!!!!!!!!!");
            result = true;
        }
        return result;
    }

    /**
     * Updates by recipient instead of by id. Every row whose stored to_number equals the
     * dash-stripped number and whose msg_type matches receives the same values, so more than one
     * row can change. getTo_number() must be non-null because replaceAll is called on it.
     */
    public boolean updateMsgTableForNum(SQLiteDatabase db, MsgParam param){
        boolean result = true;
        ContentValues values = new ContentValues();
        values.put(DataBase.MsgData.SERVER_ID, param.getServerID());
        values.put(DataBase.MsgData.MSG_TYPE, param.getMsgType());
        values.put(DataBase.MsgData.CALL_NAME, param.getCallName());
        values.put(DataBase.MsgData.ABSOLUTE, param.isAbsolute()? 1:0);
        // to_number is written dash-free, the form that lookups compare against.
        values.put(DataBase.MsgData.TO_NUMBER, param.getTo_number().replaceAll("-",""));
        values.put(DataBase.MsgData.SEND_TIME, param.getSendTime());
        values.put(DataBase.MsgData.COMPLETED, param.getCompleted());
        values.put(DataBase.MsgData.INSERT_TIME, String.valueOf(System.currentTimeMillis()));
        values.put(DataBase.MsgData.MSG_STATE, param.getMsg_state());
        values.put(DataBase.MsgData.MMS_MESSAGE, param.getMmsMessage());
        values.put(DataBase.MsgData.MMS_IMG_LIST, param.getMmsImgList());

        // The selection compares with the dash-stripped number, for example "12-34" is matched as
        // "1234". insertMsgTable stores to_number as given, so a row inserted with dashes in its
        // number is not found here.
        String selection = DataBase.MsgData.TO_NUMBER + " = ?  AND " + DataBase.MsgData.MSG_TYPE + " = ? ";
        String[] selectionArgs = { String.valueOf(param.getTo_number().replaceAll("-","")), param.getMsgType() };

        int count = db.update(
                DataBase.MsgData.TABLE_NAME,
                values,
                selection,
                selectionArgs);
        if (count == 0) {
            result = false;
            QLog.i(TAG, "updateMsgTableForNum()_Fail~~~~~~~~!!!!!!!!!!!!!!!!!!!!");
        }else{
            QLog.i(TAG, "updateMsgTableForNum()_Success~~~~~~~~!!!!!!!!!!!!!!!!!!!!");
            result = true;
        }
        return result;
    }

    /**
     * Removes the push row whose _id equals param.getId(); false means no row had that id.
     */
    public boolean deletePushTable(SQLiteDatabase db, PushParam param){
        boolean result = true;
        String selection = BaseColumns._ID + " = ? ";
        String[] selectionArgs = { String.valueOf(param.getId()) };
        int deletedRows = db.delete(DataBase.PushData.TABLE_NAME, selection, selectionArgs);
        if(deletedRows == 0){
            result = false;
            QLog.i(TAG, "deleteRequestPushTable()_Fail~~~~~~~~!!!!!!!!!!!!!!!!!!!!");
        }else{
            QLog.i(TAG, "deleteRequestPushTable()_Success~~~~~~~~!!!!!!!!!!!!!!!!!!!!");
            result = true;
        }
        return result;
    }
    /**
     * Works like deletePushTable on the message table; only param's id is read.
     */
    public boolean deleteMsgTable(SQLiteDatabase db, MsgParam param){
        boolean result = true;
        String selection = BaseColumns._ID + " = ? ";
        String[] selectionArgs = { String.valueOf(param.getId()) };
        int deletedRows = db.delete(DataBase.MsgData.TABLE_NAME, selection, selectionArgs);
        if(deletedRows == 0){
            result = false;
            QLog.i(TAG, "deleteMsgTable()_Fail~~~~~~~~!!!!!!!!!!!!!!!!!!!!");
        }else{
            QLog.i(TAG, "deleteMsgTable()_Success~~~~~~~~!!!!!!!!!!!!!!!!!!!!");
            result = true;
        }
        return result;
    }

    /**
     * The null where clause matches every row, so the whole message table is cleared whatever the
     * rows' insert_time values are.
     */
    public boolean deleteMsgTableForDay(SQLiteDatabase db){
        boolean result = true;
        int deletedRows = db.delete(DataBase.MsgData.TABLE_NAME, null, null);
        if(deletedRows == 0){
            result = false;
            QLog.i(TAG, "deleteMsgTableForDay()_Fail~~~~~~~~!!!!!!!!!!!!!!!!!!!!");
        }else{
            QLog.i(TAG, "deleteMsgTableForDay()_Success~~~~~~~~!!!!!!!!!!!!!!!!!!!!");
            result = true;
        }
        return result;
    }

    /**
     * Reads every push row in _id order and passes the cursor to PushParam.setData; the cursor is
     * closed as soon as setData returns.
     */
    public ArrayList<PushParam> getPushList(SQLiteDatabase db) {
        Cursor cur = null;
        ArrayList<PushParam> result = null;
        cur = db.query(DataBase.PushData.TABLE_NAME,	null, null, null, null, null, BaseColumns._ID);
        result = PushParam.setData(cur);
        cur.close();
        if (result == null) {
            result = null;
            QLog.i(TAG, "getRequestPush()_Fail~~~~~~~~!!!!!!!!!!!!!!!!!!!!");
        }else {
            QLog.i(TAG, "getRequestPush()_Success~~~~~~~~!!!!!!!!!!!!!!!!!!!!");
        }
        return result;
    }

    /**
     * Reads every message row in _id order. MsgParam.setData creates its list before reading, so
     * an empty table gives an empty list.
     */
    public ArrayList<MsgParam> getMsgList(SQLiteDatabase db) {
        Cursor cur = null;
        ArrayList<MsgParam> result = null;
        cur = db.query(DataBase.MsgData.TABLE_NAME,	null, null, null, null, null, BaseColumns._ID);
        result = MsgParam.setData(cur);
        cur.close();
        if (result == null) {
            result = null;
            QLog.i(TAG, "getMsgList()_Fail~~~~~~~~!!!!!!!!!!!!!!!!!!!!");
        }else {
            QLog.i(TAG, "getMsgList()_Success~~~~~~~~!!!!!!!!!!!!!!!!!!!!");
        }
        return result;
    }

    /**
     * Returns the rows whose msg_state equals msgState exactly, for example MsgParam.NORMAL_START,
     * with the oldest insert_time first.
     */
    public ArrayList<MsgParam> getMsgListForSendBefore(SQLiteDatabase db, String msgState) {
        Cursor cur = null;
        ArrayList<MsgParam> result = null;

        String selection = DataBase.MsgData.MSG_STATE + " = ? ";
        String[] selectionArgs = { msgState };

        // The projection names every column that setData reads. Leaving one out would make
        // getColumnIndex return -1, and reading that column from the cursor would then fail.
        String[] projection = {
                DataBase.MsgData._ID,
                DataBase.MsgData.SERVER_ID,
                DataBase.MsgData.MSG_TYPE,
                DataBase.MsgData.CALL_NAME,
                DataBase.MsgData.ABSOLUTE,
                DataBase.MsgData.TO_NUMBER,
                DataBase.MsgData.SEND_TIME,
                DataBase.MsgData.COMPLETED,
                DataBase.MsgData.INSERT_TIME,
                DataBase.MsgData.MSG_STATE,
                DataBase.MsgData.MMS_MESSAGE,
                DataBase.MsgData.MMS_IMG_LIST
        };
        String sortOrder =  DataBase.MsgData.INSERT_TIME + " ASC";

        cur = db.query(DataBase.MsgData.TABLE_NAME,	projection, selection, selectionArgs, null, null, sortOrder);
        result = MsgParam.setData(cur);
        cur.close();

        if (result == null) {
            result = null;
            QLog.i(TAG, "getMsgList()_Fail~~~~~~~~!!!!!!!!!!!!!!!!!!!!");
        }else {
            QLog.i(TAG, "getMsgList()_Success~~~~~~~~!!!!!!!!!!!!!!!!!!!!");
        }
        return result;
    }


    /**
     * Finds the message row for a number and a type and returns null when nothing matches. num
     * must be non-null; removing its dashes makes it comparable with the dash-free numbers that
     * updateMsgTableForNum writes.
     */
    public MsgParam getMsgParamForNum(SQLiteDatabase db, String num, String msgType) {
        MsgParam result = null;
        Cursor cur = null;
        num = num.replaceAll("-","");

        String selection = DataBase.MsgData.TO_NUMBER + " = ?  AND " + DataBase.MsgData.MSG_TYPE + " =? ";
        String[] selectionArgs = { String.valueOf(num), msgType };

        String[] projection = {
                DataBase.MsgData._ID,
                DataBase.MsgData.SERVER_ID,
                DataBase.MsgData.MSG_TYPE,
                DataBase.MsgData.CALL_NAME,
                DataBase.MsgData.ABSOLUTE,
                DataBase.MsgData.TO_NUMBER,
                DataBase.MsgData.SEND_TIME,
                DataBase.MsgData.COMPLETED,
                DataBase.MsgData.INSERT_TIME,
                DataBase.MsgData.MSG_STATE,
                DataBase.MsgData.MMS_MESSAGE,
                DataBase.MsgData.MMS_IMG_LIST
        };
        // The ascending order matters: setOneData keeps the last row it reads, so when several
        // rows match, the one with the latest insert_time is returned.
        String sortOrder =  DataBase.MsgData.INSERT_TIME + " ASC";

        cur = db.query(DataBase.MsgData.TABLE_NAME,	projection, selection, selectionArgs, null, null, sortOrder);
        result = MsgParam.setOneData(cur);
        cur.close();

        return result;
    }


}
