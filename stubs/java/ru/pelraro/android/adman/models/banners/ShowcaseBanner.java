// Stand-in for the ad library's ShowcaseBanner: the banner fields the app reads. The stand-in
// serves no banners, so none is ever made.
package ru.pelraro.android.adman.models.banners;

import java.io.Serializable;

public class ShowcaseBanner implements Serializable {
    private String id;
    private String title;
    private String description;
    private String iconUrl;
    private String iconHDUrl;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getIconHDUrl() {
        return iconHDUrl;
    }
}
