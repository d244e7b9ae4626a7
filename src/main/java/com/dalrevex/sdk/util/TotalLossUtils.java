/*
 * Computes cumulative loss along a measured trace: for each event distance it adds the attenuation
 * of the span since an earlier event, scaled by a distance factor, to the loss carried from that
 * event. Const_DisCal is derived the same way in both overloads from the light-speed constant, the
 * refractive index and Dl. The first overload fills the opening span from a fixed per-wavelength
 * coefficient and adds each previous event's own loss; the second starts at zero, rounds
 * attenuation to three decimals and uses splice flags to stop at an end event and to look back
 * past events flagged G.
 */
package com.dalrevex.sdk.util;

public class TotalLossUtils {
    /**
     * a is computed as a float, so 2 * ior * Dl * 1000000 is rounded to float precision before the
     * double division.
     */
    static final float LIGHT_SPPED = 299782460f;
    /**
     * These coefficients are used only by the first overload, and only for the span before the
     * first event; an unlisted wavelength gets 0.
     */
    static final float Avg_loss_1310 = 0.32f;
    static final float Avg_loss_1490 = 0.192f;
    static final float Avg_loss_1550 = 0.182f;
    static final float Avg_loss_1625 = 0.192f;
    static final float Avg_loss_1300 = 0.6f;
    static final float Avg_loss_850 = 3f;
    static final float Avg_loss_1650 = 0.22f;

    /**
     * Distance, total_loss and attlevel are indexed by event and must be at least Distance.length
     * long; one distance gives [0] and none gives an empty array.
     */
    public static float[] acountTotalLoss(int test_wavelen, float ior, float Dl, int[] Distance, float[] total_loss, float[] attlevel) {
        double c = LIGHT_SPPED;

        float a = 2 * ior * Dl * 1000000;

        // With ior 1.5 and Dl 1, a is 3,000,000 and the factor is about 0.0999; ior or Dl of zero
        // makes it infinite.
        double Const_DisCal = (c / a / 1000);

        float[] Total_Loss = new float[Distance.length];
        if (Distance.length == 2) {
            // With two events the first carries no loss and the second is its own distance times
            // its attenuation, without total_loss: 10000 at 0.35 with factor 0.0999 gives about
            // 349.7.
            Total_Loss[0] = 0;

            if (attlevel[1] != 0) {
                Total_Loss[1] = (float) (Distance[1] * attlevel[1] * Const_DisCal);
            } else {
                Total_Loss[1] = 0;
            }
        } else {
            if (Distance.length > 2) {

                float loss_cof;
                // The opening span runs from zero to Distance[0]: wavelength 1310 with Distance[0]
                // 1000 and factor 0.0999 gives 1000 * 0.32 * 0.0999, about 31.97.
                if (test_wavelen == 1310) {
                    loss_cof = Avg_loss_1310;
                    Total_Loss[0] = (float) (Distance[0] * loss_cof * Const_DisCal);
                } else if (test_wavelen == 1490) {
                    loss_cof = Avg_loss_1490;
                    Total_Loss[0] = (float) (Distance[0] * loss_cof * Const_DisCal);
                } else if (test_wavelen == 1550) {
                    loss_cof = Avg_loss_1550;
                    Total_Loss[0] = (float) (Distance[0] * loss_cof * Const_DisCal);
                } else if (test_wavelen == 1625) {
                    loss_cof = Avg_loss_1625;
                    Total_Loss[0] = (float) (Distance[0] * loss_cof * Const_DisCal);
                } else if (test_wavelen == 1300) {
                    loss_cof = Avg_loss_1300;
                    Total_Loss[0] = (float) (Distance[0] * loss_cof * Const_DisCal);
                } else if (test_wavelen == 850) {
                    loss_cof = Avg_loss_850;
                    Total_Loss[0] = (float) (Distance[0] * loss_cof * Const_DisCal);
                } else if (test_wavelen == 1650) {
                    loss_cof = Avg_loss_1650;
                    Total_Loss[0] = (float) (Distance[0] * loss_cof * Const_DisCal);
                } else {
                    loss_cof = 0;
                    Total_Loss[0] = 0;
                }

                for (int j = 1; j < Distance.length; j++) {
                    // Each entry adds the span attenuation since the previous event to that
                    // event's running total and its own loss total_loss[j - 1]; a negative result
                    // is set to 0, and the next entry builds on that 0.
                    Total_Loss[j] = (float) (attlevel[j] * (Distance[j] - Distance[j - 1]) * Const_DisCal) + Total_Loss[j - 1] + total_loss[j - 1];

                    if (Total_Loss[j] < 0) {
                        Total_Loss[j] = 0;
                    }
                }
            }
        }
        return Total_Loss;
    }

