/*
 * Holds one money-flow record: amounts as float, status, pay and flow type codes with their names,
 * times, and card details. getCardLastStr turns the card number into a short tail for display.
 */
package com.example.rczyclientapp.model;

import android.text.TextUtils;

public class PayResultBean {

    public float actualAmountReceivedMoney;
    public String bankCard;
    public String bankName;
    public float cashOutMoney;
    public String gmtCreated;
    public String gmtModified;
    public int id;
    public int moneyFlowType;
    public String moneyFlowTypeName;
    public float payAmountOfMoney;
    public String payAmountTime;
    public int payStatus;
    public String payStatusName;
    public int payType;
    public String payTypeName;
    public String settlementName;
    public float serviceCharge;
    public String arrivalTime;
    public String accountDetailsNo;
    public String waybillNo;

    /**
     * Returns null when bankCard is null, empty or shorter than four characters; otherwise it
     * returns the last four characters in parentheses, so "6222021234" gives "(1234)".
     */
    public String getCardLastStr() {
        if (bankCard == null) return null;
        String lastString = null;
        if (!TextUtils.isEmpty(bankCard) && bankCard.length() >= 4) {
            lastString = "(" + bankCard.substring(bankCard.length() - 4, bankCard.length()) + ")";
        }
        return lastString;
    }
}
