/*
 * Holds the coordinates as strings, exactly as given, plus an address; only the address has a
 * getter.
 */
package com.example.rczyclientapp.model;

/**
 * Location printed on a photo's watermark.
 */
public class WaterMarkInfo {
    public String lat;
    public String lng;
    public String address;

    public WaterMarkInfo(String lat, String lng, String address) {
        this.lat = lat;
        this.lng = lng;
        this.address = address;
    }

    public String getAddress() {
        return address;
    }
}
