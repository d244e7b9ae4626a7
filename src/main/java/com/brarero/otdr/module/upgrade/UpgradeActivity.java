package com.brarero.otdr.module.upgrade;

import com.brarero.otdr.BaseActivity;

public class UpgradeActivity extends BaseActivity {
}
