package io.belnetia.pojo.guide;

/**
 * Empty space of a height in pixels across the home grid.
 */
public class SpaceItem extends GuideItem {

    private final int height;

    public SpaceItem(int height) {
        this.height = height;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public String getTitle() {
        return null;
    }
}
