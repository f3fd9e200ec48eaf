/*
 * Tests the launcher's start screen, which checks the app version with the server before going on.
 * launch builds the screen from the manifest's own launch intent, and checkVersion queues the
 * server's answer, then taps Go. served then takes the request and runs the answer. The answer
 * decides the next step. Version 4 opens authorization on a first run and the scanner once
 * authorized. Any other version shows only the version message, and an unreadable answer or no
 * network brings a dialog and the form back.
 */
package com.sydalor.carwash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.sydalor.carwash.activities.Activity0Scaner;
import com.sydalor.carwash.api.Function;
import com.sydalor.carwash.authorization.ActivityAuthorization0;
import com.sydalor.carwash.authorization.ActivityAuthorization1;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

public class StartScreenTest extends WithServer {

    private final Context context = RuntimeEnvironment.getApplication();

    private ActivityAuthorization0 launch() {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Fails if the manifest's launcher is not the start screen, so each test here begins where
        // a user would.
        assertEquals(ActivityAuthorization0.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(ActivityAuthorization0.class, launch).setup().get();
    }

    private ActivityAuthorization0 checkVersion(String answer) {
        // Queued before the tap, since the version request leaves on the click.
        server.enqueue(new MockResponse().setBody(answer));
        ActivityAuthorization0 activity = launch();
        activity.findViewById(R.id.llBtnGo).performClick();
        return activity;
    }

    @Test
    public void launcherOpensStartScreen() {
        ActivityAuthorization0 activity = launch();
        assertEquals("Добро пожаловать в приложение Мойка", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
        // Before any tap only the form shows; progress and the version message are hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llData).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llBtnGo).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.llProgress).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.llVersionMessage).getVisibility());
    }

    @Test
    public void currentVersionOpensAuthorizationThenScannerOnceAuthorized() throws Exception {
        ShadowActivity firstRun = shadowOf(checkVersion("{\"version\": \"4\"}"));
        RecordedRequest request = served();
        assertEquals("/api.php", request.getPath());
        // The version check posts an empty version8 field to /api.php.
        assertEquals("", form(request).get("version8"));
        // With no first-start flag stored yet, the authorization screen is started for a result
        // instead of the scanner.
        ShadowActivity.IntentForResult authorization = firstRun.getNextStartedActivityForResult();
        assertEquals(ActivityAuthorization1.class.getName(), authorization.intent.getComponent().getClassName());

        // With the flag stored as a successful authorization leaves it, the same answer starts the
        // scanner with a plain start.
        new Function().setStringResource(context, Function.KEY_FIRST_START, "true");
        ShadowActivity authorized = shadowOf(checkVersion("{\"version\": \"4\"}"));
        served();
        assertEquals(Activity0Scaner.class.getName(), authorized.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void otherVersionShowsOnlyVersionMessage() throws Exception {
        // Version 5 differs from the current 4, so the screen stays on the version message and
        // starts nothing.
        ActivityAuthorization0 activity = checkVersion("{\"version\": \"5\"}");
        served();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llVersionMessage).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.llData).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.llProgress).getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void unreadableAnswerShowsServerErrorAndForm() throws Exception {
        // Not JSON, so the check can't be read: the server-error dialog shows and the form returns
        // with the progress hidden.
        ActivityAuthorization0 activity = checkVersion("<html>");
        served();
        assertEquals("Ошибка работы с сервером", dialogTitle());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llData).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.llProgress).getVisibility());
    }

    @Test
    public void noNetworkShowsDialogWithoutRequest() {
        // With no active network, the check stops before any request. served is not called because
        // it would only time out, and the queued answer is never taken.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ActivityAuthorization0 activity = checkVersion("{\"version\": \"4\"}");
        assertEquals("Отсутствует подключение к интернету", dialogTitle());
        assertEquals(0, server.getRequestCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llData).getVisibility());
    }

    @Test
    public void storeButtonOpensStorePage() {
        ActivityAuthorization0 activity = launch();
        activity.findViewById(R.id.llBtnGooglePlay).performClick();
        // The store page is an http or https URL whose id query is the app's package.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("com.sydalor.carwash", store.getData().getQueryParameter("id"));
        assertTrue(store.getData().getScheme().startsWith("http"));
    }
}
