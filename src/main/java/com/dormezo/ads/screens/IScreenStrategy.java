package com.dormezo.ads.screens;

/**
 * The thing that knows if Ad should be shown in the app
 */
public interface IScreenStrategy {
    /**
     * @return true if Ad should be shown
     */
    boolean isShowAd();

    /**
     * @return the app platform on which Ad should be shown
     */
    int getPlatform();
}
