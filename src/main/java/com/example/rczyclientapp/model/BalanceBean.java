/*
 * Holds a single balance amount as a double and has no logic.
 */
package com.example.rczyclientapp.model;

public class BalanceBean {

    public double balance;

}
