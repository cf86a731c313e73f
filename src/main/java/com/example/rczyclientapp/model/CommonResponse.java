/*
 * Gson fills the fields by name, and success stays false when the field is absent.
 */
package com.example.rczyclientapp.model;

/**
 * Server reply whose data is a plain string (a URL, for example).
 */
public class CommonResponse {
    public boolean success;
    public String message;
    public String data;
}
