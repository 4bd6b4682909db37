// Stand-in for the ad library's AdmanParams: takes the slot id and the settings the app makes and
// ignores them, as the stand-in serves no ads.
package ru.pelraro.android.adman;

public class AdmanParams {

    public AdmanParams(int slotId) {
    }

    public void addFormat(String format) {
    }

    public void setCachePeriod(long cachePeriod) {
    }

    public void setUseAppLayout(boolean useAppLayout) {
    }
}
