/*
 * One entry of the more-apps feed, built by SplashActivity.loadMoreApps from the JSON keys
 * appname, logo, applink and description of a single feed object.
 */
package com.ixrovan.colorsplasheffect;

public class AppsModel {
    public String appname;
    public String logo;
    public String applink;
    public String description;

    public AppsModel(String appname, String logo, String applink, String description) {
        this.appname = appname;
        this.logo = logo;
        this.applink = applink;
        this.description = description;
    }

    public String getAppname() {
        return appname;
    }

    public String getLogo() {
        return logo;
    }

    public String getApplink() {
        return applink;
    }
}
