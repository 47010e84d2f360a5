/*
 * Reports whether Wi-Fi is switched on and the device is associated with a network.
 */
package app.storage;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class WifiConnection
{
    public static boolean isWifiConnected(Context context)
    {
        // WifiManager is taken from the application context, not the passed context.
        WifiManager wifiManager = (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager.isWifiEnabled())
        {
            // wifi is enabled
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();

            if (wifiInfo == null) {
                return false;
            }
            // getNetworkId returns -1 when the device is not associated with any network, so Wi-Fi
            // that is on but not associated counts as not connected.
            return wifiInfo.getNetworkId() != -1;
        }
        return false;
    }
}
