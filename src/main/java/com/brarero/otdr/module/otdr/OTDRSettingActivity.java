package com.brarero.otdr.module.otdr;

import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brarero.otdr.BaseActivity;
import com.brarero.otdr.R;
import com.donkingliang.labels.LabelsView;

/**
 * The test parameters; Start returns them in "params".
 */
public class OTDRSettingActivity extends BaseActivity {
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
    }
}
