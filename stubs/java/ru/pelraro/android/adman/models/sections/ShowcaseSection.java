// Stand-in for the ad library's ShowcaseSection: a section's banner list. The stand-in serves no
// banners, so no section is ever made.
package ru.pelraro.android.adman.models.sections;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.adman.models.banners.ShowcaseBanner;

public class ShowcaseSection {
    private final List<ShowcaseBanner> mBanners = new ArrayList<ShowcaseBanner>();

    public List<ShowcaseBanner> getBanners() {
        return mBanners;
    }
}
