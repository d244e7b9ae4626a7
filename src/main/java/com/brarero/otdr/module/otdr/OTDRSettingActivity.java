/*
 * Configures a test. ButterKnife binds the views, initView fills each label group and shows the
 * refraction and the four thresholds, and initListener wires the number dialogs and the show/hide
 * toggles. The four threshold TextViews hold the live values as formatted text; start parses them
 * back, stores them through OTDRParamsUtils, and joins them with the values at the selected label
 * positions into one space-separated string returned as the result. A selected position indexes
 * straight into the matching array, so each label list must keep its array's order.
 */
package com.brarero.otdr.module.otdr;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brarero.otdr.BaseActivity;
import com.brarero.otdr.R;
import com.brarero.otdr.model.OTDRLightEyeParamsModel;
import com.brarero.otdr.util.CommonUtil;
import com.brarero.otdr.util.DialogUtil;
import com.brarero.otdr.util.OTDRParamsUtils;
import com.donkingliang.labels.LabelsView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The test parameters; Start saves the event thresholds and returns the parameters in "params".
 */
public class OTDRSettingActivity extends BaseActivity {
    /**
     * The numeric label groups are generated from these arrays, so a label's position is its
     * value's index here.
     */
    private static final int[] WAVELENGTHS = {1310, 1550};
    private static final int[] RANGES = {1000, 5000, 10000, 20000, 40000, 80000};
    private static final int[] PULSE_WIDTHS = {10, 30, 100, 300, 1000, 3000, 10000};
    private static final int[] RESOLUTIONS = {50, 100, 200, 400};
    private static final int[] TIMES = {15, 30, 60, 120};
    /**
     * Not used for labels: matched by position to the two type labels built in initView, average
     * first, then real time.
     */
    private static final int[] TYPES = {4444, 6666};
    private static final int[] END_THRESHOLDS = {3, 5, 7, 9};
    /**
     * Display patterns of the four event thresholds, as ModifyThresholdActivity shows them.
     */
    private static final String[] PATTERNS = {"0.0", "0.0", "00", "00"};

