/*
 * Shows one parsed trace file. setSorData finds the level range used to scale the chart, places
 * the cursors, computes loss totals, and fills the event table and the summary text. The chart
 * draws from the shared sor, min, max and cursor fields. A touch moves cursor A or B according to
 * lineState and updates the cursor readout through showCursors. clearChartData drops the file, so
 * the chart draws nothing until the next setSorData.
 */
package com.brarero.otdr.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarero.otdr.R;
import com.brarero.otdr.model.OTDRLightEyeParamsModel;
import com.dalrevex.sdk.util.SORFileUtils;
import com.dalrevex.sdk.util.TotalLossUtils;

import java.util.List;
import java.util.Locale;

/**
 * The trace view: the trace scaled to the chart with cursors A and B and their distance and dB
 * difference, an event list and a simple result panel (both hidden at first). Values past the
 * thresholds show in red.
 */
public class OTDRDetailView extends LinearLayout {
    private final Chart chart;
    private final TextView cursorText;
    private final LinearLayout eventList;
    private final TextView simpleText;
    private SORFileUtils.CSorFileBase sor;
    /**
     * Lowest and highest trace level; the chart maps max to the top edge and min to the bottom.
     */
    private float min, max;
    /**
     * 0 no cursor, 1 cursor A, 2 cursor B follows a touch.
     */
    private int lineState;
    private int cursorA, cursorB;

    public OTDRDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        chart = new Chart(context);
        // Height 0 with weight 1 gives the chart all the height the text rows below leave over.
        addView(chart, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        cursorText = new TextView(context);
        addView(cursorText);
        eventList = new LinearLayout(context);
        eventList.setOrientation(VERTICAL);
        eventList.setVisibility(GONE);
        addView(eventList);
        simpleText = new TextView(context);
        simpleText.setVisibility(GONE);
        addView(simpleText);
    }

    public void setLineState(int state) {
        lineState = state;
    }

    public int getEventListVisiable() {
        return eventList.getVisibility();
    }

    public void setEventListVisiable(int visibility) {
        eventList.setVisibility(visibility);
    }

    /**
     * true while the simple result panel shows.
     */
    public boolean getSimpleModel() {
        return simpleText.getVisibility() == VISIBLE;
    }

    public void setSimpleModel(int visibility) {
        simpleText.setVisibility(visibility);
    }

    /**
     * Leaves min, max and the cursors as they are; the next setSorData sets them again.
     */
    public void clearChartData() {
        sor = null;
        cursorText.setText("");
        eventList.removeAllViews();
        simpleText.setText("");
        chart.invalidate();
    }

    /**
     * Draws the file with the model's thresholds (a fresh model's when null); a null file draws
     * nothing.
     */
    public void setSorData(SORFileUtils.CSorFileBase sorFile, OTDRLightEyeParamsModel model) {
        clearChartData();
        // The chart spaces points by width over length minus one, so it needs at least two points.
        if (sorFile == null || sorFile.dataPoints.length < 2) {
            return;
        }
        if (model == null) {
            model = new OTDRLightEyeParamsModel();
        }
        sor = sorFile;
        float[] points = sor.dataPoints;
        min = max = points[0];
        for (float p : points) {
            min = Math.min(min, p);
            max = Math.max(max, p);
        }
        cursorA = 0;
        // Cursor A starts at the first point and B at the middle one, for example point 500 of
        // 1000.
        cursorB = points.length / 2;
        showCursors();

        // The loss totals count from a start point at 0 m, prepended to the file's events.
        List<SORFileUtils.KeyEvent> events = sor.keyEvents;
        SORFileUtils.FixedParas fixed = sor.fixedParas;
        // Slot 0 is the start point; slot i holds event i - 1.
        int n = events.size() + 1;
        int[] distance = new int[n];
        float[] loss = new float[n];
        float[] attenuation = new float[n];
        String[] flag = new String[n];
        flag[0] = "S";
        for (int i = 1; i < n; i++) {
            SORFileUtils.KeyEvent e = events.get(i - 1);
            // Converts metres to a point index, so 1000 m at 0.5 m per point gives point 2000.
            distance[i] = (int) Math.round(e.distance / fixed.resolution);
            loss[i] = e.loss;
            attenuation[i] = e.attenuation;
            // Second character of the event code; E marks the fibre end.
            flag[i] = e.code.substring(1, 2);
        }
        // Distances in points: a sample rate (MHz) that makes one point fixed.resolution m.
        float rate = (float) (2.99782464E08 / (2 * fixed.groupIndex * fixed.resolution * 1e6));
        // Read back as total[i] for the event in slot i.
        float[] total = TotalLossUtils.acountTotalLoss(fixed.actualWavelength / 10, fixed.groupIndex, rate,
                distance, loss, attenuation, flag);

        // The header row comes first, so every event row keeps the same columns: 3 is loss, 4 is
        // reflectance and 5 is total loss.
        addRow(getContext().getString(R.string.sor_no), getContext().getString(R.string.sor_type),
                getContext().getString(R.string.sor_distance), getContext().getString(R.string.sor_loss),
                getContext().getString(R.string.sor_reflectance), getContext().getString(R.string.sor_total_loss));
        boolean fail = false;
        for (int i = 1; i < n; i++) {
            SORFileUtils.KeyEvent e = events.get(i - 1);
            boolean end = "E".equals(flag[i]);
            // An event code starting with 0 is non-reflective.
            boolean reflective = !e.code.startsWith("0");
            // The fibre end is judged by the total loss only.
            boolean lossOver = !end && e.loss > (reflective ? model.getConnectorLoss() : model.getSpliceLoss());
            boolean reflectanceOver = !end && reflective && e.reflectance > model.getReflectivity();
            // Total loss is checked for every event, the end included.
            boolean totalOver = total[i] > model.getTotalLoss();
            // Any one value over its threshold fails the whole result.
            fail |= lossOver || reflectanceOver || totalOver;
            // Distance shows in km; non-reflective events show -- for reflectance.
            LinearLayout row = addRow(String.valueOf(e.number),
                    getContext().getString(end ? R.string.sor_end : reflective ? R.string.sor_reflective : R.string.sor_non_reflective),
                    format(e.distance / 1000, 3), format(e.loss, 3), reflective ? format(e.reflectance, 2) : "--",
                    format(total[i], 3));
            mark(row, 3, lossOver);
            mark(row, 4, reflectanceOver);
            mark(row, 5, totalOver);
        }
        // The last event sits at index n - 2, since the list is one shorter than the slots.
        SORFileUtils.KeyEvent last = events.isEmpty() ? null : events.get(n - 2);
        // With no events, the summary gives distance 0, the start slot's total and a count of 0.
        simpleText.setText(getContext().getString(R.string.sor_result, format(last == null ? 0 : last.distance / 1000, 3),
                format(total[n - 1], 3), n - 1, getContext().getString(fail ? R.string.sor_fail : R.string.sor_pass)));
        simpleText.setTextColor(fail ? Color.RED : Color.BLACK);
    }

