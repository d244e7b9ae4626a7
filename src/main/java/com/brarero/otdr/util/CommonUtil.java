/*
 * Parses a threshold text with a dB unit back into a float.
 */
package com.brarero.otdr.util;

public class CommonUtil {
    /**
     * "0.8 dB" gives 0.8f.
     */
    public static float dbStringToFloat(String value) {
        // Only the "dB" and the spaces around the number are removed; anything else makes
        // parseFloat throw.
        return Float.parseFloat(value.replace("dB", "").trim());
    }
}
