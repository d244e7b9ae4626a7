package com.brarero.otdr.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.brarero.otdr.model.OTDRLightEyeParamsModel;
import com.dalrevex.sdk.util.SORFileUtils;

/**
 * The trace view.
 */
public class OTDRDetailView extends View {
    public OTDRDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLineState(int state) {
    }

    public int getEventListVisiable() {
        return GONE;
    }

    public void setEventListVisiable(int visibility) {
    }

    public boolean getSimpleModel() {
        return false;
    }

    public void setSimpleModel(int visibility) {
    }

    public void clearChartData() {
    }

    public void setSorData(SORFileUtils.CSorFileBase sorFile, OTDRLightEyeParamsModel model) {
    }
}
