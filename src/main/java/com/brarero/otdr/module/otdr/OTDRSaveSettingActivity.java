package com.brarero.otdr.module.otdr;

import com.brarero.otdr.BaseActivity;

public class OTDRSaveSettingActivity extends BaseActivity {
}
