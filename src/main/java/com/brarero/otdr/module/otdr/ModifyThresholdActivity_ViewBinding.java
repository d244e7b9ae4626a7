/*
 * Links ModifyThresholdActivity's ten view fields to views looked up by id, and clears them again.
 * Each lookup goes through Utils.findRequiredViewAsType, which fails when the id is missing or the
 * view has the wrong type. unbind nulls every field and can run only once per binding.
 */
package com.brarero.otdr.module.otdr;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brarero.otdr.R;

public class ModifyThresholdActivity_ViewBinding implements Unbinder {
  private ModifyThresholdActivity target;

  public ModifyThresholdActivity_ViewBinding(ModifyThresholdActivity target) {
    // Searching from the window's decor view finds any id in the content layout; the content view
    // must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public ModifyThresholdActivity_ViewBinding(ModifyThresholdActivity target, View source) {
    this.target = target;

    // The quoted field name is used only in the error message when the lookup fails.
    target.tvSetNumber1 = Utils.findRequiredViewAsType(source, R.id.tv_setNumber1, "field 'tvSetNumber1'", TextView.class);
    target.tvSet1 = Utils.findRequiredViewAsType(source, R.id.tv_set1, "field 'tvSet1'", Button.class);
    target.tvSetNumber2 = Utils.findRequiredViewAsType(source, R.id.tv_setNumber2, "field 'tvSetNumber2'", TextView.class);
    target.tvSet2 = Utils.findRequiredViewAsType(source, R.id.tv_set2, "field 'tvSet2'", Button.class);
    target.tvSetNumber3 = Utils.findRequiredViewAsType(source, R.id.tv_setNumber3, "field 'tvSetNumber3'", TextView.class);
    target.tvSet3 = Utils.findRequiredViewAsType(source, R.id.tv_set3, "field 'tvSet3'", Button.class);
    target.tvSetNumber4 = Utils.findRequiredViewAsType(source, R.id.tv_setNumber4, "field 'tvSetNumber4'", TextView.class);
    target.tvSet4 = Utils.findRequiredViewAsType(source, R.id.tv_set4, "field 'tvSet4'", Button.class);
    target.tvReset = Utils.findRequiredViewAsType(source, R.id.tv_reset, "field 'tvReset'", TextView.class);
    target.btnOk = Utils.findRequiredViewAsType(source, R.id.btn_ok, "field 'btnOk'", Button.class);
  }

  @Override
  public void unbind() {
    ModifyThresholdActivity target = this.target;
    // The target is null after the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before its fields, so the binding no longer refers to the activity.
    this.target = null;

    target.tvSetNumber1 = null;
    target.tvSet1 = null;
    target.tvSetNumber2 = null;
    target.tvSet2 = null;
    target.tvSetNumber3 = null;
    target.tvSet3 = null;
    target.tvSetNumber4 = null;
    target.tvSet4 = null;
    target.tvReset = null;
    target.btnOk = null;
  }
}
