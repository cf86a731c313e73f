package com.example.rczyclientapp.model;

/**
 * Has no fields; posted when the push registration id changes so it is uploaded again.
 */
public class FreshUpPushToken {
}
