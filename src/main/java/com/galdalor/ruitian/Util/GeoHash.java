/*
 * Turns the stored latitude and longitude into a geohash string, and turns a geohash string back
 * into the centre of its cell. Both directions halve a longitude range and a latitude range over
 * and over, taking longitude first and then switching each time. Each base32 character carries
 * five of these halvings. Encoding reads the lat, lng and hashLength fields, which are set through
 * the constructor and the setter. Decoding uses none of them, only the BASE32 alphabet that both
 * directions share.
 */
package com.galdalor.ruitian.Util;

import com.galdalor.ruitian.model.LocationBean;

/**
 * Standard geohash: encodes a latitude / longitude into base32 text (8 characters unless
 * sethashLength says otherwise) and decodes a hash back to the centre of its cell.
 */
public class GeoHash {

    private static final String BASE32 = "0123456789bcdefghjkmnpqrstuvwxyz";

    private double lat;
    private double lng;
    /**
     * This is the number of characters produced, at five bits each. So 8 gives 40 bits: 20 for
     * longitude and 20 for latitude. Zero or a negative length gives an empty string, because the
     * loop never runs.
     */
    private int hashLength = 8;

    public GeoHash() {
    }

    public GeoHash(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public void sethashLength(int hashLength) {
        this.hashLength = hashLength;
    }

    public String getGeoHashBase32() {
        double[] latRange = {-90.0, 90.0};
        double[] lngRange = {-180.0, 180.0};
        StringBuilder hash = new StringBuilder();
        // Even bit positions (0, 2, 4…) split longitude and odd ones split latitude, so the first
        // bit always splits longitude.
        boolean evenBit = true;
        int bit = 0;
        int ch = 0;
        while (hash.length() < hashLength) {
            if (evenBit) {
                double mid = (lngRange[0] + lngRange[1]) / 2;
                // A value exactly on the midpoint goes to the upper half. For example, lng 0 gives
                // bit 1 and the range [0, 180].
                if (lng >= mid) {
                    ch = (ch << 1) | 1;
                    lngRange[0] = mid;
                } else {
                    ch = ch << 1;
                    lngRange[1] = mid;
                }
            } else {
                double mid = (latRange[0] + latRange[1]) / 2;
                if (lat >= mid) {
                    ch = (ch << 1) | 1;
                    latRange[0] = mid;
                } else {
                    ch = ch << 1;
                    latRange[1] = mid;
                }
            }
            evenBit = !evenBit;
            // After five bits, ch is 0..31 and indexes BASE32. For example, bits 1,0,1,1,0 give
            // 22.
            if (++bit == 5) {
                hash.append(BASE32.charAt(ch));
                bit = 0;
                ch = 0;
            }
        }
        return hash.toString();
    }

    /**
     * The centre of the hash's cell. Characters outside the geohash alphabet end the decoding
     * there; null or empty text gives the centre of the whole map (0, 0).
     */
    public LocationBean getLocation(String geoHash) {
        double[] latRange = {-90.0, 90.0};
        double[] lngRange = {-180.0, 180.0};
        boolean evenBit = true;
        if (geoHash != null) {
            String hash = geoHash.trim().toLowerCase();
            for (int i = 0; i < hash.length(); i++) {
                int cd = BASE32.indexOf(hash.charAt(i));
                if (cd < 0) {
                    break;
                }
                // The mask takes the values 16, 8, 4, 2, 1, so it reads the bits from high to low,
                // in the order the encoder wrote them.
                for (int mask = 16; mask > 0; mask >>= 1) {
                    if (evenBit) {
                        double mid = (lngRange[0] + lngRange[1]) / 2;
                        if ((cd & mask) != 0) {
                            lngRange[0] = mid;
                        } else {
                            lngRange[1] = mid;
                        }
                    } else {
                        double mid = (latRange[0] + latRange[1]) / 2;
                        if ((cd & mask) != 0) {
                            latRange[0] = mid;
                        } else {
                            latRange[1] = mid;
                        }
                    }
                    // This flag also carries over from one character to the next. Since five is
                    // odd, the second character starts with latitude.
                    evenBit = !evenBit;
                }
            }
        }
        LocationBean bean = new LocationBean();
        // This is the cell's centre, not the point that was encoded, so it can be off by up to
        // half the cell's width.
        bean.setLat((latRange[0] + latRange[1]) / 2);
        bean.setLng((lngRange[0] + lngRange[1]) / 2);
        return bean;
    }
}
