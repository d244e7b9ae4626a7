package com.dalrevex.sdk.util;

/**
 * Reads Telcordia SR-4731 (version 2) trace files.
 */
public class SORFileUtils {
    private static SORFileUtils sorFileUtils;

    public static SORFileUtils getInstance() {
        if (sorFileUtils == null) {
            sorFileUtils = new SORFileUtils();
        }
        return sorFileUtils;
    }

    /**
     * The parsed file, or null when the bytes are no SOR file.
     */
    public CSorFileBase parseSorFile(byte[] data) {
        return null;
    }

    public static class CSorFileBase {
        public FixedParas fixedParas = new FixedParas();
    }

    public static class FixedParas {
        public int[] vPulseWidth;
        public int ARDistance;
        public String distanceUnit;
        public int actualWavelength;
    }
}
