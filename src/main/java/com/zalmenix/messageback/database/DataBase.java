/*
 * Defines the table and column names that the SQLite schema code and the row mappers share. It
 * covers two tables, one for push records and one for per-recipient message settings, and each
 * inherits the _ID column from BaseColumns.
 */
package com.zalmenix.messageback.database;

import android.provider.BaseColumns;

public class DataBase {

    // Push Table - Push 정보저장
    public static final class PushData implements BaseColumns {

        /**
         * The CREATE statements use IF NOT EXISTS, so renaming any of these constants on an
         * existing install leaves the old column name in place until DATABASE_VERSION is raised.
         */
        public static final String TABLE_NAME = "push_database";

        public static final String NOTIFY_ID = "notify_id";
        public static final String SEQ_NO = "seqno";
        public static final String PUSH_TYPE = "push_type";
    }

    // Msg Table - 메일백 Setting 정보
    public static final class MsgData implements BaseColumns {
        public static final String TABLE_NAME = "msg_database";

        public static final String SERVER_ID = "server_id";
        public static final String MSG_TYPE = "msg_type";
        public static final String CALL_NAME = "call_name";
        public static final String ABSOLUTE = "is_absolute";
        public static final String TO_NUMBER = "to_number";
        public static final String SEND_TIME = "send_time";
        public static final String COMPLETED = "completed";
        public static final String INSERT_TIME = "insert_time";
        public static final String MSG_STATE = "msg_state";
        public static final String MMS_MESSAGE = "mms_message";
        public static final String MMS_IMG_LIST = "mms_img_list";
    }


}
