/*
 * Builds the main menu screen: a list of feature entries that MainPersenter supplies, each opening
 * its own screen when tapped, plus an options menu that opens the Bluetooth connection screen or
 * disconnects through the BluetoothEngine singleton. onCreate creates the presenter before
 * initView, because initView's click listener and its setData call both use it, and setData calls
 * back into setAdapter. On create the screen also asks for any runtime permissions not yet
 * granted. On destroy it sends a socket-disconnect message to the ServiceEngine singleton.
 */
package com.brarero.otdr.module.main;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.brarero.otdr.BaseActivity;
import com.brarero.otdr.R;
import com.brarero.otdr.module.bluetooth.ConnectBluetoothActivity;
import com.brarero.otdr.util.DialogUtil;
import com.dalrevex.sdk.bluetooth.BluetoothEngine;
import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.service.serviceread.DisConnectSocketReadMsg;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity for show main function
 */
public class MainActivity extends BaseActivity implements MainContract.View {
    /**
     * Created in onCreate; owns the entry list and maps a clicked position to the activity to
     * open.
     */
    private MainPersenter persenter;
    private ListView listView;
    /**
     * Starts true and is set to false by show() during onCreate and again by every
     * onActivityResult call, whatever the request code.
     */
    private volatile boolean first = true;
    /**
     * Passed to requestPermissions in checkPermission and matched again in
     * onRequestPermissionsResult.
     */
    private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 12;

    /**
     * Create menu
     *
     * @param menu Menu
     * @return boolean
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The test_engine menu supplies the connect_blue and diss_connect_blue items handled in
        // onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.test_engine, menu);
        return true;
    }

    /**
     * The menu item listener
     *
     * @param item MenuItem
     * @return boolean
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.connect_blue:
                Intent intent = new Intent(this, ConnectBluetoothActivity.class);
                startActivity(intent);
                break;
            case R.id.diss_connect_blue:
                // Disconnecting goes straight to the BluetoothEngine singleton, not through the
                // presenter.
                BluetoothEngine.getBluetoothEngine().disConnectBluetooth();
                break;
            default:
                break;
        }
        // Both handled items fall through to here, so the superclass result is returned in every
        // case.
        return super.onOptionsItemSelected(item);
    }

    /**
     * onActivityResult
     *
     * @param requestCode request code
     * @param resultCode  resultCode
     * @param data        data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        first = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the value is already in place while BaseActivity.onCreate
        // runs.
        isAdd = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        // The constructor calls setPersenter on this view and builds the entry list, so the
        // presenter is ready before initView uses it.
        persenter = new MainPersenter(this);
        persenter.start();
        initView();
        show();
        // The boolean result is not used; when permissions are missing, the system request dialog
        // appears after onCreate returns.
        checkPermission();
    }

    /**
     * Clear the first-show flag
     */
    private void show() {
        if (first) {
            first = false;
        }
    }

    /**
     * satrt activity
     *
     * @param clazz class
     */
    public void startActivity(Class clazz) {
        // MainPersenter.onClick calls this with the activity class stored in the tapped entry.
        Intent intent = new Intent(this, clazz);
        startActivity(intent);
    }

    /**
     * Init view
     */
    private void initView() {
        listView = findViewById(R.id.listView);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Position 2 is the third entry built in MainPersenter.initList, the upgrade screen;
            // it shows a USB-power tip dialog and opens only from that dialog's click listener.
            // Reordering initList changes which entry gets the dialog.
            if (position != 2) {
                persenter.onClick(position);
            } else {
                DialogUtil.showTipUpgradeDialog(MainActivity.this, getString(R.string.tip_need_power_usb), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        persenter.onClick(position);
                    }
                });
            }
        });
        // Must run after listView is assigned above, since setData calls back into setAdapter,
        // which uses listView.
        persenter.setData();
    }

    /**
     * Collects every permission not yet granted and requests them all at once. Storage and
     * location are always checked; the three Bluetooth permissions are checked only on API 31 and
     * above. It returns false when a request is sent, and true when nothing is missing or when an
     * exception is thrown. For example, on API 33 with only the two location permissions denied,
     * the list holds those two, both are requested, and false is returned.
     */
    private boolean checkPermission() {
        try {
            //逐个判断哪些权限未授予，未授予的权限存储到mPermissionList中
            List<String> mPermissionList = new ArrayList<>();
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){ //api31以上
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
                    mPermissionList.add(Manifest.permission.BLUETOOTH_SCAN);
                }
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                    mPermissionList.add(Manifest.permission.BLUETOOTH_CONNECT);
                }
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_ADVERTISE) != PackageManager.PERMISSION_GRANTED) {
                    mPermissionList.add(Manifest.permission.BLUETOOTH_ADVERTISE);
                }
            }


            //申请权限
            if (mPermissionList.size() > 0) {//有权限没有通过，需要申请
                // The array is sized to the list, so toArray fills it rather than allocating a new
                // one.
                String[] toRequesrArr = new String[mPermissionList.size()];
                ActivityCompat.requestPermissions(this,
                        mPermissionList.toArray(toRequesrArr),
                        REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                return false;
            } else {
                //说明权限都已经通过
                return true;
            }
        } catch (Exception e) {
            return true;
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        //处理用户点击授权后的结果

        if (requestCode == REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS) {
            // Only results for request code 12 reach here; the one- and two-permission branches
            // take no action, so a denial changes nothing on this screen.
            if (permissions.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            }
            if (permissions.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (grantResults[1] == PackageManager.PERMISSION_GRANTED) {

                }
            }
        }

    }

    /**
     * Called from MainPersenter.setData with the presenter's own list, which the new adapter keeps
     * as is.
     */
    @Override
    public void setAdapter(List<TitleDTO> titleDTOS) {
        MyListAdapter myListAdapter = new MyListAdapter(this, titleDTOS);
        listView.setAdapter(myListAdapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy, so the disconnect message is sent after the superclass
        // teardown.
        ServiceEngine.getServiceEngine().sendDataToService(new DisConnectSocketReadMsg());
    }

    /**
     * Left empty; the presenter is kept in the field assigned in onCreate.
     */
    @Override
    public void setPersenter(MainContract.Persenter persenter) {

    }
}
