/*
 * ButterKnife view binding for ActivityAuthorization0, created by ButterKnife.bind(activity). The
 * constructor finds each of the five views by id under the source view and assigns it to the
 * activity's field. unbind() sets those fields back to null, and it may run only once.
 */
package com.sydalor.carwash.authorization;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sydalor.carwash.R;

public class ActivityAuthorization0_ViewBinding implements Unbinder {
    private ActivityAuthorization0 target;

    @UiThread
    public ActivityAuthorization0_ViewBinding(ActivityAuthorization0 target) {
        // Uses the window's decor view as the root, so any view in the activity's layout can be
        // found.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ActivityAuthorization0_ViewBinding(ActivityAuthorization0 target, View source) {
        this.target = target;

        // Throws IllegalStateException if the id is absent or not a LinearLayout, quoting the
        // field description in the message.
        target.llProgress = Utils.findRequiredViewAsType(source, R.id.llProgress, "field 'llProgress'", LinearLayout.class);
        target.llData = Utils.findRequiredViewAsType(source, R.id.llData, "field 'llData'", LinearLayout.class);
        target.llVersionMessage = Utils.findRequiredViewAsType(source, R.id.llVersionMessage, "field 'llVersionMessage'", LinearLayout.class);
        target.llBtnGo = Utils.findRequiredViewAsType(source, R.id.llBtnGo, "field 'llBtnGo'", LinearLayout.class);
        target.llBtnGooglePlay = Utils.findRequiredViewAsType(source, R.id.llBtnGooglePlay, "field 'llBtnGooglePlay'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ActivityAuthorization0 target = this.target;
        // A second unbind() fails here because the first one cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The reference is dropped before the fields are cleared, so this binding no longer holds
        // the activity.
        this.target = null;

        target.llProgress = null;
        target.llData = null;
        target.llVersionMessage = null;
        target.llBtnGo = null;
        target.llBtnGooglePlay = null;
    }
}
