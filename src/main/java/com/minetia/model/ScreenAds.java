/*
 * Pairs a screen name with its list of ScreenAdDetails. The list is stored by reference and is
 * null until set.
 */
package com.minetia.model;

import java.util.ArrayList;

public class ScreenAds {

    public String screen_name;
    public ArrayList<ScreenAdDetails> ads;

    public ScreenAds() {
    }

    public ArrayList<ScreenAdDetails> getAds() {
        return ads;
    }

    public String getScreen_name() {
        return screen_name;
    }

    public void setAds(ArrayList<ScreenAdDetails> ads) {
        this.ads = ads;
    }

    public void setScreen_name(String screen_name) {
        this.screen_name = screen_name;
    }
}
