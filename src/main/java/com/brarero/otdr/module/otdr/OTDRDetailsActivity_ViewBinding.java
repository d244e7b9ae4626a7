/*
 * Connects the activity's annotated fields to the views of its layout, and clears them again. The
 * one-argument constructor searches the window's decor view. Both constructors fill all nine
 * fields, and unbind sets each of them back to null.
 */
package com.brarero.otdr.module.otdr;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brarero.otdr.R;
import com.brarero.otdr.widget.OTDRDetailView;

public class OTDRDetailsActivity_ViewBinding implements Unbinder {
  private OTDRDetailsActivity target;

  public OTDRDetailsActivity_ViewBinding(OTDRDetailsActivity target) {
    // Delegates with the decor view, so it must run after the activity has set its content.
    this(target, target.getWindow().getDecorView());
  }

  public OTDRDetailsActivity_ViewBinding(OTDRDetailsActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type, and names the field in
    // the message.
    target.odvView = Utils.findRequiredViewAsType(source, R.id.odv_view, "field 'odvView'", OTDRDetailView.class);
    target.otdrAuto = Utils.findRequiredViewAsType(source, R.id.otdr_auto, "field 'otdrAuto'", Button.class);
    target.otdrStart = Utils.findRequiredViewAsType(source, R.id.otdr_start, "field 'otdrStart'", Button.class);
    target.btA = Utils.findRequiredViewAsType(source, R.id.bt_A, "field 'btA'", Button.class);
    target.btB = Utils.findRequiredViewAsType(source, R.id.bt_B, "field 'btB'", Button.class);
    target.btnSave = Utils.findRequiredViewAsType(source, R.id.btn_save, "field 'btnSave'", Button.class);
    target.otdrResult = Utils.findRequiredViewAsType(source, R.id.otdr_result, "field 'otdrResult'", Button.class);
    target.otdrEvent = Utils.findRequiredViewAsType(source, R.id.otdr_event, "field 'otdrEvent'", Button.class);
    target.llV = Utils.findRequiredViewAsType(source, R.id.ll_v, "field 'llV'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    OTDRDetailsActivity target = this.target;
    // A second unbind throws, because the first one drops the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.odvView = null;
    target.otdrAuto = null;
    target.otdrStart = null;
    target.btA = null;
    target.btB = null;
    target.btnSave = null;
    target.otdrResult = null;
    target.otdrEvent = null;
    target.llV = null;
  }
}
