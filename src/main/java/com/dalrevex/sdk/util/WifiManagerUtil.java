/*
 * Wraps the Android WifiManager in one shared instance: init stores the application and fetches
 * the Wi-Fi system service, and the other methods read scan results, connection and DHCP details,
 * or add and enable a network through that service. init must run first; getScanResults and
 * getWifiInfo return empty or null before it, while the other methods use wifiManager directly.
 * getInfo builds an HTML summary of the current connection, converting packed integer addresses
 * with intToIp. connectWifi builds a configuration for the chosen security type, removing any
 * saved network with the same quoted SSID, then adds and enables it, falling back to a saved entry
 * with that SSID when adding fails.
 */
package com.dalrevex.sdk.util;

import android.app.Application;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WifiManagerUtil {
    /**
     * Only NONE, WEP and WPA select settings in createWifiConfiguration; each is compared with
     * equals.
     */
    public static String SECURITY_NONE = "NONE";//无密码
    public static String SECURITY_WEP = "WEP";
    public static String SECURITY_PSK = "PSK";
    public static String SECURITY_EAP = "EAP";
    public static String SECURITY_WPA = "WPA";
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static WifiManagerUtil wifiManagerUtil;
    private Application application;
    private WifiManager wifiManager;
    /**
     * Overwritten by every getInfo call.
     */
    private WifiInfo wifiInfo;
    private DhcpInfo dhcpInfo;

    private WifiManagerUtil() {

    }

    private static synchronized void initSync() {
        wifiManagerUtil = new WifiManagerUtil();
    }

    /**
     * Creates the instance on first use; init must then be called before any method that talks to
     * the Wi-Fi service.
     */
    public static WifiManagerUtil getInstance() {
        if (wifiManagerUtil == null) {
            wifiManagerUtil = new WifiManagerUtil();
        }
        return wifiManagerUtil;
    }

    public void init(Application application) {
        this.application = application;
        // The service is taken from the application context, so the reference is not bound to any
        // activity.
        wifiManager = (WifiManager) application.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public List<ScanResult> getScanResults() {
        List<ScanResult> results = new ArrayList<>();
        if (wifiManager == null) {
            return results;
        }
        // startScan only requests a scan; getScanResults returns what the system holds at that
        // moment, which may come from an earlier scan.
        wifiManager.startScan();
        results = wifiManager.getScanResults();
        return results;
    }

    public List<ScanResult> getSortByLevelScanResults() {
        List<ScanResult> results = getScanResults();
        // A null list is passed back as is, without sorting.
        if (results == null) {
            return results;
        }
        sortByLevel(results);
        return results;
    }

    public WifiInfo getWifiInfo() {
        if (wifiManager == null) {
            return null;
        }
        return wifiManager.getConnectionInfo();
    }

    /**
     * wifi信号强度从大到小排序
     *
     * @param results results
     * @return results
     */
    private List<ScanResult> sortByLevel(List<ScanResult> results) {
        Collections.sort(results, new Comparator<ScanResult>() {
            @Override
            public int compare(ScanResult lhs, ScanResult rhs) {
                // Levels are in dBm and rhs - lhs puts the higher level first, so -40 sorts before
                // -70; the list is sorted in place.
                return rhs.level - lhs.level;
            }
        });
        return results;
    }

    public String getInfo() {
        String result = "";
        dhcpInfo = wifiManager.getDhcpInfo();
        wifiInfo = wifiManager.getConnectionInfo();
        List<ScanResult> results = wifiManager.getScanResults();
        StringBuilder sb = new StringBuilder();
        // An empty SSID or "<unknown ssid>" means no connection, and the result is then an empty
        // string.
        if (TextUtils.isEmpty(wifiInfo.getSSID()) || wifiInfo.getSSID().equals("<unknown ssid>")) {
            sb.append("");
        } else {
            sb.append("已连接：" + wifiInfo.getSSID());
            for (ScanResult scanResult : results) {
                // getSSID wraps the name in double quotes while ScanResult.SSID does not, so the
                // quotes are stripped before comparing; every matching scan entry adds its own
                // signal line.
                String ssid = wifiInfo.getSSID().replace("\"", "");
                if (scanResult.SSID.equals(ssid)) {
                    sb.append("<br /><strong>信号强度：" + scanResult.level + " dBm</strong>");
                }
            }
            sb.append("<br />\n" + "Mac地址：" + wifiInfo.getBSSID());
            // An address of 0 means none is assigned, so the IP, gateway, mask and DNS lines are
            // left out.
            if (wifiInfo.getIpAddress() != 0) {
                sb.append("<br />\n" + "IP地址：" + intToIp(wifiInfo.getIpAddress()));
                sb.append("<br />\n" + "网关：" + intToIp(dhcpInfo.gateway));
                sb.append("<br />\n" + "子网掩码：" + intToIp(dhcpInfo.netmask));
                sb.append("<br />\n" + "DNS1：" + intToIp(dhcpInfo.dns1));
                sb.append("<br />\n" + "DNS2：" + intToIp(dhcpInfo.dns2));
            }
            result = sb.toString();
        }
        return result;
    }

    public String getIPAddress() {
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int address = wifiInfo.getIpAddress();
        return intToIp(address);
    }

    public String getGateWay() {
        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
        return intToIp(dhcpInfo.gateway);
    }

    private String intToIp(int address) {
        return (address & 0xFF) + "." + ((address >> 8) & 0xFF) + "." + ((address >> 16) & 0xFF) + "." + (address >> 24 & 0xFF);
    }

    /**
     * 连接wifi
     *
     * @param ssid     ssid
     * @param password password
     * @param type     type
     */
    public void connectWifi(String ssid, String password, String type) {
        // Saved configurations keep their SSID in double quotes, so the name is quoted before it
        // is used for the new config and for lookups.
        String newSSid = "\"" + ssid + "\"";
        WifiConfiguration wifiConfig = createWifiConfiguration(newSSid, password, type);
        // addNetwork returns -1 when the network cannot be added; then a saved network with the
        // same quoted SSID is enabled instead.
        int numberId = wifiManager.addNetwork(wifiConfig);
        wifiManager.enableNetwork(numberId, true);
        if (numberId == -1) {
            enableWifi(newSSid);
        } else {
            boolean b = wifiManager.enableNetwork(numberId, true);
            LogcatUtil.d("WiFi连接是否成功：" + b);
            wifiManager.reconnect();
            wifiManager.setWifiEnabled(true);
        }
    }

    private void enableWifi(String ssid) {
        List<WifiConfiguration> wifiConfigurations = wifiManager.getConfiguredNetworks();
        for (WifiConfiguration wifiConfiguration : wifiConfigurations) {
            // Only the first saved network with that SSID is enabled; if none matches, nothing
            // happens.
            if (wifiConfiguration.SSID.equals(ssid)) {
                boolean enableNetwork = wifiManager.enableNetwork(wifiConfiguration.networkId, true);
                LogcatUtil.d("WiFi连接是否成功：" + enableNetwork);
                return;
            }
        }
    }

    public WifiConfiguration createWifiConfiguration(String ssid, String password, String type) {
        WifiConfiguration configuration = new WifiConfiguration();
        // Every option set starts empty, so only the bits chosen for the security type below are
        // set.
        configuration.allowedAuthAlgorithms.clear();//清空
        configuration.allowedGroupCiphers.clear();
        configuration.allowedKeyManagement.clear();
        configuration.allowedPairwiseCiphers.clear();
        configuration.allowedProtocols.clear();

        configuration.SSID = ssid;//ssid
        // A saved network with the same quoted SSID is removed so that addNetwork creates a fresh
        // entry.
        WifiConfiguration tempConfiguration = IsExsits(ssid);//查询是否之前连接过
        if (tempConfiguration != null) {
            wifiManager.removeNetwork(tempConfiguration.networkId);//移除之前连接过的wifi
        } else {
            LogcatUtil.d("IsExsits is null.");
        }
        // The three checks are separate ifs; a type matching none of them returns a config with
        // only the SSID set.
        if (type.equals(SECURITY_NONE)) {//无密码
            LogcatUtil.d("Type =1.");
            configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        if (type.equals(SECURITY_WEP)) {//WEP密码
            LogcatUtil.d("Type =2.");
            configuration.hiddenSSID = true;
            // A WEP key in double quotes is read as ASCII text rather than as hex digits.
            configuration.wepKeys[0] = "\"" + password + "\"";
            configuration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
            configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
            configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
            configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            configuration.wepTxKeyIndex = 0;
        }
        if (type.equals(SECURITY_WPA)) {//WPA密码
            LogcatUtil.d("Type =3.");
            // A pre-shared key in double quotes is read as a passphrase rather than as a 64-digit
            // hex key.
            configuration.preSharedKey = "\"" + password + "\"";
            configuration.hiddenSSID = true;
            configuration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            configuration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            configuration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            configuration.status = WifiConfiguration.Status.ENABLED;
        }
        return configuration;
    }

    /**
     * A null list gives null; the given SSID comes in quotes, as saved networks hold it.
     */
    private WifiConfiguration IsExsits(String SSID) {
        List<WifiConfiguration> configurations = wifiManager.getConfiguredNetworks();
        if (configurations == null) {
            return null;
        }

        for (WifiConfiguration existingConfig : configurations) {
            // The comparison is exact and case-sensitive, and the first match is returned.
            if (existingConfig.SSID.equals(SSID)) {
                return existingConfig;
            }
        }
        return null;
    }

    public void scanWifi() {

    }

}
