/*
 * Called by SessionRefresher on each stored session when a refresh runs.
 */
package session.lifecycle;

import com.twitter.sdk.android.core.Session;

public interface RefreshCallback<T extends Session> {

     void verify(T session);
}
