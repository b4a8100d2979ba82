/*
 * Wraps the ad list that AppsStoreActivity parses with Gson; the list and sort_type keys fill the
 * public fields by name, and each stays null when its key is absent.
 */
package com.minetia.model;

import java.util.ArrayList;

public class CustomAdsList {

    public ArrayList<CustomAds> list ;
    public String sort_type ;


    public CustomAdsList() {
    }

    public ArrayList<CustomAds> getCustomAdsList() {
        return list;
    }

    public String getSort_type() {
        return sort_type;
    }

    public void setCustomAdsList(ArrayList<CustomAds> list) {
        this.list = list;
    }

    public void setSort_type(String sort_type) {
        this.sort_type = sort_type;
    }
}
