package com.dormezo.sn_managers.fb.api;

import androidx.fragment.app.FragmentActivity;

import com.dormezo.sn_managers.fb.entities.FBUser;

import java.util.List;

/**
 * Main interface of FB
 *
 */

public interface IFBMethods extends IFBCachableMethods {

    /**
     * Login and wait until login completed
     *
     * @param activity    the activity that launches login Intent
     * @param requestCode activity request code
     */
    void loginAndWait(FragmentActivity activity, int requestCode);

    /**
     * Log out
     */
    void logout();

    /**
     * Returns FB UserHeader list for given a user IDs
     *
     * @param fbUserIds list of user IDs
     * @return a list of UserHeader
     */
    List<FBUser> getBasicDataForFBUsers(List<String> fbUserIds);

}
