/*
 * Mutable holder of four event thresholds in dB, read and written by OTDRSettingActivity, where a
 * fresh instance doubles as the reset values. Reflectivity is negative, and the setting screen
 * sends each threshold x 100 as an integer, so the defaults go out as 80, 80, -4000 and 300.
 */
package com.brarero.otdr.model;

/**
 * Event thresholds in dB. A fresh model holds the defaults.
 */
public class OTDRLightEyeParamsModel {
    private float spliceLoss = 0.8f;
    private float connectorLoss = 0.8f;
    private float reflectivity = -40f;
    private float totalLoss = 3f;

    public float getSpliceLoss() {
        return spliceLoss;
    }

    public void setSpliceLoss(float spliceLoss) {
        this.spliceLoss = spliceLoss;
    }

    public float getConnectorLoss() {
        return connectorLoss;
    }

    public void setConnectorLoss(float connectorLoss) {
        this.connectorLoss = connectorLoss;
    }

    public float getReflectivity() {
        return reflectivity;
    }

    public void setReflectivity(float reflectivity) {
        this.reflectivity = reflectivity;
    }

    public float getTotalLoss() {
        return totalLoss;
    }

    public void setTotalLoss(float totalLoss) {
        this.totalLoss = totalLoss;
    }
}
