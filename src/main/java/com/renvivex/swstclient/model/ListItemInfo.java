/*
 * Plain holder for a list row's title, subtitle and count, set and read through getters and
 * setters that do no validation.
 */
package com.renvivex.swstclient.model;

public class ListItemInfo {

    private String title;

    private String subtitle;

    private int count;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
