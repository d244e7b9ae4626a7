package com.brarero.otdr;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens. Sets no content itself: subclasses request window features after
 * super.onCreate.
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * MainActivity sets it false before super.onCreate.
     */
    protected boolean isAdd = true;
}
