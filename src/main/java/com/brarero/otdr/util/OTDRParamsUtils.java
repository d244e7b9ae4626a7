/*
 * Stores the four event thresholds in the SDK preferences under one key as a comma-joined string
 * and rebuilds the model from it, so saving and reading rely on the same field order.
 */
package com.brarero.otdr.util;

import com.brarero.otdr.model.OTDRLightEyeParamsModel;
import com.dalrevex.sdk.util.PreferenceManager;

/**
 * Keeps the event thresholds in the preferences as "spliceLoss,connectorLoss,reflectivity,totalLoss".
 */
public class OTDRParamsUtils {
    private static final String KEY = "OTDRParams";
    private static OTDRParamsUtils otdrParamsUtils;

    /**
     * Lazily created single instance; it holds no state of its own.
     */
    public static OTDRParamsUtils getInstance() {
        if (otdrParamsUtils == null) {
            otdrParamsUtils = new OTDRParamsUtils();
        }
        return otdrParamsUtils;
    }

    /**
     * null when none are saved.
     */
    public OTDRLightEyeParamsModel getOtdrParams() {
        String value = PreferenceManager.getInstance().getValue(KEY);
        if (value.equals("")) {
            return null;
        }
        // Fields come back in the order saveOtdrParams wrote them.
        String[] values = value.split(",");
        OTDRLightEyeParamsModel model = new OTDRLightEyeParamsModel();
        model.setSpliceLoss(Float.parseFloat(values[0]));
        model.setConnectorLoss(Float.parseFloat(values[1]));
        model.setReflectivity(Float.parseFloat(values[2]));
        model.setTotalLoss(Float.parseFloat(values[3]));
        return model;
    }

    public void saveOtdrParams(OTDRLightEyeParamsModel model) {
        // Float string conversion ignores locale, so a saved value such as 0.3,0.5,-40.0,20.0
        // parses back with Float.parseFloat.
        PreferenceManager.getInstance().setValue(KEY, model.getSpliceLoss() + "," + model.getConnectorLoss()
                + "," + model.getReflectivity() + "," + model.getTotalLoss());
    }
}
