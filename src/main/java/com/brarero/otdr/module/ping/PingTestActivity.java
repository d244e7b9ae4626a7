package com.brarero.otdr.module.ping;

import com.brarero.otdr.BaseActivity;

public class PingTestActivity extends BaseActivity {
}
