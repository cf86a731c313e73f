/*
 * Extends BaseModel with a body text, an order serial number and an integer status code.
 */
package com.example.rczyclientapp.model;

public class BelongBill extends BaseModel {

    public String body;
    public String orderSerialNo;
    public int status;

}