    /**
     * spliceFlag must hold a non-null string for every index from 1 when there are more than two
     * events, because each is compared with equals.
     */
    public static float[] acountTotalLoss(int test_wavelen, float ior, float Dl, int[] Distance, float[] total_loss, float[] attlevel, String spliceFlag[]) {
        float[] Total_Loss = new float[Distance.length];

        // The same c as in the other overload, so the factor is about 0.0999 for ior 1.5 and Dl 1.
        double c = LIGHT_SPPED;
        float a = 2 * ior * Dl * 1000000;
        double Const_DisCal = (c / a / 1000);

        //增加空数据的校验
        if (Distance.length < 1) {
            return new float[0];
        }

        Total_Loss = new float[Distance.length];
        Total_Loss[0] = 0;
        int endIndex = Distance.length;
        if (Distance.length == 2) {
            // Attenuation below 0.001 leaves Total_Loss[1] at 0, but the first event's own loss
            // total_loss[0] is still added below.
            if (attlevel[1] < 0.001f) {
                Total_Loss[0] = 0;
            } else {
                // Attenuation is rounded to three decimals by adding 0.0005 and truncating after
                // scaling by 1000, and the distance counts one more sample: 0.3504 becomes 350,
                // and with 10000 and factor 0.0999 the loss is 350 * 10001 * 0.0999 / 1000, about
                // 349.68.
                Total_Loss[1] = (float) ((int) ((attlevel[1] + 0.0005f) * 1000) * (Distance[1] + 1) * Const_DisCal / 1000);
            }

            Total_Loss[1] += total_loss[0];
        } else {
            if (Distance.length > 2) {
                for (int j = 1; j < Distance.length; j++) {
                    // The latest event flagged E becomes the end; the flag is read before the
                    // comparison, so the E event itself is still computed and only later events
                    // get 0.
                    if (spliceFlag[j].equals("E")) {
                        endIndex = j;
                    }

                    if (j > endIndex) {
                        Total_Loss[j] = 0;
                    } else {
                        int k = j - 1;

                        // Steps back past events flagged G to the nearest earlier event that is
                        // not G, stopping at index 0; the span is measured from that event and its
                        // totals are added, so G events do not feed later entries.
                        while (k > 0) {
                            if (spliceFlag[k].equals("G")) {
                                k--;
                            } else {
                                break;
                            }
                        }

                        int EndDt = Distance[j];
                        int MidDt = Distance[k];

                        // Positive distances are shifted by one sample, as in the two-event case;
                        // zero stays zero.
                        if (EndDt > 0) {
                            EndDt += 1;
                        }

                        if (MidDt > 0) {
                            MidDt += 1;
                        }

                        // With attlevel 0.2, EndDt 2001, MidDt 1001 and factor 0.0999 the span
                        // adds 200 * 1000 * 0.0999 / 1000 = 19.98 to Total_Loss[k] +
                        // total_loss[k].
                        Total_Loss[j] = (float) (((int) ((attlevel[j] + 0.0005f) * 1000) * (EndDt - MidDt) * Const_DisCal / 1000) + Total_Loss[k] + total_loss[k]);

                        // Negative totals are set to 0, and later events that look back to this
                        // one build on that 0.
                        if (Total_Loss[j] < 0) {
                            Total_Loss[j] = 0;
                        }
                    }
                }
            }
        }
        return Total_Loss;
    }
}
