/*
 * Plain public-field holder with text and link values, a balance, a phone number, nested hint
 * images and a latitude and longitude pair, and no logic.
 */
package com.example.rczyclientapp.model;

public class JsBean {

    public String viewName;
    /**
     * Boxed, so it stays null when unset, unlike isAddTag, which defaults to false.
     */
    public Boolean isEdit;
    public boolean isAddTag;
    public String title;
    public String value;
    public String updateURL;
    public String link;
    public String webPath;
    public HintData hintData;
    public String balance;
    public  String type;
    public String phoneNumber;
    public LocationData location;
    public ShowGuideData showGuideData;

    /**
     * This is an inner class, not a static one, so creating one needs an enclosing JsBean;
     * LocationData works the same way.
     */
    public class HintData {

        public String[] images;
        public String image;
        public String name;

    }
    public class LocationData {
       public double lat;
       public double lng;
    }
}
