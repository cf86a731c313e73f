/*
 * Generic reply shape filled by Gson; data stays null when the server omits it.
 */
package com.example.rczyclientapp.model;

/**
 * Common server reply: success flag, message and a payload of type T.
 */
public class BaseModel<T> {
    public boolean success;
    public String message;
    public T data;
}
