// Stand-in for the maker's SDK MRGSServerData: there is no SDK server, so loadData requests
// nothing and the delegate is never called.
package ru.pelraro.mrgservice;

public class MRGSServerData {
    private static MRGSServerData sInstance;

    public interface MRGSServerDataDelegate {
        public void loadServerDataDidFinished(MRGSMap serverData);

        public void loadPromoBannersDidFinished(MRGSMap promoBanners);
    }

    static synchronized MRGSServerData instance() {
        if (sInstance == null) {
            sInstance = new MRGSServerData();
        }
        return sInstance;
    }

    void loadData() {
        MRGSLog.v("MRGSServerData.loadData: no server, nothing loaded");
    }
}
