package com.l.dan.dpmonitor;

/**
 * One entry of the navigation drawer. id is what ActivityMain.DrawerItemOnClick switches on, and
 * icon is a drawable resource id.
 */
public class DrawerItem {
    private int id;
    private String title;
    private int icon;

    public DrawerItem(int id, String title, int icon) {
        this.id = id;
        this.title = title;
        this.icon = icon;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }
}
