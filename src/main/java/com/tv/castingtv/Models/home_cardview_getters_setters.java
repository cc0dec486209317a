/*
 * All three values are fixed at construction and exposed only through getters; icon is an Integer,
 * so it may be null.
 */
package com.tv.castingtv.Models;

/**
 * One home card: title, subtitle and icon drawable id.
 */
public class home_cardview_getters_setters {
    private String title;
    private String subtitle;
    private Integer icon;

    public home_cardview_getters_setters(String title, String subtitle, Integer icon) {
        this.title = title;
        this.subtitle = subtitle;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public Integer getIcon() {
        return icon;
    }
}
