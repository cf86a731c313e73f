/*
 * Has no fields and no methods, so an instance carries nothing except its type.
 */
package com.example.rczyclientapp.model;

public class FaceSuccessEvent {
}
