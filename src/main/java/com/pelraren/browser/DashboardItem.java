package com.pelraren.browser;

/**
 * One page of the hub's dashboard pager: a drawable resource id.
 */
public class DashboardItem {
    private int image;

    public DashboardItem(int image) {
        this.image = image;
    }

    public int getImage() {
        return image;
    }
}
