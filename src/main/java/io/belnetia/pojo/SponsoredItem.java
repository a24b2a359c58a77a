package io.belnetia.pojo;

/**
 * A sponsored app from Remote Config (JSON): its icon, name, description and download link.
 */
public class SponsoredItem {

    public String icon;
    public String title;
    public String description;
    public String downloadUrl;
}
