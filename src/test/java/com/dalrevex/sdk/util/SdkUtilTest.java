/*
 * Covers StringUtils helpers for escaped UTF-8, hex output, key-value lookup and iwconfig parsing,
 * the TotalLossUtils loss totals in their flagged and plain forms, and WifiManagerUtil against
 * Robolectric's WifiManager shadow. The Wi-Fi part seeds the shadow with scans, connection info
 * and DHCP data. It then checks the level sort, the info text and that connecting twice keeps a
 * single configuration.
 */
package com.dalrevex.sdk.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SdkUtilTest {
    @Test
    public void stringParsingHelpers() {
        // Each \xNN escape is one byte, and runs of them decode as UTF-8 while plain text passes
        // through.
        assertEquals("a中b中", StringUtils.converUTF8ToString("a\\xE4\\xB8\\xADb\\xE4\\xB8\\xAD"));
        assertEquals("café is ok", StringUtils.converUTF8ToString("caf\\xC3\\xA9 is ok"));
        // This is the convertUTF8ToString spelling, which gives null for empty input.
        assertNull(StringUtils.convertUTF8ToString(""));
        assertEquals("0aff", StringUtils.bytesToHexString(new byte[]{0x0A, (byte) 0xFF}));
        assertEquals("", StringUtils.bytesToString(new byte[3]));
        assertEquals("41 42", StringUtils.str2HexStr("AB"));
        assertEquals("54 Mbps", StringUtils.getSpeedValue("rate:54 Mbps"));
        assertEquals("2", StringUtils.getValue("a:1,b:2", "b"));
        // isHexData is true with a control byte 0x01 and false for text ending in CR LF.
        assertTrue(StringUtils.isHexData(new byte[]{'o', 'k', 0x01}));
        assertFalse(StringUtils.isHexData("ok\r\n".getBytes()));
        String iwconfig = "wlan0 IEEE 802.11bgn ESSID:\"lab\" Nickname:\"x\" Mode:Managed Frequency:2.437 GHz "
                + "Access Point: 00:11:22:33:44:55 Bit Rate:54 Mb/s Sensitivity:0 Signal level=-40 dBm Noise level=0";
        // The labels are protocol, frequency, rate, signal level and MAC address, output in that
        // order rather than input order, with the ESSID first in bold.
        assertEquals("<strong>ESSID:\"lab\"</strong><br>协议:IEEE 802.11bgn<br>频率：2.437 GHz<br>速率：54 Mb/s<br>"
                + "信号强度：-40 dBm<br>MAC地址：00:11:22:33:44:55<br>", StringUtils.iwconfigParse(iwconfig));
    }

    @Test
    public void totalLossFollowsSpliceFlags() {
        // Factor of the flagged form for index 1.5 and Dl 1.
        double factor = 2.99782464E08 / 3e6 / 1000;
        // With factor ≈ 0.09993, index 1 (G) gives 0.3 × 101 × factor + 0.5 ≈ 3.528, and index 2
        // (S) gives 0.3 × 201 × factor + 0.5 ≈ 6.526. Index 3 (E) adds 0.3 × 100 × factor and the
        // loss 0.1 of index 2 to that, ≈ 9.62. The first and last entries stay 0.
        float[] loss = TotalLossUtils.acountTotalLoss(1310, 1.5f, 1f, new int[]{0, 100, 200, 300, 400},
                new float[]{0.5f, 0.2f, 0.1f, 0, 0}, new float[]{0, 0.3f, 0.3f, 0.3f, 0.3f}, new String[]{"S", "G", "S", "E", "S"});
        float at2 = (float) (300 * 201 * factor / 1000 + 0.5);
        assertArrayEquals(new float[]{0, (float) (300 * 101 * factor / 1000 + 0.5), at2,
                (float) (300 * 100 * factor / 1000 + at2 + 0.1), 0}, loss, 1e-4f);
        // The plain form clamps a negative running total to 0.
        float[] plain = TotalLossUtils.acountTotalLoss(1550, 1.5f, 1f, new int[]{0, 10, 20}, new float[]{-5, 0, 0}, new float[]{0, 0, 0});
        assertArrayEquals(new float[]{0, 0, 0}, plain, 0);
        // It takes the same distance factor.
        plain = TotalLossUtils.acountTotalLoss(1550, 1.5f, 1f, new int[]{0, 10, 20}, new float[3], new float[]{0, 0.3f, 0.3f});
        assertArrayEquals(new float[]{0, (float) (3 * factor), (float) (6 * factor)}, plain, 1e-4f);
    }

    @Test
    public void wifiScanInfoAndConnect() throws Exception {
        WifiManager wifiManager = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        List<ScanResult> results = new ArrayList<>();
        // Three scans, of which only the -40 dBm one is named lab.
        for (int level : new int[]{-70, -40, -55}) {
            ScanResult result = new ScanResult();
            result.SSID = level == -40 ? "lab" : "other";
            result.level = level;
            results.add(result);
        }
        shadowOf(wifiManager).setScanResults(results);
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setSSID("lab");
        shadowOf(wifiInfo).setInetAddress(InetAddress.getByName("192.168.1.20"));
        shadowOf(wifiManager).setConnectionInfo(wifiInfo);
        DhcpInfo dhcpInfo = new DhcpInfo();
        // The int holds the bytes C0 A8 01 01 low byte first, so the gateway reads as 192.168.1.1.
        dhcpInfo.gateway = 0x0101A8C0;
        shadowOf(wifiManager).setDhcpInfo(dhcpInfo);

        WifiManagerUtil util = WifiManagerUtil.getInstance();
        // The list is sorted strongest first: -40, -55, -70.
        List<ScanResult> sorted = util.getSortByLevelScanResults();
        assertEquals(-40, sorted.get(0).level);
        assertEquals(-70, sorted.get(2).level);
        String info = util.getInfo();
        // The labels checked are signal level, IP address and gateway.
        assertTrue(info, info.contains("信号强度：-40 dBm") && info.contains("IP地址：192.168.1.20") && info.contains("网关：192.168.1.1"));

        util.connectWifi("lab", "secret", WifiManagerUtil.SECURITY_WPA);
        // The second identical call must not add a configuration. The key is stored quoted as a
        // WPA PSK, and the network enabled last is that same one.
        util.connectWifi("lab", "secret", WifiManagerUtil.SECURITY_WPA);
        List<WifiConfiguration> networks = wifiManager.getConfiguredNetworks();
        assertEquals(1, networks.size());
        assertEquals("\"secret\"", networks.get(0).preSharedKey);
        assertTrue(networks.get(0).allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));
        assertEquals(networks.get(0).networkId, (int) shadowOf(wifiManager).getLastEnabledNetwork().first);
    }
}
