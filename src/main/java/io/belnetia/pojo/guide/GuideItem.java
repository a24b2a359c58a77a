package io.belnetia.pojo.guide;

/**
 * An item of the home grid, which is four columns wide: getViewType is the columns it spans.
 */
public abstract class GuideItem {

    public abstract String getTitle();

    /** The name the item is logged under. */
    public String getName() {
        return getTitle();
    }

    public int getViewType() {
        return 4;
    }
}
