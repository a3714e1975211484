/*
 * Robolectric tests of DBUtil's send history rows, read back through DataBaseHelper.
 * inputSendHistory adds or takes over the row for a number and type and returns whether it wrote.
 * changeMsgState sets a row's state, and row() and rowsIn() query by number and type or by state.
 * The exact counts rely on Robolectric giving each test a fresh application and so an empty
 * database.
 */
package com.zalmenix.messageback.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zalmenix.messageback.database.DataBaseHelper;
import com.zalmenix.messageback.database.MsgParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DBUtilTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Looks the row up by a dash-free number and type, and closes the database before returning
     * the result.
     */
    private MsgParam row(String number, String type) {
        DataBaseHelper helper = new DataBaseHelper(context);
        SQLiteDatabase db = helper.getReadableDatabase();
        MsgParam param = helper.getMsgParamForNum(db, number, type);
        db.close();
        return param;
    }

    private ArrayList<MsgParam> rowsIn(String state) {
        DataBaseHelper helper = new DataBaseHelper(context);
        SQLiteDatabase db = helper.getReadableDatabase();
        ArrayList<MsgParam> list = helper.getMsgListForSendBefore(db, state);
        db.close();
        return list;
    }

    @Test
    public void aNewNumberInsertsALiveRowIsLeftAloneAndAnEndedRowIsTakenOver() {
        // The arguments here are server id, type, number, name, state and a flag. The number goes
        // in with dashes but is found below without them, so it is stored dash-free. The empty
        // name is stored as the fixed label for a number that is not in the contacts.
        assertTrue(DBUtil.inputSendHistory(context, "1", "0", "010-1234-5678", "", MsgParam.SERVICE_START, false));
        MsgParam first = row("01012345678", "0");
        assertEquals(MsgParam.SERVICE_START, first.getMsg_state());
        assertEquals("주소록 목록 외 전화번호", first.getCallName());

        // While the row for this number and type is still in SERVICE_START, a second insert
        // returns false and leaves the row untouched, including its server id "1".
        assertFalse(DBUtil.inputSendHistory(context, "2", "0", "01012345678", "Kim", MsgParam.SERVICE_START, false));
        assertEquals("1", row("01012345678", "0").getServerID());

        // Once the row is SEND_COMPLETED or SEND_FAIL, an insert reuses it: the id stays the same,
        // the state goes back to SERVICE_START and the name is replaced.
        for (String ended : new String[]{MsgParam.SEND_COMPLETED, MsgParam.SEND_FAIL}) {
            DBUtil.changeMsgState(context, row("01012345678", "0"), ended);
            assertTrue(DBUtil.inputSendHistory(context, "3", "0", "01012345678", "Kim", MsgParam.SERVICE_START, true));
            MsgParam taken = row("01012345678", "0");
            assertEquals(MsgParam.SERVICE_START, taken.getMsg_state());
            assertEquals("Kim", taken.getCallName());
            assertEquals(first.getId(), taken.getId());
        }
    }

    @Test
    public void aStateChangeByADashedNumberKeepsTheRowDashFree() {
        DBUtil.inputSendHistory(context, "1", "0", "01012345678", "", MsgParam.SERVICE_START, false);
        MsgParam dashed = row("01012345678", "0");
        // Only the object's number gains dashes. The update still finds the stored dash-free row,
        // so changeMsgState matches on the number without dashes.
        dashed.setTo_number("010-1234-5678");
        assertTrue(DBUtil.changeMsgState(context, dashed, MsgParam.SEND_FAIL));
        assertEquals(MsgParam.SEND_FAIL, row("01012345678", "0").getMsg_state());
    }

    @Test
    public void sameNumberOfAnotherTypeIsItsOwnRow() {
        assertTrue(DBUtil.inputSendHistory(context, "1", "0", "01012345678", "", MsgParam.SERVICE_START, false));
        // The type is part of the key, so type "2" for the same number makes a second row.
        assertTrue(DBUtil.inputSendHistory(context, "1", "2", "01012345678", "", MsgParam.SERVICE_START, false));
        assertEquals(2, rowsIn(MsgParam.SERVICE_START).size());
    }

    @Test
    public void rowsAreListedByStateOldestFirst() {
        DBUtil.inputSendHistory(context, "a", "0", "01011112222", "", MsgParam.SERVICE_START, false);
        DBUtil.inputSendHistory(context, "b", "1", "01033334444", "", MsgParam.POP_START, false);
        DBUtil.inputSendHistory(context, "c", "0", "01055556666", "", MsgParam.SERVICE_START, false);

        // Two of the three rows share SERVICE_START and come back in insertion order, "a" before
        // "c". The POP_START row is listed only under its own state.
        ArrayList<MsgParam> waiting = rowsIn(MsgParam.SERVICE_START);
        assertEquals(2, waiting.size());
        assertEquals("01011112222", waiting.get(0).getTo_number());
        assertEquals("01055556666", waiting.get(1).getTo_number());
        assertEquals(1, rowsIn(MsgParam.POP_START).size());
        assertTrue(rowsIn(MsgParam.SEND_COMPLETED).isEmpty());
    }
}
