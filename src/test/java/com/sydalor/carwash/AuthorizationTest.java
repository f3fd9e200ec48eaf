/*
 * Drives the activation-code screen the way the start screen opens it on a first run. Before each
 * test, the version check gets the current version as its answer, and the screen started for a
 * result is built from that intent. Codes go out through send, which queues the server's answer
 * before the tap so that the request finds it waiting. served then takes the request and runs the
 * answer on the main looper. Results are handed back to the start screen by hand through
 * receiveResult, because two built activities are not linked.
 */
package com.sydalor.carwash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.sydalor.carwash.activities.Activity0Scaner;
import com.sydalor.carwash.api.Function;
import com.sydalor.carwash.authorization.ActivityAuthorization0;
import com.sydalor.carwash.authorization.ActivityAuthorization1;

import java.util.Map;

import okhttp3.mockwebserver.MockResponse;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The authorization screen, opened by the start screen for a result on a first run. */
public class AuthorizationTest extends WithServer {

    /**
     * Kept so that results can be delivered back to it after the authorization screen finishes.
     */
    private ActivityAuthorization0 start;
    /**
     * The start screen's request for the authorization screen. Its intent is the one receiveResult
     * must be given.
     */
    private ShadowActivity.IntentForResult opened;
    private ActivityAuthorization1 activity;

    @Before
    public void openFromStartScreen() throws Exception {
        // Version 4 is the answer that leads to authorization on a first run. It is queued before
        // the tap because the request leaves on the click.
        server.enqueue(new MockResponse().setBody("{\"version\": \"4\"}"));
        start = Robolectric.buildActivity(ActivityAuthorization0.class).setup().get();
        start.findViewById(R.id.llBtnGo).performClick();
        // Without this wait and looper run, the answer isn't handled yet and no activity has been
        // started.
        served();
        opened = shadowOf(start).getNextStartedActivityForResult();
        activity = Robolectric.buildActivity(ActivityAuthorization1.class, opened.intent).setup().get();
    }

    private EditText code() {
        return activity.findViewById(R.id.etActivationCode);
    }

    private void send(String code, String answer) {
        server.enqueue(new MockResponse().setBody(answer));
        code().setText(code);
        activity.findViewById(R.id.llBtnSendActivationCode).performClick();
    }

    @Test
    public void rightCodeReturnsOkAndStartScreenOpensScanner() throws Exception {
        send("CW000001", "{\"result\":\"true\"}");
        // The code travels in the form field version1. served also runs the answer, so the screen
        // is already finishing by the next assertion.
        Map<String, String> form = form(served());
        assertEquals("CW000001", form.get("version1"));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        // Given RESULT_OK, the start screen stores the first-start flag as "true" and starts the
        // scanner.
        shadowOf(start).receiveResult(opened.intent, Activity.RESULT_OK, null);
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("true", new Function().getStringResource(context, Function.KEY_FIRST_START));
        assertEquals(Activity0Scaner.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongOrUnreadableAnswerClearsCodeWithDialog() throws Exception {
        // A "false" result counts as a rejected code: the field is emptied and the form is shown
        // again for another try.
        send("CW999999", "{\"result\":\"false\"}");
        served();
        assertEquals("Ошибка кода авторизации", dialogTitle());
        assertEquals("", code().getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llData).getVisibility());

        // An answer that isn't JSON gets the server-error title instead of the code-error one, and
        // the screen stays open.
        send("CW000001", "<html>");
        served();
        assertEquals("Ошибка работы с сервером", dialogTitle());
        assertEquals("", code().getText().toString());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void codeOfWrongLengthIsClearedWithoutRequest() {
        // Seven characters against the eight of CW000001, so the length check rejects the code
        // before any request. The count stays at 1, the version check from setup.
        code().setText("1234567");
        activity.findViewById(R.id.llBtnSendActivationCode).performClick();
        assertEquals("Ошибка кода авторизации", dialogTitle());
        assertEquals("", code().getText().toString());
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void backWhenIdleCancelsAndStartScreenShowsForm() throws Exception {
        send("CW000001", "{\"result\":\"false\"}");
        // Back is ignored while the request is still pending; the screen only closes once the
        // answer has been handled.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        served();

        // Once idle, the back button cancels. Given RESULT_CANCELED, the start screen returns to
        // its form with the progress hidden.
        activity.findViewById(R.id.llBtnBack).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        shadowOf(start).receiveResult(opened.intent, Activity.RESULT_CANCELED, null);
        assertEquals(View.VISIBLE, start.findViewById(R.id.llData).getVisibility());
        assertEquals(View.GONE, start.findViewById(R.id.llProgress).getVisibility());
    }
}
