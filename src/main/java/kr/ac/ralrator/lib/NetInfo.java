/*
 * Reads the SSID of the Wi-Fi network the device is connected to, through the application
 * context's WifiManager.
 */
package kr.ac.ralrator.lib;

import android.content.Context;
import android.net.wifi.WifiManager;

// 연결된 WIFI 정보
public class NetInfo {

    private final Context mContext;

    public NetInfo(Context context) {
        mContext = context;
    }

    // 연결된 WIFI의 SSID (따옴표 포함 그대로)
    public String getWiFiSSID() {
        WifiManager wifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String ssid = wifiManager.getConnectionInfo().getSSID();
        // A null SSID becomes "", so callers can compare without a null check.
        return ssid == null ? "" : ssid;
    }
}
