/*
 * Lets the user view and edit four OTDR event thresholds: splice loss, connector loss,
 * reflectivity and total loss. initView loads the saved values from the OTDRParamsUtils singleton,
 * or a new model's defaults when nothing is saved, and shows each value as text with a " dB"
 * suffix. Each set button opens a number picker seeded with the current number and writes the
 * chosen value back as text. Between loading and saving, the four TextViews are the only store of
 * the values; OK parses them, saves a new model and finishes with RESULT_OK.
 */
package com.brarero.otdr.module.otdr;

import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brarero.otdr.BaseActivity;
import com.brarero.otdr.R;
import com.brarero.otdr.model.OTDRLightEyeParamsModel;
import com.brarero.otdr.util.CommonUtil;
import com.brarero.otdr.util.DialogUtil;
import com.brarero.otdr.util.OTDRParamsUtils;

import java.text.DecimalFormat;

public class ModifyThresholdActivity extends BaseActivity {
    @BindView(R.id.tv_setNumber1)
    TextView tvSetNumber1;
    @BindView(R.id.tv_set1)
    Button tvSet1;
    @BindView(R.id.tv_setNumber2)
    TextView tvSetNumber2;
    @BindView(R.id.tv_set2)
    Button tvSet2;
    @BindView(R.id.tv_setNumber3)
    TextView tvSetNumber3;
    @BindView(R.id.tv_set3)
    Button tvSet3;
    @BindView(R.id.tv_setNumber4)
    TextView tvSetNumber4;
    @BindView(R.id.tv_set4)
    Button tvSet4;
    @BindView(R.id.tv_reset)
    TextView tvReset;
    @BindView(R.id.btn_ok)
    Button btnOk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_modify_threshold);
        // On API 28 and above, content may extend into a display cutout on the short edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);

        }
        // Must follow setContentView so the views exist; initView and initListener use the fields
        // filled here.
        ButterKnife.bind(this);
        initView();
        initListener();
    }

    private void initView() {
        // Reset changes only the displayed text; nothing is saved until OK is pressed.
        tvReset.setOnClickListener(v -> {
            tvSetNumber1.setText("0.8 dB");
            tvSetNumber2.setText("0.8 dB");
            tvSetNumber3.setText("-40 dB");
            tvSetNumber4.setText("03 dB");
        });
        OTDRLightEyeParamsModel params = OTDRParamsUtils.getInstance().getOtdrParams();
        // A null result means nothing is saved yet, so a new model's default values are shown.
        if (params == null) {
            params = new OTDRLightEyeParamsModel();
        }
        DecimalFormat decimalFormat = new DecimalFormat();
        // One decimal place, for example 1.234 is shown as "1.2".
        decimalFormat.applyPattern("0.0");
        String textSpliceLoss = decimalFormat.format(params.getSpliceLoss());
        tvSetNumber1.setText(textSpliceLoss + " dB");
        String textConnectorLoss = decimalFormat.format(params.getConnectorLoss());
        tvSetNumber2.setText(textConnectorLoss + " dB");
        // A whole number with at least two digits, for example 3 becomes "03" and -40 stays "-40".
        decimalFormat.applyPattern("00");
        String textReflectivity = decimalFormat.format(params.getReflectivity());
        tvSetNumber3.setText(textReflectivity + " dB");
        String textOTDRTLoss = decimalFormat.format(params.getTotalLoss());
        tvSetNumber4.setText(textOTDRTLoss + " dB");
    }

    private void initListener() {
        tvSet1.setOnClickListener(v -> {
            // The " dB" suffix is removed so the picker gets a bare number.
            String value = tvSetNumber1.getText().toString().replace(" dB", "");
            DialogUtil.showNumberPickerDialogSet(ModifyThresholdActivity.this, getString(R.string.text_splice_loss), value, (dialog, which) -> {
                DecimalFormat decimalFormat = new DecimalFormat();
                decimalFormat.applyPattern("0.0");
                // The picker reports the value in hundredths, so 80 becomes 0.8f and is shown as
                // "0.8 dB".
                String data = decimalFormat.format(which / 100.f);
                tvSetNumber1.setText(data + " dB");
            }, (dialog, which) -> {

            });
        });
        tvSet2.setOnClickListener(v -> {
            String value = tvSetNumber2.getText().toString().replace(" dB", "");
            DialogUtil.showNumberPickerDialogSet(ModifyThresholdActivity.this, getString(R.string.text_connector_loss), value, (dialog, which) -> {
                DecimalFormat decimalFormat = new DecimalFormat();
                decimalFormat.applyPattern("0.0");
                String data = decimalFormat.format(which / 100.f);
                tvSetNumber2.setText(data + " dB");
            }, (dialog, which) -> {

            });
        });
        tvSet3.setOnClickListener(v -> {
            String value = tvSetNumber3.getText().toString().replace(" dB", "");
            DialogUtil.showNumberPickerDialogSet(ModifyThresholdActivity.this, getString(R.string.text_ref), value, (dialog, which) -> {
                DecimalFormat decimalFormat = new DecimalFormat();
                decimalFormat.applyPattern("00");
                // Divided by 100 and then shown with no decimals, so 300 becomes 3.0 and is shown
                // as "03 dB".
                String data = decimalFormat.format(which / 100.f);
                tvSetNumber3.setText(data + " dB");
            }, (dialog, which) -> {

            });
        });
        tvSet4.setOnClickListener(v -> {
            String value = tvSetNumber4.getText().toString().replace(" dB", "");
            DialogUtil.showNumberPickerDialogSet(ModifyThresholdActivity.this, getString(R.string.text_otdr_tLoss), value, (dialog, which) -> {
                DecimalFormat decimalFormat = new DecimalFormat();
                decimalFormat.applyPattern("00");
                String data = decimalFormat.format(which / 100.f);
                tvSetNumber4.setText(data + " dB");
            }, (dialog, which) -> {

            });
        });
        btnOk.setOnClickListener(v -> {
            // Each value is parsed from the full displayed text, " dB" suffix included.
            float spliceLoss = CommonUtil.dbStringToFloat(tvSetNumber1.getText().toString());
            float connectorLoss = CommonUtil.dbStringToFloat(tvSetNumber2.getText().toString());
            float reflectivity = CommonUtil.dbStringToFloat(tvSetNumber3.getText().toString());
            float oTDRTLoss = CommonUtil.dbStringToFloat(tvSetNumber4.getText().toString());
            // A new model is filled rather than the loaded one, so any other fields keep a new
            // model's starting values.
            OTDRLightEyeParamsModel params = new OTDRLightEyeParamsModel();
            params.setSpliceLoss(spliceLoss);
            params.setConnectorLoss(connectorLoss);
            params.setReflectivity(reflectivity);
            params.setTotalLoss(oTDRTLoss);
            OTDRParamsUtils.getInstance().saveOtdrParams(params);
            // Tells the caller that new thresholds were saved.
            setResult(RESULT_OK);
            finish();
        });
    }
}
