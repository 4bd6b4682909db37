// Stand-in for the ad library's AdmanListener: the callbacks an Adman view reports; all do
// nothing by default. The stand-in view only ever calls onNoAd.
package ru.pelraro.android.adman;

public class AdmanListener {

    public void onLoadComplete(int loaded, String[] formatsWithNotification) {
    }

    public void onLoadError() {
    }

    public void onNoAd() {
    }

    public void onError() {
    }

    public void onClose() {
    }

    public void onComplete() {
    }

    public void onHasNotification(String name, boolean has) {
    }
}
