/*
 * Holds the fixed request vocabulary for one server endpoint: a base URL, 25 pairs of an action
 * name string and an int code, negative error codes, error message strings and positive result
 * codes. The only logic is getAction, which turns an action name string back into its int code by
 * exact comparison and returns 0 when nothing matches. Every member is static final, so the class
 * keeps no state, needs no instance and sets no order of calls.
 */
package com.zalmenix.messageback.http;

public class ParserComm {

	public static final String App_PhP = "/index.php";
	public static final String Host_Url = "https://service.example/api";

	public static final String Server_Url = Host_Url+App_PhP;

	/**
	 * Only the key text "actionType"; nothing in this class reads it.
	 */
	public static final String ACTION_TYPE = "actionType";


	/**
	 * Each action is a pair: an int CODE_ constant and the String ACTION_ constant beside it.
	 * Codes run consecutively from 100001 to 100025. A new action needs both constants here and a
	 * matching branch in getAction, or getAction returns 0 for its name.
	 */
	public static final int CODE_LOGIN = 100001;
	public static final String ACTION_LOGIN = "MembersLogin";

	public static final int CODE_AGREE = 100002;
	public static final String ACTION_AGREE = "Agreement";

	public static final int CODE_MAIN = 100003;
	public static final String ACTION_MAIN = "MainSimple";

	public static final int CODE_NOTICE = 100004;
	public static final String ACTION_NOTICE = "NoticeList";
	
	public static final int CODE_N_DETAIL = 100005;
	public static final String ACTION_N_DETAIL = "NoticeDetail";
	

	public static final int CODE_MSG_SWITCH = 100006;
	public static final String ACTION_MSG_SWITCH = "MsgSetSwitch";
	
	public static final int CODE_SEND_HISTORY = 100007;
	public static final String ACTION_SEND_HISTORY = "SendHistory";

	public static final int CODE_MSG_SET_ON_OFF = 100008;
	public static final String ACTION_MSG_SET_ON_OFF = "MsgSetOnOff";
	
	public static final int CODE_MSG_SET_CONTENT = 100009;
	public static final String ACTION_MSG_SET_CONTENT = "MsgSetContents";
	
	public static final int CODE_MSG_SET_INFO = 100010;
	public static final String ACTION_MSG_SET_INFO = "MsgSetInfo";

	public static final int CODE_RESTRICT_TIME = 100011;
	public static final String ACTION_RESTRICT_TIME = "RestrictTime";

	public static final int CODE_RESTRICT_TIME_INFO = 100012;
	public static final String ACTION_RESTRICT_TIME_INFO = "RestrictTimeInfo";

	public static final int CODE_RESTRICT_NUMBER = 100013;
	public static final String ACTION_RESTRICT_NUMBER = "RestrictNumber";

	public static final int CODE_RESTRICT_ADD = 100014;
	public static final String ACTION_RESTRICT_ADD = "RestrictAdd";

	public static final int CODE_RESTRICT_CANCEL = 100015;
	public static final String ACTION_RESTRICT_CANCEL = "RestrictCancel";

	public static final int CODE_PUSH_SET = 100016;
	public static final String ACTION_PUSH_SET = "PushSet";
	
	public static final int CODE_PUSH_SET_INFO = 100017;
	public static final String ACTION_PUSH_SET_INFO = "PushSetInfo";
	
	public static final int CODE_DOWNLOAD = 100018;
	public static final String ACTION_DOWNLOAD = "FileDownload";
	
	public static final int CODE_MSG_CHECK = 100019;
	public static final String ACTION_MSG_CHECK = "MsgBackCheck";
	
	public static final int CODE_MSG_RESULT = 100020;
	public static final String ACTION_MSG_RESULT = "MsgBackResult";
	
	public static final int CODE_MSG_BACK_SET_INFO = 100021;
	public static final String ACTION_MSG_BACK_SET_INFO = "MsgBackSetInfo";

	public static final int CODE_REST_SET_ON_OFF = 100022;
	public static final String ACTION_REST_SET_ON_OFF = "MsgSetRest";
	
	public static final int CODE_MOBILECALL_INFO = 100023;
 	public static final String ACTION_MOBILECALL_INFO = "MobileCallSetInfo";
 	
 	public static final int CODE_MOBILECALL_SET = 100024;
  	public static final String ACTION_MOBILECALL_SET = "MobileCallSet";
	
