/*
 * A lazily created, process-wide singleton holding a wrong-attempt counter and interstitial ad
 * objects as public fields that callers read and write directly.
 */
package com.calculator.vault.hide.lock.utils;

import android.content.Context;

import app.intruder.AdRequest;
import app.intruder.InterstitialAdManager;

/**
 * The app's one shared state: wrong attempt count and the interstitial ad.
 */
public class PrivateGallery {
    private static PrivateGallery instance;

    public int attemptCount = 0;
    public AdConfig adConfig = new AdConfig();
    public InterstitialAdManager interstitialAd;
    public AdRequest adRequest = new AdRequest();

    public static class AdConfig {
        public boolean interstitialEnabled = true;
    }

    /**
     * synchronized so two threads cannot each create an instance.
     */
    public static synchronized PrivateGallery getInstance() {
        if (instance == null) {
            instance = new PrivateGallery();
        }
        return instance;
    }

    /**
     * The context is ignored; this returns the same single instance.
     */
    public static PrivateGallery getInstance(Context context) {
        return getInstance();
    }
}
