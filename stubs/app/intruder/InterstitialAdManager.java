package app.intruder;

import android.content.Context;

/**
 * Stand-in for the ad network's interstitial ad; no ad service is built here. It takes the
 * requests the app makes and never has an ad to show.
 */
public class InterstitialAdManager {
    private String adUnitId;

    public InterstitialAdManager(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public boolean isLoaded() {
        return false;
    }

    public boolean isLoading() {
        return false;
    }

    public void loadAd(AdRequest request) {
    }

    public void show() {
    }
}
