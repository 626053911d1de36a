/*
 * Declares the interstitial-ad contract that concrete helpers implement, with each call keyed by
 * one of the two view constants below.
 */
package com.quasavo.excelcontacts;

import android.app.Activity;

public abstract class AdPresentHelper {
    /**
     * Values passed as the _view argument to pick which screen's ad is meant.
     */
    public static final int VIEW_IMPORT_CONTACTS = 1;
    public static final int VIEW_EXPORT_CONTACTS = 0;

    public abstract boolean InterstitialADEnabled(int _view);
    public abstract void showInterstitialAD(int _view, Activity activity);
    public abstract void loadInterstitialAD(int _view, Activity activity);
    public abstract void destroyInterstitialAd();
    public abstract boolean AdEnabled();
}
