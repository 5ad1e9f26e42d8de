// Stand-in for the Baidu location SDK (com.baidu.location): the device position comes from a setting.
package com.baidu.location;

import android.content.Context;
import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The stand-in device's position (not part of the real SDK): System property "ruitian.location" as
 * "lat,lng[,address]", else the app's string resource "device_location" in the same form. Without
 * an address part, fixes carry no address.
 */
public final class DevicePosition {
    private static final String TAG = "DevicePosition";
    private static volatile Context lastContext;

    public final double latitude;
    public final double longitude;
    public final String address;

    private DevicePosition(double latitude, double longitude, String address) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
    }

    static void remember(Context context) {
        lastContext = context;
    }

    /** The position with the context of the last LocationClient made (for the geocoder). */
    public static DevicePosition current() {
        return current(lastContext);
    }

    public static DevicePosition current(Context context) {
        String property = System.getProperty("ruitian.location");
        if (property != null) {
            DevicePosition position = parse(property);
            if (position != null) {
                return position;
            }
            Log.w(TAG, "ruitian.location is not \"lat,lng[,address]\": " + property);
        }
        if (context != null) {
            int id = context.getResources().getIdentifier("device_location", "string", context.getPackageName());
            if (id != 0) {
                return parse(context.getString(id));
            }
        }
        return null;
    }

    private static DevicePosition parse(String spec) {
        String[] parts = spec.split(",", 3);
        if (parts.length < 2) {
            return null;
        }
        try {
            String address = parts.length > 2 && !parts[2].trim().isEmpty() ? parts[2].trim() : null;
            return new DevicePosition(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()), address);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    BDLocation toLocation(boolean withAddress) {
        BDLocation location = new BDLocation();
        location.setLocType(BDLocation.TypeGpsLocation);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        if (withAddress && address != null) {
            location.setAddrStr(address);
            // e.g. "浙江省杭州市西湖区..." gives 浙江省 / 杭州市; a municipality is both.
            Matcher m = Pattern.compile("^(北京市|上海市|天津市|重庆市)").matcher(address);
            if (m.find()) {
                location.setProvince(m.group(1));
                location.setCity(m.group(1));
            } else {
                m = Pattern.compile("^(.+?(?:省|自治区|特别行政区))?(.+?(?:市|自治州|地区|盟))?").matcher(address);
                if (m.find()) {
                    location.setProvince(m.group(1));
                    location.setCity(m.group(2));
                }
            }
        }
        return location;
    }
}
