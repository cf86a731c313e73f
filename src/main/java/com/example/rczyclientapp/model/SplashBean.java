/*
 * Holds a picture name and URL, an action type with a link path, and a nested news record.
 */
package com.example.rczyclientapp.model;

public class SplashBean extends BaseModel {

    public Integer id;
    public String pictureName;
    public String pictureUrl;
    public NewsManagement newsManagement;
    public int actionType;
    public String linkPath;

    /**
     * This is an inner class, not a static one, so creating one needs an enclosing SplashBean
     * instance.
     */
    public class NewsManagement {

        public Integer id;
        public String newsDetails;
        public String faceImage;
        public String createUserName;

    }
}
