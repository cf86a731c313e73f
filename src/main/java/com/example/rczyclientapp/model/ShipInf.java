/*
 * Plain holder for a driver name, a vehicle number and a taxSource code.
 */
package com.example.rczyclientapp.model;

public class ShipInf {
    public String driverName;

    public int taxSource;

    public String vehicleNumber;
}
