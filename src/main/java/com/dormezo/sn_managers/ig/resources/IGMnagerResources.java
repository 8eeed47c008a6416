/*
 * Picks, once at construction, the supported large image size that is closest to the device's
 * screen width, and reports a fixed small size of 150.
 */
package com.dormezo.sn_managers.ig.resources;

import com.dormezo.sn_managers.base.resources.SMSNManagerResources;
import com.dormezo.syncmeapp.App;

import java.util.TreeMap;

import app.util.DeviceUtils;

public class IGMnagerResources implements SMSNManagerResources {

    private final int mBigImageSizeCalc;

    public IGMnagerResources() {
        int screenWidth = DeviceUtils.getScreenWidth(App.INSTANCE);

        int[] availableSizesArray = {306, 480, 640, 1080};

        TreeMap<Integer, Integer> mapDiff = new TreeMap<>();
        for (int i = 0; i < availableSizesArray.length; i++) {
            // The keys are distances, so equal distances overwrite each other and the later,
            // larger size wins; a width of 560 gives distances 254, 80, 80 and 520, and firstEntry
            // picks 640.
            mapDiff.put(Math.abs(screenWidth - availableSizesArray[i]), i);
        }
        mBigImageSizeCalc = availableSizesArray[mapDiff.firstEntry().getValue()];
    }

    public int getImageSizeBig() {
        return mBigImageSizeCalc;
    }

    public int getImageSizeSmall() {
        return 150;
    }
}
