/*
 * Describes a home tile that runs an app action when tapped, with its title, icon resource, and
 * whether it is drawn highlighted.
 */
package io.belnetia.pojo.guide;

/**
 * A home tile that runs an action of the app.
 */
public class ActionItem extends GuideItem {

    private final Runnable action;
    private final String title;
    private final int iconRes;
    private final boolean highlighted;

    public ActionItem(Runnable action, String title, int iconRes, boolean highlighted) {
        this.action = action;
        this.title = title;
        this.iconRes = iconRes;
        this.highlighted = highlighted;
    }

    /**
     * Runs the action on the caller's thread; a null action given to the constructor fails here.
     */
    public void perform() {
        action.run();
    }

    @Override
    public String getTitle() {
        return title;
    }

    public int getIconRes() {
        return iconRes;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    @Override
    public int getViewType() {
        // Spans one of the four grid columns, where the base item spans all four.
        return 1;
    }
}