	/**
	 * Last of the 25 actions, so the next unused code is 100026.
	 */
	public static final int CODE_LOGOUT = 100025;
	public static final String ACTION_LOGOUT = "Logout";
	
	

	
	/**
	 * Error codes are 0 or negative, so they never collide with the positive action codes or the
	 * RESULT_ codes below. ERROR_NONE has the same value 0 that getAction returns for an unknown
	 * name, so a bare int cannot tell those two apart.
	 */
	public static final int ERROR_NONE =0 ;
	public static final int ERROR_NETWORK =-1 ;
	public static final int ERROR_CONNECT =-2 ;
	public static final int ERROR_SERVER =-3 ;
	public static final int ERROR_PARSER =-4 ;
	public static final int WRONG_REQUEST =-5 ;
	public static final int ERROR_RESPONSE_FAIL =-6 ;
	public static final int ERROR_SEND_FAIL =-7 ;
	public static final int ERROR_EMPTY = -8;
	
	/**
	 * These message strings are written as Unicode escapes, which the compiler turns into
	 * characters; the \n inside them is a real line break. The shown code does not tie any message
	 * to a particular error code.
	 */
	public static final String ERROR_MSG_DELAY = "\ub124\ud2b8\uc6cc\ud06c\uac00 \uc6d0\ud65c\ud558\uc9c0 \uc54a\uc544 \uc815\ubcf4\ub97c \ubd88\ub7ec\uc62c \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.\n\ub2e4\uc2dc \uc2dc\ub3c4\ud574 \uc8fc\uc2dc\uae30 \ubc14\ub78d\ub2c8\ub2e4.";
	public static final String ERROR_MSG_EMPTY = "\uc11c\ubc84\ub85c\ubd80\ud130 \ubc1b\uc740 \ub370\uc774\ud130\uac00 \uc5c6\uc2b5\ub2c8\ub2e4\n\uc9c0\uc18d\uc801\uc778 \uc624\ub958 \uc2dc \uace0\uac1d\uc13c\ud130\ub85c \uc5f0\ub77d \uc8fc\uc2dc\uae30 \ubc14\ub78d\ub2c8\ub2e4.";
	public static final String ERROR_MSG_NETWORK = "NetWork Error!!\n\ub124\ud2b8\uc6cc\ud06c\uc5d0 \uc5f0\uacb0\ub418\uc5b4 \uc788\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4. \ub124\ud2b8\uc6cc\ud06c \uc5f0\uacb0\uc744 \ud655\uc778\ud574 \uc8fc\uc2dc\uae30 \ubc14\ub78d\ub2c8\ub2e4.";
	public static final String ERROR_MSG_OTHER = "\ud074\ub77c\uc774\uc5b8\ud2b8 \uc5d0\ub7ec\uac00 \ubc1c\uc0dd\ud558\uc600\uc2b5\ub2c8\ub2e4\n\uc9c0\uc18d\uc801\uc778 \uc624\ub958 \uc2dc \uace0\uac1d\uc13c\ud130\ub85c \uc5f0\ub77d \uc8fc\uc2dc\uae30 \ubc14\ub78d\ub2c8\ub2e4.";
	public static final String ERROR_MSG_PARSER = "\uc11c\ubc84\ub85c\ubd80\ud130 \ucda9\ub3cc\ub41c \uac12\uc774 \ubc1c\uc0dd\ud558\uc600\uc2b5\ub2c8\ub2e4\n\uc9c0\uc18d\uc801\uc778 \uc624\ub958 \uc2dc \uace0\uac1d\uc13c\ud130\ub85c \uc5f0\ub77d \uc8fc\uc2dc\uae30 \ubc14\ub78d\ub2c8\ub2e4.";
	public static final String ERROR_MSG_REQUEST = "\uc798\ubabb\ub41c \uc694\uccad\uac12\uc744 \uc804\uc1a1\ud558\uc600\uc2b5\ub2c8\ub2e4\n\uc9c0\uc18d\uc801\uc778 \uc624\ub958 \uc2dc \uace0\uac1d\uc13c\ud130\ub85c \uc5f0\ub77d \uc8fc\uc2dc\uae30 \ubc14\ub78d\ub2c8\ub2e4.";
	public static final String ERROR_MSG_SEND = "\uc804\uc1a1\ub370\uc774\ud130\uc5d0 \ubb38\uc81c\uac00 \ubc1c\uc0dd\ud558\uc600\uc2b5\ub2c8\ub2e4.";
	
