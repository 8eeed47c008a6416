package com.dormezo.sn_managers.ln.resources;

import com.dormezo.sn_managers.base.resources.SMSNManagerResources;

public class LNMnagerResources implements SMSNManagerResources {

    /** OAuth scope asked at login: basic profile and e-mail address. */
    public String getPermissions() {
        return "r_basicprofile r_emailaddress";
    }
}
