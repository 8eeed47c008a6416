/*
 * Checks a Twitter session by calling the account verify-credentials service with a client built
 * for that session, ignoring the result and any failure.
 */
package session.lifecycle;

import com.twitter.sdk.android.core.TwitterApiClient;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.services.AccountService;

import java.io.IOException;

public class SessionVerifier implements RefreshCallback<TwitterSession> {

    private final AccountServiceFactory factory;

    public SessionVerifier() {
        this(new AccountServiceFactory());
    }

    @Override
    public void verify(TwitterSession activeSession) {
        AccountService accountService = this.factory.createAccountService(activeSession);

        try
        {
            // execute() blocks until the response arrives; under SessionRefresher this runs on the
            // executor's thread.
            accountService.verifyCredentials(true, false, false).execute();
        }
        catch (IOException | RuntimeException e)
        {
            // verification failures are ignored
        }
    }

    /**
     * Takes the factory that builds the AccountService, so a different one can be supplied.
     */
    SessionVerifier(AccountServiceFactory factory) {
        this.factory = factory;
    }

    protected static class AccountServiceFactory {

        public AccountService createAccountService(TwitterSession session) {
            return new TwitterApiClient(session)
                    .getAccountService();
        }
    }
}
