/*
 * Connects the three layout fields of Activity0Scaner to views looked up by id, either in the
 * activity's window or in a given view, failing if any id is missing or of the wrong type. unbind
 * clears those fields and the stored target.
 */
package com.sydalor.carwash.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sydalor.carwash.R;

public class Activity0Scaner_ViewBinding implements Unbinder {
  private Activity0Scaner target;

  @UiThread
  public Activity0Scaner_ViewBinding(Activity0Scaner target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public Activity0Scaner_ViewBinding(Activity0Scaner target, View source) {
    this.target = target;

    target.llProgress = Utils.findRequiredViewAsType(source, R.id.llProgress, "field 'llProgress'", LinearLayout.class);
    target.llData = Utils.findRequiredViewAsType(source, R.id.llData, "field 'llData'", LinearLayout.class);
    target.llBtnScaner = Utils.findRequiredViewAsType(source, R.id.llBtnScaner, "field 'llBtnScaner'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    Activity0Scaner target = this.target;
    // A second unbind throws, because the target was cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llProgress = null;
    target.llData = null;
    target.llBtnScaner = null;
  }
}