    /**
     * Refractive index x 10000.
     */
    private int refraction = 14685;
    /**
     * The threshold displays in model order (splice, connector, reflectivity, total); PATTERNS,
     * the set buttons and showThresholds all index by this order.
     */
    private TextView[] numbers;
    @BindView(R.id.labels_wavelength)
    LabelsView labelsWavelength;
    @BindView(R.id.labels_resolution)
    LabelsView labelsResolution;
    @BindView(R.id.labels_model)
    LabelsView labelsModel;
    @BindView(R.id.labels_end)
    LabelsView labelsEnd;
    @BindView(R.id.labels_time)
    LabelsView labelsTime;
    @BindView(R.id.labels_plusWidth)
    LabelsView labelsPlusWidth;
    @BindView(R.id.labels_range)
    LabelsView labelsRange;
    @BindView(R.id.btn_back)
    Button btnBack;
    @BindView(R.id.btn_start)
    Button btnStart;
    @BindView(R.id.tv_set)
    Button tvSet;
    @BindView(R.id.tv_refraction)
    TextView tvRefraction;
    @BindView(R.id.ll_test_time)
    LinearLayout llTestTime;
    @BindView(R.id.labels_type)
    LabelsView labelsType;
    @BindView(R.id.ll_range)
    LinearLayout llRange;
    @BindView(R.id.ll_puls_width)
    LinearLayout llPulsWidth;
    @BindView(R.id.tv_set1)
    Button tvSet1;
    @BindView(R.id.tv_set2)
    Button tvSet2;
    @BindView(R.id.tv_set3)
    Button tvSet3;
    @BindView(R.id.tv_set4)
    Button tvSet4;
    @BindView(R.id.tv_setNumber1)
    TextView tvSetNumber1;
    @BindView(R.id.tv_setNumber2)
    TextView tvSetNumber2;
    @BindView(R.id.tv_setNumber3)
    TextView tvSetNumber3;
    @BindView(R.id.tv_setNumber4)
    TextView tvSetNumber4;
    @BindView(R.id.tv_more)
    TextView tvMore;
    @BindView(R.id.ll_more)
    LinearLayout llMore;
    @BindView(R.id.tv_reset)
    TextView tvReset;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otdr_setting);
        ButterKnife.bind(this);
        // Built after bind, since the bound fields are null before it; initView needs it for
        // showThresholds.
        numbers = new TextView[]{tvSetNumber1, tvSetNumber2, tvSetNumber3, tvSetNumber4};
        initView();
        initListener();
    }

    /**
     * Scales each value by divisor and appends unit; "0.#" keeps at most one decimal and drops a
     * trailing zero, so RANGES 5000 / 1000 gives "5 km" and RESOLUTIONS 50 / 100 gives "0.5 m".
     */
    private static List<String> labels(int[] values, int divisor, String unit) {
        List<String> labels = new ArrayList<>();
        for (int value : values) {
            labels.add(new DecimalFormat("0.#").format(value / (float) divisor) + unit);
        }
        return labels;
    }

    private void initView() {
        labelsWavelength.setLabels(labels(WAVELENGTHS, 1, " nm"));
        List<String> modes = new ArrayList<>();
        modes.add(getString(R.string.mode_auto));
        modes.add(getString(R.string.mode_manual));
        labelsModel.setLabels(modes);
        labelsRange.setLabels(labels(RANGES, 1000, " km"));
        labelsPlusWidth.setLabels(labels(PULSE_WIDTHS, 1, " ns"));
        labelsResolution.setLabels(labels(RESOLUTIONS, 100, " m"));
        labelsTime.setLabels(labels(TIMES, 1, " s"));
        List<String> types = new ArrayList<>();
        types.add(getString(R.string.type_average));
        types.add(getString(R.string.type_real_time));
        labelsType.setLabels(types);
        labelsEnd.setLabels(labels(END_THRESHOLDS, 1, " dB"));
        // The initial layout is that of auto mode, with range and pulse width hidden until manual
        // is picked.
        showMode(0);
        showRefraction();
        OTDRLightEyeParamsModel params = OTDRParamsUtils.getInstance().getOtdrParams();
        // With no saved thresholds, a fresh model supplies the defaults.
        showThresholds(params == null ? new OTDRLightEyeParamsModel() : params);
    }

    /**
     * Auto mode (position 0) hides range and pulse width; the device chooses them.
     */
    private void showMode(int position) {
        int visibility = position == 0 ? View.GONE : View.VISIBLE;
        llRange.setVisibility(visibility);
        llPulsWidth.setVisibility(visibility);
    }

    private void showRefraction() {
        // The stored 14685 shows as 1.4685.
        tvRefraction.setText(new DecimalFormat("0.0000").format(refraction / 10000.0));
    }

    private void showThresholds(OTDRLightEyeParamsModel params) {
        float[] values = {params.getSpliceLoss(), params.getConnectorLoss(), params.getReflectivity(), params.getTotalLoss()};
        for (int i = 0; i < numbers.length; i++) {
            // "0.0" shows 0.8 as "0.8", and "00" shows -40 as "-40" and 3 as "03"; start strips
            // the " dB" again through dbStringToFloat.
            numbers[i].setText(new DecimalFormat(PATTERNS[i]).format(values[i]) + " dB");
        }
    }

    private void initListener() {
        labelsModel.setOnLabelClickListener((label, data, position) -> showMode(position));
        // A real-time test runs until it is stopped, so it has no test time.
        labelsType.setOnLabelClickListener((label, data, position) ->
                llTestTime.setVisibility(position == 0 ? View.VISIBLE : View.GONE));
        // Toggles the extra settings between shown and hidden on each tap.
        tvMore.setOnClickListener(v -> llMore.setVisibility(llMore.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE));
        // The number dialog hands back the entered value x 100, so the index is entered x 10000.
        tvSet.setOnClickListener(v -> DialogUtil.showNumberPickerDialogSet(this, getString(R.string.refractive_index_x10000),
                String.valueOf(refraction), (dialog, which) -> {
                    // Entering 14685 gives which 1468500, stored back as 14685.
                    refraction = which / 100;
                    showRefraction();
                }, (dialog, which) -> {
                }));
        Button[] sets = {tvSet1, tvSet2, tvSet3, tvSet4};
        int[] titles = {R.string.text_splice_loss, R.string.text_connector_loss, R.string.text_ref, R.string.text_otdr_tLoss};
        for (int i = 0; i < sets.length; i++) {
            // The index is copied so each lambda captures its own row.
            int n = i;
            // The dialog is prefilled with the shown number without its unit; OK formats which /
            // 100 with that row's pattern, so entering -45 for reflectivity gives which -4500 and
            // shows "-45 dB". Cancel and unparseable input leave the text unchanged.
            sets[n].setOnClickListener(v -> DialogUtil.showNumberPickerDialogSet(this, getString(titles[n]),
                    numbers[n].getText().toString().replace(" dB", ""),
                    (dialog, which) -> numbers[n].setText(new DecimalFormat(PATTERNS[n]).format(which / 100.f) + " dB"),
                    (dialog, which) -> {
                    }));
        }
        // Reset only redisplays the defaults; they are stored when Start is pressed.
        tvReset.setOnClickListener(v -> showThresholds(new OTDRLightEyeParamsModel()));
        btnBack.setOnClickListener(v -> finish());
        btnStart.setOnClickListener(v -> start());
    }

    /**
     * Saves the thresholds and returns the 12 parameters in otdrTest's order.
     */
    private void start() {
        // Thresholds are parsed from the displayed text, so what is saved is the value after
        // PATTERNS rounding.
        OTDRLightEyeParamsModel model = new OTDRLightEyeParamsModel();
        model.setSpliceLoss(CommonUtil.dbStringToFloat(tvSetNumber1.getText().toString()));
        model.setConnectorLoss(CommonUtil.dbStringToFloat(tvSetNumber2.getText().toString()));
        model.setReflectivity(CommonUtil.dbStringToFloat(tvSetNumber3.getText().toString()));
        model.setTotalLoss(CommonUtil.dbStringToFloat(tvSetNumber4.getText().toString()));
        OTDRParamsUtils.getInstance().saveOtdrParams(model);
        // In auto mode pulse width and range go out as 0, whatever their hidden groups select.
        boolean auto = selected(labelsModel) == 0;
        // Order: pulse width, wavelength, range, resolution, time, refraction x 10000, end
        // threshold, type, then the four thresholds x 100 rounded to int; with the default
        // thresholds the tail is 80 80 -4000 300.
        int[] params = {auto ? 0 : PULSE_WIDTHS[selected(labelsPlusWidth)], WAVELENGTHS[selected(labelsWavelength)],
                auto ? 0 : RANGES[selected(labelsRange)], RESOLUTIONS[selected(labelsResolution)], TIMES[selected(labelsTime)],
                refraction, END_THRESHOLDS[selected(labelsEnd)], TYPES[selected(labelsType)],
                Math.round(model.getSpliceLoss() * 100), Math.round(model.getConnectorLoss() * 100),
                Math.round(model.getReflectivity() * 100), Math.round(model.getTotalLoss() * 100)};
        StringBuilder result = new StringBuilder();
        for (int param : params) {
            // A space goes before every value but the first.
            result.append(result.length() == 0 ? "" : " ").append(param);
        }
        setResult(RESULT_OK, new Intent().putExtra("params", result.toString()));
        finish();
    }

    private static int selected(LabelsView labelsView) {
        // Only the first selected position is read, so each group is treated as single choice.
        return labelsView.getSelectLabels().get(0);
    }
}