    private LinearLayout addRow(String... cells) {
        LinearLayout row = new LinearLayout(getContext());
        for (String cell : cells) {
            TextView text = new TextView(getContext());
            text.setText(cell);
            text.setTextColor(Color.BLACK);
            // Equal weights give every column the same width.
            row.addView(text, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        eventList.addView(row);
        return row;
    }

    /**
     * Only turns a cell red; addRow creates cells black, so nothing needs resetting.
     */
    private static void mark(LinearLayout row, int cell, boolean over) {
        if (over) {
            ((TextView) row.getChildAt(cell)).setTextColor(Color.RED);
        }
    }

    private static String format(double value, int digits) {
        // Locale.ROOT keeps a dot as the decimal separator on every device locale, so format(1.5,
        // 3) gives 1.500.
        return String.format(Locale.ROOT, "%." + digits + "f", value);
    }

    private void showCursors() {
        // Km per point, so point 2000 at 0.5 m per point reads 1.000 km.
        double resolution = sor.fixedParas.resolution / 1000;
        // Shows A and B in km, their distance as B minus A, and the level at B minus the level at
        // A in dB; B left of A gives negative values.
        cursorText.setText(getContext().getString(R.string.sor_cursors, format(cursorA * resolution, 3),
                format(cursorB * resolution, 3), format((cursorB - cursorA) * resolution, 3),
                format(sor.dataPoints[cursorB] - sor.dataPoints[cursorA], 3)));
    }

    /**
     * Draws the trace and the cursors; a touch moves the selected cursor.
     */
    private class Chart extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Chart(Context context) {
            super(context);
            setBackgroundColor(Color.WHITE);
        }

        private float x(int index) {
            // Maps point 0 to x 0 and the last point to the rightmost pixel, at width minus one.
            return index * (getWidth() - 1f) / (sor.dataPoints.length - 1);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (sor == null) {
                return;
            }
            float[] points = sor.dataPoints;
            // Pixels per dB; the 0.001 floor keeps a flat trace from dividing by zero. Height 401
            // and a 20 dB range give 20 px per dB.
            float scale = (getHeight() - 1f) / Math.max(max - min, 0.001f);
            // Four coordinates per segment between neighbouring points, as drawLines takes them.
            float[] lines = new float[(points.length - 1) * 4];
            for (int i = 0; i < points.length - 1; i++) {
                lines[4 * i] = x(i);
                // Higher levels draw nearer the top: max maps to y 0, so -5 dB with max 0 at 20 px
                // per dB lands at y 100.
                lines[4 * i + 1] = (max - points[i]) * scale;
                lines[4 * i + 2] = x(i + 1);
                lines[4 * i + 3] = (max - points[i + 1]) * scale;
            }
            paint.setColor(Color.BLACK);
            canvas.drawLines(lines, paint);
            paint.setColor(Color.parseColor("#1E90FF"));
            canvas.drawLine(x(cursorA), 0, x(cursorA), getHeight(), paint);
            paint.setColor(Color.RED);
            canvas.drawLine(x(cursorB), 0, x(cursorB), getHeight(), paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Returning false leaves the touch unconsumed when nothing is shown or no cursor is
            // selected; a width under 2 would divide by zero below.
            if (sor == null || lineState == 0 || getWidth() < 2) {
                return false;
            }
            // Inverse of x(): with width 1001 and 501 points, x 500 maps to point 250.
            int index = Math.round(event.getX() * (sor.dataPoints.length - 1) / (getWidth() - 1f));
            // Clamps touches past either edge to the first or last point.
            index = Math.max(0, Math.min(sor.dataPoints.length - 1, index));
            if (lineState == 1) {
                cursorA = index;
            } else {
                cursorB = index;
            }
            showCursors();
            invalidate();
            return true;
        }
    }
}
