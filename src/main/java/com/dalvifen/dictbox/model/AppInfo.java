package com.dalvifen.dictbox.model;

/**
 * One promoted app from the "db-more-apps" settings or the more-apps server list.
 */
public class AppInfo {
    public String title = "";
    public String bundleId = "";
    public String iconUrl = "";
    public String description = "";
    public String imageUrl = "";
    public boolean popupEnabled = false;
    public String popupId = "";
}
