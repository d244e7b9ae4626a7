/*
 * Calling setLabels rebuilds every label and selects the first, setSelects only recolours the
 * labels, and getSelectLabels reports the index last passed to setSelects.
 */
package com.donkingliang.labels;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the LabelsView library (not served by any registry): a row of labels of which one
 * is selected; a tap selects it and tells the listener.
 */
public class LabelsView extends LinearLayout {
    private int selected = -1;
    private OnLabelClickListener listener;

    public interface OnLabelClickListener {
        void onLabelClick(TextView label, Object data, int position);
    }

    public LabelsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setLabels(List<String> labels) {
        removeAllViews();
        for (int i = 0; i < labels.size(); i++) {
            TextView label = new TextView(getContext());
            label.setText(labels.get(i));
            label.setPadding(16, 12, 16, 12);
            int position = i;
            label.setOnClickListener(v -> {
                setSelects(position);
                if (listener != null) {
                    listener.onLabelClick(label, labels.get(position), position);
                }
            });
            addView(label, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        setSelects(0);
    }

    public void setSelects(int position) {
        selected = position;
        for (int i = 0; i < getChildCount(); i++) {
            TextView label = (TextView) getChildAt(i);
            label.setTextColor(i == position ? Color.WHITE : Color.BLACK);
            label.setBackgroundColor(i == position ? Color.rgb(30, 100, 220) : Color.rgb(225, 225, 225));
        }
    }

    public List<Integer> getSelectLabels() {
        List<Integer> list = new ArrayList<>();
        list.add(selected);
        return list;
    }

    public void setOnLabelClickListener(OnLabelClickListener listener) {
        this.listener = listener;
    }
}
