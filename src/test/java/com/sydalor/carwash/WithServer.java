package com.sydalor.carwash;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.TextView;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * What the screen tests share: a MockWebServer that the carwash.server setting points the app at,
 * and the wait for a request that runs on a worker thread and answers through runOnUiThread.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class WithServer {

    protected final MockWebServer server = new MockWebServer();

    @Before
    public void pointAppAtServer() throws IOException {
        server.start();
        System.setProperty("carwash.server", server.url("/").toString());
    }

    @After
    public void stopServer() throws IOException {
        System.clearProperty("carwash.server");
        server.shutdown();
    }

    /** Takes the app's next request, then runs the answer that its worker thread hands back. */
    protected RecordedRequest served() throws InterruptedException {
        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        for (int i = 0; i < 1000 && workerRunning(); i++) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return request;
    }

    /** The app's worker threads are the only ones left with the default names. */
    private static boolean workerRunning() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().matches("Thread-\\d+")) {
                return true;
            }
        }
        return false;
    }

    protected static Map<String, String> form(RecordedRequest request) throws IOException {
        Map<String, String> fields = new HashMap<>();
        for (String pair : request.getBody().readUtf8().split("&")) {
            String[] nameValue = pair.split("=", 2);
            fields.put(URLDecoder.decode(nameValue[0], "UTF-8"), URLDecoder.decode(nameValue[1], "UTF-8"));
        }
        return fields;
    }

    /** The title of the message dialog on screen. */
    protected static String dialogTitle() {
        return dialogText(R.id.tvTitle);
    }

    /** A text view's text in the message dialog on screen. */
    protected static String dialogText(int id) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