	/**
	 * Result codes lie between 100 and 301, well below the 100001 start of the action codes, so
	 * the two sets of values never overlap.
	 */
	public static final int RESULT_OK = 100 ;
	public static final int RESULT_NO_LIST=200 ;
	public static final int RESULT_END=300 ;
	public static final int RESULT_WARNNING=301 ;
	

	/**
	 * Maps an action name to its CODE_ constant by testing the 25 ACTION_ strings in turn with
	 * equals, called on the constant. Matching is exact and case-sensitive: "Logout" gives 100025,
	 * but "logout" or "Logout " with a trailing space gives 0. Because equals is called on the
	 * constant, a null argument just compares unequal and yields 0 instead of throwing.
	 */
	public static int getAction(String ActionType)
	{
		// 0 is the fallback when no branch matches; no action code is 0, so a result of 0 always
		// means the name was not recognised.
		int nResult =0;
		
		// All 25 names are distinct, so the order of the branches never changes the result; it
		// only sets how many comparisons a late entry costs, for example 25 for Logout.
		if( ACTION_LOGIN.equals(ActionType) )
			nResult = CODE_LOGIN;
		else if( ACTION_AGREE.equals(ActionType) )
			nResult = CODE_AGREE;
		else if( ACTION_MAIN.equals(ActionType) )
			nResult = CODE_MAIN;
		else if( ACTION_NOTICE.equals(ActionType) )
			nResult = CODE_NOTICE;
		else if( ACTION_N_DETAIL.equals(ActionType) )
			nResult = CODE_N_DETAIL;
		else if( ACTION_MSG_SWITCH.equals(ActionType) )
			nResult = CODE_MSG_SWITCH;
		else if( ACTION_SEND_HISTORY.equals(ActionType) )
			nResult = CODE_SEND_HISTORY;
		else if( ACTION_MSG_SET_ON_OFF.equals(ActionType) )
			nResult = CODE_MSG_SET_ON_OFF;
		else if( ACTION_MSG_SET_CONTENT.equals(ActionType) )
			nResult = CODE_MSG_SET_CONTENT;
		else if( ACTION_MSG_SET_INFO.equals(ActionType) )
			nResult = CODE_MSG_SET_INFO;
		else if( ACTION_RESTRICT_TIME.equals(ActionType) )
			nResult = CODE_RESTRICT_TIME;
		else if( ACTION_RESTRICT_TIME_INFO.equals(ActionType) )
			nResult = CODE_RESTRICT_TIME_INFO;
		else if( ACTION_RESTRICT_NUMBER.equals(ActionType) )
			nResult = CODE_RESTRICT_NUMBER;
		else if( ACTION_RESTRICT_ADD.equals(ActionType) )
			nResult = CODE_RESTRICT_ADD;
		else if( ACTION_RESTRICT_CANCEL.equals(ActionType) )
			nResult = CODE_RESTRICT_CANCEL;
		else if( ACTION_PUSH_SET.equals(ActionType) )
			nResult = CODE_PUSH_SET;
		else if( ACTION_PUSH_SET_INFO.equals(ActionType) )
			nResult = CODE_PUSH_SET_INFO;
		else if( ACTION_DOWNLOAD.equals(ActionType) )
			nResult = CODE_DOWNLOAD;
		else if( ACTION_MSG_CHECK.equals(ActionType) )
			nResult = CODE_MSG_CHECK;
		else if( ACTION_MSG_RESULT.equals(ActionType) )
			nResult = CODE_MSG_RESULT;
		else if( ACTION_MSG_BACK_SET_INFO.equals(ActionType) )
			nResult = CODE_MSG_BACK_SET_INFO;
		else if( ACTION_REST_SET_ON_OFF.equals(ActionType) )
			nResult = CODE_REST_SET_ON_OFF;
		else if( ACTION_MOBILECALL_INFO.equals(ActionType) )
			nResult = CODE_MOBILECALL_INFO;
		else if( ACTION_MOBILECALL_SET.equals(ActionType) )
			nResult = CODE_MOBILECALL_SET;
		else if( ACTION_LOGOUT.equals(ActionType) )
			nResult = CODE_LOGOUT;
		
		// For example "NoticeDetail" fails the first four tests, matches the fifth and returns
		// 100005.
		return nResult;
	}

}
