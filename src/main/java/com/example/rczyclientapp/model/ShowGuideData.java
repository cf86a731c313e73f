/*
 * All three flags start true, so a new instance means every guide is still pending.
 */
package com.example.rczyclientapp.model;

/**
 * Which H5 guides are still to be shown; each turns false once hidden.
 */
public class ShowGuideData {
    public boolean guideHome = true;
    public boolean guideCargo = true;
    public boolean guideMe = true;
}
