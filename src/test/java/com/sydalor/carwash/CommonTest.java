/*
 * Checks, without a server, what the screens share: each screen's message dialog and the request
 * token from findMD5, both run for real under Robolectric.
 */
package com.sydalor.carwash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import com.sydalor.carwash.activities.Activity0Scaner;
import com.sydalor.carwash.api.Function;
import com.sydalor.carwash.authorization.ActivityAuthorization0;
import com.sydalor.carwash.authorization.ActivityAuthorization1;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** What every screen and request shares: the message dialog and the request token. */
@RunWith(RobolectricTestRunner.class)
public class CommonTest {

    @Test
    public void everyScreensDialogClosesWithOkOnly() {
        // Each screen is built fresh and its dialog is checked right away, so getLatestAlertDialog
        // returns that screen's dialog and not an earlier one.
        ActivityAuthorization0 start = Robolectric.buildActivity(ActivityAuthorization0.class).setup().get();
        start.showMaessage("Заголовок", "Текст");
        closesWithOkOnly();
        ActivityAuthorization1 authorization = Robolectric.buildActivity(ActivityAuthorization1.class).setup().get();
        authorization.showMaessage("Заголовок", "Текст");
        closesWithOkOnly();
        Activity0Scaner scanner = Robolectric.buildActivity(Activity0Scaner.class).setup().get();
        scanner.showMaessage("Заголовок", "Текст");
        closesWithOkOnly();
    }

    private static void closesWithOkOnly() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Back is swallowed, so the dialog stays until btnOk is pressed.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btnOk).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void tokenIgnoresOrderAndCaseOfValues() throws Exception {
        Function function = new Function();
        // Lowercased, both lists become a, b and машина. Sorting then always gives the joined text
        // abмашина, whatever the order or case of the input.
        String token = function.findMD5(new ArrayList<>(Arrays.asList("B", "a", "Машина")));
        assertEquals(token, function.findMD5(new ArrayList<>(Arrays.asList("машина", "A", "b"))));
        // md5 of the lowercased values, sorted and joined, then the salt, as 32 hex digits
        byte[] digest = java.security.MessageDigest.getInstance("MD5").digest("abмашинаYOUR_TOKEN_SALT".getBytes("UTF-8"));
        // BigInteger drops leading zero bytes, so %032x pads the hex back to the 32 digits of a
        // 16-byte MD5.
        assertEquals(String.format("%032x", new java.math.BigInteger(1, digest)), token);
    }
}
