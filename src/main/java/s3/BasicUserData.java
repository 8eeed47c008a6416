package s3;

import lib.syncme.smartcloud.entities.SmartCloudUser;

/** One entry of the get_accounts reply: the basic data the server holds for an account. */
public class BasicUserData extends SmartCloudUser {
    private static final long serialVersionUID = 1L;
}
