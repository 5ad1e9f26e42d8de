// Stand-in for the Baidu location SDK (com.baidu.location): the device position comes from a setting.
package com.baidu.location;

public interface BDLocationListener {

    /** A fix, on the main thread. */
    void onReceiveLocation(BDLocation location);

    /** Wi-Fi hotspot news; never called by the stand-in. */
    void onConnectHotSpotMessage(String connectWifiMac, int hotSpotState);
}
