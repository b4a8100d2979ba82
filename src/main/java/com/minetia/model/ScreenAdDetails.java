/*
 * Plain holder for one ad slot's settings: two on/off flags, an ad type string and two integer
 * thresholds, each with a getter and setter that read or write the field with no checks.
 */
package com.minetia.model;

public class ScreenAdDetails {

    /**
     * Until set, the flags are false and ad_type is null.
     */
    public boolean show_live_fb;
    public boolean show_live_admob;
    public String ad_type;
    /**
     * Both default to 0 when never set, and nothing here limits their range or sign.
     */
    public int fb_custom_after, admob_custom_after;

    public ScreenAdDetails() {
    }

    public String getAd_type() {
        return ad_type;
    }

    public int getAdmob_custom_after() {
        return admob_custom_after;
    }

    public int getFb_custom_after() {
        return fb_custom_after;
    }

    public boolean getShow_live_admob() {
        return show_live_admob;
    }

    public boolean getShow_live_fb() {
        return show_live_fb;
    }

    public void setAd_type(String ad_type) {
        this.ad_type = ad_type;
    }

    public void setAdmob_custom_after(int admob_custom_after) {
        this.admob_custom_after = admob_custom_after;
    }

    public void setFb_custom_after(int fb_custom_after) {
        this.fb_custom_after = fb_custom_after;
    }

    public void setShow_live_admob(boolean show_live_admob) {
        this.show_live_admob = show_live_admob;
    }

    public void setShow_live_fb(boolean show_live_fb) {
        this.show_live_fb = show_live_fb;
    }
}
