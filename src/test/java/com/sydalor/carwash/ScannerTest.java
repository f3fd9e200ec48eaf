/*
 * Covers the scanner screen's two kinds of requests. A scanned VIN becomes a GET to the
 * transporters' task service, and sendRequest(0) fetches the phone list, then sends one SMS per
 * phone through /api.php. scan plays the camera screen's part by returning a SCAN_RESULT extra.
 * served waits for each request and runs the answer the worker thread hands back to the main
 * looper. Answers are queued in the order the app asks, since queued responses go out first in,
 * first out. The last test swaps the queue for a dispatcher that drops requests.
 */
package com.sydalor.carwash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.zxing.integration.android.IntentIntegrator;
import com.sydalor.carwash.activities.Activity0Scaner;
import com.sydalor.carwash.api.Function;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class ScannerTest extends WithServer {

    /**
     * Seventeen characters, the length of a VIN. The same value must come back in the task request
     * and in the SMS text.
     */
    private static final String VIN = "XTA21099043512345";

    private Activity0Scaner activity;

    @Before
    public void open() {
        activity = Robolectric.buildActivity(Activity0Scaner.class).setup().get();
    }

    /** Taps the scan button and answers as the camera screen does once it has read the QR code. */
    private ShadowActivity.IntentForResult scan() {
        activity.findViewById(R.id.llBtnScaner).performClick();
        ShadowActivity.IntentForResult scanner = shadowOf(activity).getNextStartedActivityForResult();
        // RESULT_OK with SCAN_RESULT is what the screen reads as a finished scan, and it sends the
        // task request from there.
        shadowOf(activity).receiveResult(scanner.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", VIN));
        return scanner;
    }

    @Test
    public void scannedCarGetsTransportersTask() throws Exception {
        // Queued before the scan, because handling the scan result already sends the task request.
        server.enqueue(new MockResponse().setBody("{\"result\": \"created\"}"));
        ShadowActivity.IntentForResult scanner = scan();
        // These pin the started intent to IntentIntegrator's request code and a QR-only scan with
        // the beep on.
        assertEquals(IntentIntegrator.REQUEST_CODE, scanner.requestCode);
        assertEquals("com.google.zxing.client.android.SCAN", scanner.intent.getAction());
        assertEquals("QR_CODE", scanner.intent.getStringExtra("SCAN_FORMATS"));
        assertTrue(scanner.intent.getBooleanExtra("BEEP_ENABLED", false));

        RecordedRequest request = served();
        assertEquals("GET", request.getMethod());
        HttpUrl url = request.getRequestUrl();
        assertEquals("/transporter/send.php", url.encodedPath());
        assertEquals(VIN, url.queryParameter("vin"));
        assertEquals("Мойка", url.queryParameter("sklad"));
        // ceh is sent as a dash, not left empty.
        assertEquals("-", url.queryParameter("ceh"));
        // uid is CarWashAppRequest followed by four groups of a dash and four digits, e.g.
        // CarWashAppRequest-1234-5678-9012-3456.
        assertTrue(url.queryParameter("uid").matches("CarWashAppRequest(-\\d{4}){4}"));
        // dattime is a date and time to the second, with no fraction and no zone.
        assertTrue(url.queryParameter("dattime").matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d"));
        assertEquals("Успех", dialogTitle());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llData).getVisibility());
    }

    @Test
    public void transportersGetOneSmsEach() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"result\": \"created\"}"));
        scan();
        // The task request is taken first, so that the next served call gets the phone list.
        served();
        // Two phones, so two SMS answers follow. The queue matches the app's order: list, then one
        // SMS per phone.
        server.enqueue(new MockResponse().setBody(
                "<phones><phone Name=\"Иван\" Num=\"+70000000001\"/><phone Name=\"Пётр\" Num=\"+70000000002\"/></phones>"));
        server.enqueue(new MockResponse().setBody("{\"result\": \"true\"}"));
        server.enqueue(new MockResponse().setBody("{\"result\": \"true\"}"));

        activity.sendRequest(0);
        RecordedRequest phones = served();
        // The phone list is fetched with a POST to a plain file path.
        assertEquals("POST /Phones.xml", phones.getMethod() + " " + phones.getPath());
        String[][] sent = {{"Иван", "+70000000001"}, {"Пётр", "+70000000002"}};
        for (String[] phone : sent) {
            RecordedRequest request = served();
            assertEquals("/api.php", request.getPath());
            Map<String, String> form = form(request);
            String memo = phone[0] + ", " + VIN + " готов, требуется забрать";
            assertEquals(phone[1], form.get("smsnum"));
            assertEquals(memo, form.get("Memo"));
            // The token covers the form's three values, an empty one, the number and the memo, so
            // it is rebuilt here from the same three.
            assertEquals(new Function().findMD5(new ArrayList<>(Arrays.asList("", phone[1], memo))), form.get("token"));
        }
        // Four requests: the task, the phone list, and one SMS for each of the two phones.
        assertEquals(4, server.getRequestCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llData).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.llProgress).getVisibility());
    }

    @Test
    public void unreadablePhoneListShowsServerError() throws Exception {
        // Not XML, so no phone can be read and no SMS goes out, and the count stays at 1.
        server.enqueue(new MockResponse().setBody("Not found"));
        activity.sendRequest(0);
        served();
        assertEquals("Ошибка работы с сервером", dialogTitle());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llData).getVisibility());
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void failedRequestsShowServerErrors() throws Exception {
        // The server serves the phone list and drops every other request, so no task or SMS gets through.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Every other path has its request recorded and its connection closed without an
                // answer, which the app sees as a failed request.
                return request.getPath().equals("/Phones.xml")
                        ? new MockResponse().setBody("<phones><phone Name=\"Иван\" Num=\"+70000000001\"/></phones>")
                        : new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST);
            }
        });
        scan();
        served();
        // The task failure is reported in the dialog's message text, which is checked here instead
        // of the title.
        assertEquals("Проблемы при создании задачи для перегонщиков", dialogText(R.id.tvMessage));

        activity.sendRequest(0);
        // Two requests: the phone list, which succeeds with one phone, then that phone's SMS,
        // which fails.
        served();
        served();
        assertEquals("Проблемы при отправлении СМС", dialogText(R.id.tvMessage));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llData).getVisibility());
    }
}
