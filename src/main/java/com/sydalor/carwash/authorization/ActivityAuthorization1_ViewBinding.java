/*
 * ButterKnife view binding for ActivityAuthorization1. The constructor looks up each of the five
 * bound views by id under the source view, four LinearLayouts and one EditText, and stores each in
 * the activity's field. unbind() clears the fields and may be called only once.
 */
package com.sydalor.carwash.authorization;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sydalor.carwash.R;

public class ActivityAuthorization1_ViewBinding implements Unbinder {
    private ActivityAuthorization1 target;

    @UiThread
    public ActivityAuthorization1_ViewBinding(ActivityAuthorization1 target) {
        // Uses the window's decor view as the search root, which covers the whole content layout.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ActivityAuthorization1_ViewBinding(ActivityAuthorization1 target, View source) {
        this.target = target;

        target.llProgress = Utils.findRequiredViewAsType(source, R.id.llProgress, "field 'llProgress'", LinearLayout.class);
        target.llData = Utils.findRequiredViewAsType(source, R.id.llData, "field 'llData'", LinearLayout.class);
        // Throws IllegalStateException if etActivationCode is missing or is not an EditText.
        target.etActivationCode = Utils.findRequiredViewAsType(source, R.id.etActivationCode, "field 'etActivationCode'", EditText.class);
        target.llBtnBack = Utils.findRequiredViewAsType(source, R.id.llBtnBack, "field 'llBtnBack'", LinearLayout.class);
        target.llBtnSendActivationCode = Utils.findRequiredViewAsType(source, R.id.llBtnSendActivationCode, "field 'llBtnSendActivationCode'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ActivityAuthorization1 target = this.target;
        // A repeated unbind() fails here because target was already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The reference is cleared first, so this binding no longer holds the activity once it
        // returns.
        this.target = null;

        target.llProgress = null;
        target.llData = null;
        target.etActivationCode = null;
        target.llBtnBack = null;
        target.llBtnSendActivationCode = null;
    }
}
