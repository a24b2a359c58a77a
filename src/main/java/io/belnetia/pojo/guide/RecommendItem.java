package io.belnetia.pojo.guide;

/**
 * A recommendation from Remote Config (JSON): a site or app, shown as a tile, or as a row with
 * its description when its type is 1. One with a message asks before it opens.
 */
public class RecommendItem extends GuideItem {

    private String url;
    private String title;
    private String message;
    private String buttonText;
    private String icon;
    private String description;
    private int type;
    private String countries;
    private String packageName;

    public String getUrl() {
        return url;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getButtonText() {
        return buttonText;
    }

    public String getIcon() {
        return icon;
    }

    public String getDescription() {
        return description;
    }

    public int getType() {
        return type;
    }

    public String getCountries() {
        return countries;
    }

    public String getPackageName() {
        return packageName;
    }

    @Override
    public int getViewType() {
        return type == 1 ? 4 : 1;
    }
}
