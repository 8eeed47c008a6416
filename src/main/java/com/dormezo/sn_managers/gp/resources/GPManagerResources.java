/*
 * Supplies image sizes in pixels: big is the screen width, medium is half of it, and small is a
 * fixed 200.
 */
package com.dormezo.sn_managers.gp.resources;

import app.util.DeviceUtils;

import com.dormezo.sn_managers.base.resources.SMSNManagerResources;
import com.dormezo.syncmeapp.App;

public class GPManagerResources implements SMSNManagerResources {

    public int getImageSizeBig() {
        return DeviceUtils.getScreenWidth(App.INSTANCE);
    }

    public int getImageSizeMedium() {
        // Integer division, so a 1081-pixel-wide screen gives 540.
        return DeviceUtils.getScreenWidth(App.INSTANCE) / 2;
    }

    public int getImageSizeSmall() {
        return 200;
    }
}
