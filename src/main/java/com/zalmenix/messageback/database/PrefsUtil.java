/*
 * Stores and reads single typed values in the app's default SharedPreferences file through static
 * helpers. Every setter takes a fresh Editor from getEditor, writes one key and calls commit(),
 * which writes synchronously on the calling thread. Every getter reads the same file directly and
 * supplies its own fallback for keys never written. The generic putString/getString/putInt/getInt
 * take caller-chosen keys, so they share one key space with the named accessors: getInt(context,
 * "DisplayWidth") reads the stored width but falls back to 1, not 1080. A key written with one
 * type and read with another throws ClassCastException from SharedPreferences.
 */
package com.zalmenix.messageback.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

public class PrefsUtil {

    /**
     * Each call returns a new Editor, so a change only lands once that editor's commit() runs, and
     * edits made on two separate editors are not grouped into one write.
     */
    private static Editor getEditor(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = sp.edit();
        return editor;
    }

    /**
     * String 형의 값을 저장한다
     *
     * @param context
     * @param _key
     * @param _data
     */
    public static void putString(Context context, String _key, String _data) {
        Editor editor = getEditor(context);
        editor.putString(_key, _data);
        // commit() blocks until the write finishes and returns whether it succeeded; that result
        // is dropped here, as it is in every setter below.
        editor.commit();
    }

    public static String getString(Context context, String _key) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns null for an absent key, unlike the named string getters, which fall back to an
        // empty string or another literal.
        return sp.getString(_key, null);
    }

    /**
     * 정수형 값을 저장한다
     *
     * @param context
     * @param _key
     * @param _data
     */
    public static void putInt(Context context, String _key, int _data) {
        Editor editor = getEditor(context);
        editor.putInt(_key, _data);
        editor.commit();
    }

    public static int getInt(Context context, String _key) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Falls back to 1 for an absent key, so a stored 1 and a missing key look the same to
        // callers.
        return sp.getInt(_key, 1);
    }

    public static void setDisplayHeight(Context context, int _value) {
        Editor editor = getEditor(context);
        editor.putInt("DisplayHeight", _value);
        editor.commit();
    }

    public static int getDisplayHeight(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // The 1980 default applies only until setDisplayHeight has stored a value.
        return sp.getInt("DisplayHeight", 1980);
    }

    public static void setDisplayWidth(Context context, int _value) {
        Editor editor = getEditor(context);
        editor.putInt("DisplayWidth", _value);
        editor.commit();
    }

    public static int getDisplayWidth(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getInt("DisplayWidth", 1080);
    }

    public static void setSaveId(Context context, String ID) {
        Editor editor = getEditor(context);
        editor.putString("SaveID", ID);
        editor.commit();
    }

    public static String getSaveId(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Empty string when never saved; setSaveId(context, null) makes putString act as a remove,
        // so this getter then also returns the empty string.
        return sp.getString("SaveID", "");
    }

    public static void setBlogUrl(Context context, String url) {
        Editor editor = getEditor(context);
        editor.putString("BlogUrl", url);
        editor.commit();
    }

    public static String getBlogUrl(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getString("BlogUrl", "");
    }

    public static void setMID(Context context, String SID) {
        Editor editor = getEditor(context);
        // Stored under key "SID", not "MID", so the value is reachable through getMID or
        // getString(context, "SID").
        editor.putString("SID", SID);
        editor.commit();
    }

    public static String getMID(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getString("SID", "");
    }

    public static void setPID(Context context, String value) {
        Editor editor = getEditor(context);
        editor.putString("PID", value);
        editor.commit();
    }

    public static String getPID(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getString("PID", "");
    }

    public static void setSName(Context context, String code) {
        Editor editor = getEditor(context);
        editor.putString("SName", code);
        editor.commit();
    }

    public static String getSName(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getString("SName", "");
    }

    public static void setMobileCallMenu(Context context, int value) {
        Editor editor = getEditor(context);
        editor.putInt("MobileCallMenu", value);
        editor.commit();
    }

    public static int getMobileCallMenu(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getInt("MobileCallMenu", 0);
    }

    public static void setMsgLastSend(Context context, long value) {
        Editor editor = getEditor(context);
        editor.putLong("MessageLastSend", value);
        editor.commit();
    }

    public static long getMsgLastSend(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getLong("MessageLastSend", 0);
    }

    public static void setCatchPhone01(Context context, String value) {
        Editor editor = getEditor(context);
        editor.putString("CatchPhone01", value);
        editor.commit();
    }

    public static String getCatchPhone01(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getString("CatchPhone01", "");
    }

    public static void setCatchPhone02(Context context, String value) {
        Editor editor = getEditor(context);
        editor.putString("CatchPhone02", value);
        editor.commit();
    }

    public static String getCatchPhone02(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getString("CatchPhone02", "");
    }

    public static void setCatchPhone01Type(Context context, String value) {
        Editor editor = getEditor(context);
        editor.putString("CatchPhone01Type", value);
        editor.commit();
    }

    public static String getCatchPhone01Type(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // An unset type reads as "1", not empty, so callers see a value even before
        // setCatchPhone01Type runs; getCatchPhone02Type behaves the same way.
        return sp.getString("CatchPhone01Type", "1");
    }

    public static void setCatchPhone02Type(Context context, String value) {
        Editor editor = getEditor(context);
        editor.putString("CatchPhone02Type", value);
        editor.commit();
    }

    public static String getCatchPhone02Type(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getString("CatchPhone02Type", "1");
    }

    public static void setSendLastMMS(Context context, String value) {
        Editor editor = getEditor(context);
        editor.putString("SendLastMMS", value);
        editor.commit();
    }

    public static String getSendLastMMS(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Falls back to the literal " ,0" rather than an empty string, so this never returns null;
        // an empty result only comes from an empty string stored by setSendLastMMS.
        return sp.getString("SendLastMMS", " ,0");
    }

    public static void setLastInsert(Context context, long SystemTime) {
        Editor editor = getEditor(context);
        editor.putLong("LastInsert", SystemTime);
        editor.commit();
    }

    /**
     * Reads the key written by setLastInsert; 0 means it was never set.
     */
    public static long getLastinsert(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getLong("LastInsert", 0);
    }
}
