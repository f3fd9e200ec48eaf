package com.sydalor.carwash;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;


import com.sydalor.carwash.authorization.ActivityAuthorization0;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {

    @Test
    public void launcherOpensStartScreen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(ActivityAuthorization0.class.getName(), launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(ActivityAuthorization0.class, launch).setup().get();
        assertEquals("Добро пожаловать в приложение Мойка", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llData).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llBtnGo).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.llProgress).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.llVersionMessage).getVisibility());
    }
}
