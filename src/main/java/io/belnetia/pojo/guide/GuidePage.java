package io.belnetia.pojo.guide;

/**
 * A page of the user guide: a title and a picture.
 */
public class GuidePage extends GuideItem {

    private final String title;
    private final int imageRes;

    public GuidePage(String title, int imageRes) {
        this.title = title;
        this.imageRes = imageRes;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public int getImageRes() {
        return imageRes;
    }
}
