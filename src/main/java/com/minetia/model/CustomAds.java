/*
 * Holds one promoted app entry: name, package, logo, trend label, rating and several lists of
 * image URLs for native, interstitial, banner and GIF formats. In the shown code Gson fills it
 * from JSON through CustomAdsList, writing the public fields directly by name, so those field
 * names are the JSON keys and Gson does not go through the getters or setters. Two getters change
 * what they return: the rating is parsed to a float with a fallback, and the background colour
 * gets a leading hash. Fields missing from the JSON stay null, except total_reviews, which keeps
 * its preset.
 */
package com.minetia.model;

import java.util.ArrayList;

public class CustomAds {
    public String app_rating;
    public String app_type;
    public String description;
    public ArrayList<String> native_urls;
    public String id;
    public String logo_url;
    public String name;
    public ArrayList<String> native_gif_urls;
    public String pkg;
    public String total_downloads;
    public String trend;
    public ArrayList<String> interestitial_urls;
    public String bg_color;
    public ArrayList<String> gif_urls;
    /**
     * Preset value kept when nothing else supplies one; neither constructor touches it, so only
     * setTotal_reviews or a total_reviews key in the parsed JSON replaces it.
     */
    public String total_reviews = "3475";
    public ArrayList<String> banner_urls;
    public ArrayList<String> banner_gif_urls;

    public CustomAds() {
    }

    /**
     * Fills eleven fields and stores the three lists as given, not copied. Trend, bg_color and the
     * GIF lists stay null, so an entry built this way has no trend and falls into neither row that
     * AppsStoreActivity sorts by trend.
     */
    public CustomAds(String id, String name, String pkg, String description, String app_type, String logo_url, ArrayList<String> native_urls, ArrayList<String> interestitial_urls, ArrayList<String> banner_urls, String app_rating, String total_downloads) {
        this.id = id;
        this.name = name;
        this.pkg = pkg;
        this.description = description;
        this.app_type = app_type;
        this.logo_url = logo_url;
        this.native_urls = native_urls;
        this.interestitial_urls = interestitial_urls;
        this.banner_urls = banner_urls;
        this.app_rating = app_rating;
        this.total_downloads = total_downloads;
    }

    public String getApp_rating() {
        return app_rating;
    }

    /**
     * Null or blank text gives 5.0f. Otherwise Float.parseFloat decides: "4.5" gives 4.5f, and
     * non-numeric text such as "4,5" throws NumberFormatException to the caller.
     */
    public float getApp_ratingFloat() {
        if (app_rating == null || app_rating.trim().isEmpty()) {
            return 5.0f;
        }

        return Float.parseFloat(app_rating);
    }

    public String getApp_type() {
        return app_type;
    }

    public ArrayList<String> getBanner_gif_urls() {
        return banner_gif_urls;
    }

    public ArrayList<String> getBanner_urls() {
        return banner_urls;
    }

    /**
     * Adds "#" only to non-blank text that lacks one: "FF8800" becomes "#FF8800", "#FF8800" is
     * returned unchanged, and null or blank text comes back as it was. The prefix check runs on
     * the untrimmed text, so " FF8800" becomes "# FF8800".
     */
    public String getBg_color() {
        if (bg_color != null && !bg_color.trim().isEmpty()){
            if (!bg_color.startsWith("#")) {
                return "#" + bg_color;
            }
        }
        return bg_color;
    }

    public String getDescription() {
        return description;
    }

    public ArrayList<String> getGif_url() {
        return gif_urls;
    }

    public String getId() {
        return id;
    }

    public ArrayList<String> getInterestitial_url() {
        return interestitial_urls;
    }

    public String getLogo_url() {
        return logo_url;
    }

    public String getName() {
        return name;
    }

    public ArrayList<String> getNative_gif_urls() {
        return native_gif_urls;
    }

    public ArrayList<String> getNative_url() {
        return native_urls;
    }

    public String getPkg() {
        return pkg;
    }

    public String getTotal_downloads() {
        return total_downloads;
    }

    public String getTotal_reviews() {
        return total_reviews;
    }

    public String getTrend() {
        return trend;
    }

    public void setApp_rating(String app_rating) {
        this.app_rating = app_rating;
    }

    public void setApp_type(String app_type) {
        this.app_type = app_type;
    }

    public void setBanner_gif_urls(ArrayList<String> banner_gif_urls) {
        this.banner_gif_urls = banner_gif_urls;
    }

    public void setBanner_urls(ArrayList<String> banner_urls) {
        this.banner_urls = banner_urls;
    }

    public void setBg_color(String bg_color) {
        this.bg_color = bg_color;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setGif_url(ArrayList<String> gif_urls) {
        this.gif_urls = gif_urls;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setInterestitial_url(ArrayList<String> urls) {
        this.interestitial_urls = urls;
    }

    public void setLogo_url(String logo_url) {
        this.logo_url = logo_url;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNative_gif_urls(ArrayList<String> native_gif_urls) {
        this.native_gif_urls = native_gif_urls;
    }

    public void setNative_url(ArrayList<String> urls) {
        this.native_urls = urls;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    public void setTotal_downloads(String total_downloads) {
        this.total_downloads = total_downloads;
    }

    public void setTotal_reviews(String total_reviews) {
        this.total_reviews = total_reviews;
    }

    public void setTrend(String trend) {
        this.trend = trend;
    }
}
