package com.zalmenix.messageback;

import android.widget.EditText;
import android.widget.ToggleButton;

import com.zalmenix.messageback.database.PrefsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The way in for a new user: the terms, then the login. */
@RunWith(RobolectricTestRunner.class)
public class EntryTest {

    @Test
    public void theTermsShowTheServersTextsAndBothBoxesLeadToTheLogin() throws Exception {
        AppRun.server(false);
        AgreeActivity agree = Robolectric.buildActivity(AgreeActivity.class).setup().get();
        EditText service = (EditText) agree.findViewById(R.id.edt_service);
        // The terms arrive from the server, so the test waits until the service text holds the
        // server's opening words.
        AppRun.until("the terms", () -> service.getText().toString().startsWith("제1조"));
        assertTrue(((EditText) agree.findViewById(R.id.edt_privacy)).getText().toString().startsWith("수집 항목"));

        // Only the service box is checked, so the login button shows an error dialog and starts
        // nothing.
        agree.findViewById(R.id.toggle_check_service).performClick();
        agree.findViewById(R.id.btn_go_login).performClick();
        assertEquals("이용약관 동의가 필요합니다.", AppRun.dialogMessage());
        assertNull(shadowOf(agree).getNextStartedActivity());

        agree.findViewById(R.id.toggle_check_privacy).performClick();
        // Checking the second box also selects the all-check image, and the button then starts
        // LoginActivity.
        assertTrue(agree.findViewById(R.id.img_allcheck).isSelected());
        agree.findViewById(R.id.btn_go_login).performClick();
        AppRun.next(agree, LoginActivity.class);
    }

    /**
     * Builds a fresh login screen, fills both fields and taps login; callers then check the dialog
     * or the next activity.
     */
    private LoginActivity login(String id, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edt_id)).setText(id);
        ((EditText) login.findViewById(R.id.edt_pw)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    @Test
    public void aMemberLogsInAndReachesTheMainScreen() throws Exception {
        AppRun.server(false);
        LoginActivity login = login("010-1234-5678", "1234");
        AppRun.next(login, MainActivity.class);
        assertEquals(AppRun.MID, PrefsUtil.getMID(RuntimeEnvironment.getApplication()));
        assertEquals("메시지백 테스트", PrefsUtil.getSName(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void anEmptyFieldOrAWrongPasswordKeepsTheUserOnTheLogin() throws Exception {
        AppRun.server(false);
        LoginActivity empty = login("010-1234-5678", "");
        // An empty password is caught before any request, so the dialog is there at once without
        // waiting.
        assertEquals("아이디와 비밀번호를 입력해 주세요.", AppRun.dialogMessage());
        assertNull(shadowOf(empty).getNextStartedActivity());

        LoginActivity wrong = login("010-1234-5678", "9999");
        // The wrong password's error comes back from the server, so the test waits for the dialog
        // to appear.
        AppRun.until("the error", () -> AppRun.dialogMessage() != null && AppRun.dialogMessage().startsWith("잘못된 요청값"));
        assertNull(shadowOf(wrong).getNextStartedActivity());
        assertEquals("", PrefsUtil.getMID(RuntimeEnvironment.getApplication()));
    }
}
