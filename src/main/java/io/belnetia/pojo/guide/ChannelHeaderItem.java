package io.belnetia.pojo.guide;

/**
 * The heading of a group of home items.
 */
public class ChannelHeaderItem extends GuideItem {

    private final String title;

    public ChannelHeaderItem(String title) {
        this.title = title;
    }

    @Override
    public String getTitle() {
        return title;
    }
}
