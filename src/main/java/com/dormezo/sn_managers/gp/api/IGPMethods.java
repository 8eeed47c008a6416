/*
 * GP manager operations on top of the cacheable ones: login from a FragmentActivity with a request
 * code, logout for worker threads, and basic data lookup by user ids.
 */
package com.dormezo.sn_managers.gp.api;

import androidx.annotation.WorkerThread;
import androidx.fragment.app.FragmentActivity;

import com.dormezo.sn_managers.gp.entities.GPUser;

import java.util.List;

public interface IGPMethods extends IGPCachableMethods {

    void loginAndWait(FragmentActivity fragmentActivity, int loginRequestCode);

    @WorkerThread
    void logout();

    List<GPUser> getBasicDataForGPUsers(List<String> userIds);
}
