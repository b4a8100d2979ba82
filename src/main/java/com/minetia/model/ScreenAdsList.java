/*
 * Top of a three-level settings tree: ScreenAdsList holds global flags and counters plus a list of
 * ScreenAds, and each ScreenAds names a screen and holds its ScreenAdDetails entries. The getters
 * and setters only read and write the public fields, with no checks; the screens list is null
 * until set.
 */
package com.minetia.model;

import java.util.ArrayList;

public class ScreenAdsList {

    public boolean is_live_ads;
    public boolean show_admob_ads;
    public boolean show_fb_ads;
    /**
     * The explicit 0 matches Java's default for int, so an unset counter and one set to 0 cannot
     * be told apart.
     */
    public int show_splash_ad_after = 0;
    public int show_exit_ad_after = 0;

    public ArrayList<ScreenAds> screens;


    public ScreenAdsList() {
    }

    public boolean getIs_live_ads() {
        return is_live_ads;
    }

    public ArrayList<ScreenAds> getScreens() {
        return screens;
    }

    public boolean getShow_admob_ads() {
        return show_admob_ads;
    }

    public int getShow_exit_ad_after() {
        return show_exit_ad_after;
    }

    public boolean getShow_fb_ads() {
        return show_fb_ads;
    }

    public int getShow_splash_ad_after() {
        return show_splash_ad_after;
    }

    public void setIs_live_ads(boolean is_live_ads) {
        this.is_live_ads = is_live_ads;
    }

    public void setScreens(ArrayList<ScreenAds> screens) {
        this.screens = screens;
    }

    public void setShow_admob_ads(boolean show_admob_ads) {
        this.show_admob_ads = show_admob_ads;
    }

    public void setShow_exit_ad_after(int show_exit_ad_after) {
        this.show_exit_ad_after = show_exit_ad_after;
    }

    public void setShow_fb_ads(boolean show_fb_ads) {
        this.show_fb_ads = show_fb_ads;
    }

    public void setShow_splash_ad_after(int show_splash_ad_after) {
        this.show_splash_ad_after = show_splash_ad_after;
    }
}
