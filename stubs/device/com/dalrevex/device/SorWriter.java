package com.dalrevex.device;

// TEMPORARY: replaced by the sor branch.
public class SorWriter {
    public static class Fibre {
        public double lengthM = 10000;
        public double attenuationDbKm = 0.35;
        public final java.util.List<double[]> events = new java.util.ArrayList<>();
    }

    public static byte[] measure(int[] params, Fibre fibre) {
        return new byte[3000];
    }
}
