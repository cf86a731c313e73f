/*
 * Plain holder that keeps a page link together with its title until the permission request
 * finishes.
 */
package com.example.rczyclientapp.model;

/**
 * The signing page kept while its permissions are requested.
 */
public class SignPermissionBean {
    public String link;
    public String title;

    public SignPermissionBean(String link, String title) {
        this.link = link;
        this.title = title;
    }
}
