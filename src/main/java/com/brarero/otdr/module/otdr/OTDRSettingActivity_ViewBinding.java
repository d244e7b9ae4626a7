/*
 * Looks up each view of an OTDRSettingActivity by resource id and stores it in the matching field
 * of that activity, then sets those fields back to null on unbind. The one-argument constructor
 * searches the window's decor view and passes it to the two-argument constructor, which does the
 * lookups. Each lookup goes through Utils.findRequiredViewAsType, which throws when the id is not
 * found, and the quoted field name appears only in that error message. A binding can be unbound
 * once, because unbind clears the stored target and throws on a second call.
 */
package com.brarero.otdr.module.otdr;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.donkingliang.labels.LabelsView;
import com.brarero.otdr.R;

public class OTDRSettingActivity_ViewBinding implements Unbinder {
  /**
   * The activity whose fields were filled; set to null by unbind, which is how a repeated unbind
   * is detected.
   */
  private OTDRSettingActivity target;

  @UiThread
  public OTDRSettingActivity_ViewBinding(OTDRSettingActivity target) {
    // The decor view only holds the layout once the activity's content view is set, so this
    // constructor must run after that or every required lookup below fails.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OTDRSettingActivity_ViewBinding(OTDRSettingActivity target, View source) {
    this.target = target;

    // Every id from here to the end must exist in the layout under source, and each view must be
    // of the class given, or construction stops with an exception at the first mismatch.
    target.labelsWavelength = Utils.findRequiredViewAsType(source, R.id.labels_wavelength, "field 'labelsWavelength'", LabelsView.class);
    target.labelsResolution = Utils.findRequiredViewAsType(source, R.id.labels_resolution, "field 'labelsResolution'", LabelsView.class);
    target.labelsModel = Utils.findRequiredViewAsType(source, R.id.labels_model, "field 'labelsModel'", LabelsView.class);
    target.labelsEnd = Utils.findRequiredViewAsType(source, R.id.labels_end, "field 'labelsEnd'", LabelsView.class);
    target.labelsTime = Utils.findRequiredViewAsType(source, R.id.labels_time, "field 'labelsTime'", LabelsView.class);
    target.labelsPlusWidth = Utils.findRequiredViewAsType(source, R.id.labels_plusWidth, "field 'labelsPlusWidth'", LabelsView.class);
    target.labelsRange = Utils.findRequiredViewAsType(source, R.id.labels_range, "field 'labelsRange'", LabelsView.class);
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btn_back, "field 'btnBack'", Button.class);
    target.btnStart = Utils.findRequiredViewAsType(source, R.id.btn_start, "field 'btnStart'", Button.class);
    // tvSet here and tvSet1 to tvSet4 below are looked up as Button, so the views under those ids
    // must be Buttons even though tvSetNumber1 to tvSetNumber4 are TextViews.
    target.tvSet = Utils.findRequiredViewAsType(source, R.id.tv_set, "field 'tvSet'", Button.class);
    target.tvRefraction = Utils.findRequiredViewAsType(source, R.id.tv_refraction, "field 'tvRefraction'", TextView.class);
    target.llTestTime = Utils.findRequiredViewAsType(source, R.id.ll_test_time, "field 'llTestTime'", LinearLayout.class);
    target.labelsType = Utils.findRequiredViewAsType(source, R.id.labels_type, "field 'labelsType'", LabelsView.class);
    target.llRange = Utils.findRequiredViewAsType(source, R.id.ll_range, "field 'llRange'", LinearLayout.class);
    target.llPulsWidth = Utils.findRequiredViewAsType(source, R.id.ll_puls_width, "field 'llPulsWidth'", LinearLayout.class);
    target.tvSet1 = Utils.findRequiredViewAsType(source, R.id.tv_set1, "field 'tvSet1'", Button.class);
    target.tvSet2 = Utils.findRequiredViewAsType(source, R.id.tv_set2, "field 'tvSet2'", Button.class);
    target.tvSet3 = Utils.findRequiredViewAsType(source, R.id.tv_set3, "field 'tvSet3'", Button.class);
    target.tvSet4 = Utils.findRequiredViewAsType(source, R.id.tv_set4, "field 'tvSet4'", Button.class);
    target.tvSetNumber1 = Utils.findRequiredViewAsType(source, R.id.tv_setNumber1, "field 'tvSetNumber1'", TextView.class);
    target.tvSetNumber2 = Utils.findRequiredViewAsType(source, R.id.tv_setNumber2, "field 'tvSetNumber2'", TextView.class);
    target.tvSetNumber3 = Utils.findRequiredViewAsType(source, R.id.tv_setNumber3, "field 'tvSetNumber3'", TextView.class);
    target.tvSetNumber4 = Utils.findRequiredViewAsType(source, R.id.tv_setNumber4, "field 'tvSetNumber4'", TextView.class);
    target.tvMore = Utils.findRequiredViewAsType(source, R.id.tv_more, "field 'tvMore'", TextView.class);
    target.llMore = Utils.findRequiredViewAsType(source, R.id.ll_more, "field 'llMore'", LinearLayout.class);
    target.tvReset = Utils.findRequiredViewAsType(source, R.id.tv_reset, "field 'tvReset'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OTDRSettingActivity target = this.target;
    // Second and later calls end here, before any field is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is released first, so the binding no longer refers to the activity even though
    // its fields are cleared afterwards.
    this.target = null;

    // After this point any activity code that reads these fields sees null, so view access must
    // not happen once unbind has run.
    target.labelsWavelength = null;
    target.labelsResolution = null;
    target.labelsModel = null;
    target.labelsEnd = null;
    target.labelsTime = null;
    target.labelsPlusWidth = null;
    target.labelsRange = null;
    target.btnBack = null;
    target.btnStart = null;
    target.tvSet = null;
    target.tvRefraction = null;
    target.llTestTime = null;
    target.labelsType = null;
    target.llRange = null;
    target.llPulsWidth = null;
    target.tvSet1 = null;
    target.tvSet2 = null;
    target.tvSet3 = null;
    target.tvSet4 = null;
    target.tvSetNumber1 = null;
    target.tvSetNumber2 = null;
    target.tvSetNumber3 = null;
    target.tvSetNumber4 = null;
    target.tvMore = null;
    target.llMore = null;
    target.tvReset = null;
  }
}
