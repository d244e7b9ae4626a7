/*
 * Looks up the nine views used by SorFileActivity by resource id and stores them in its fields,
 * and sets those fields back to null on unbind. The one-argument constructor searches the window's
 * decor view, so the activity's content must already be set, and any missing id throws at
 * construction. unbind works once per binding, because it clears the stored target and throws when
 * called again.
 */
package com.brarero.otdr.module.otdr;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brarero.otdr.R;
import com.brarero.otdr.widget.OTDRDetailView;

public class SorFileActivity_ViewBinding implements Unbinder {
  private SorFileActivity target;

  @UiThread
  public SorFileActivity_ViewBinding(SorFileActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SorFileActivity_ViewBinding(SorFileActivity target, View source) {
    this.target = target;

    // odvView must be an OTDRDetailView in the layout; the other views are found as Button or
    // LinearLayout.
    target.odvView = Utils.findRequiredViewAsType(source, R.id.odv_view, "field 'odvView'", OTDRDetailView.class);
    target.otdrDevice = Utils.findRequiredViewAsType(source, R.id.otdr_device, "field 'otdrDevice'", Button.class);
    target.otdrLocal = Utils.findRequiredViewAsType(source, R.id.otdr_local, "field 'otdrLocal'", Button.class);
    target.btA = Utils.findRequiredViewAsType(source, R.id.bt_A, "field 'btA'", Button.class);
    target.btB = Utils.findRequiredViewAsType(source, R.id.bt_B, "field 'btB'", Button.class);
    target.otdrResult = Utils.findRequiredViewAsType(source, R.id.otdr_result, "field 'otdrResult'", Button.class);
    target.otdrEvent = Utils.findRequiredViewAsType(source, R.id.otdr_event, "field 'otdrEvent'", Button.class);
    target.llV = Utils.findRequiredViewAsType(source, R.id.ll_v, "field 'llV'", LinearLayout.class);
    target.otdrSetting = Utils.findRequiredViewAsType(source, R.id.otdr_setting, "field 'otdrSetting'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SorFileActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is released before its fields are cleared, so a repeated call fails at the check
    // above.
    this.target = null;

    target.odvView = null;
    target.otdrDevice = null;
    target.otdrLocal = null;
    target.btA = null;
    target.btB = null;
    target.otdrResult = null;
    target.otdrEvent = null;
    target.llV = null;
    target.otdrSetting = null;
  }
}
