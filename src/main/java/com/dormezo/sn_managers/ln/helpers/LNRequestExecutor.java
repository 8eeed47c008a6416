/*
 * Sends signed GET requests to LinkedIn with a fixed access token and OAuth service, turning error
 * responses into LNRequestException.
 */
package com.dormezo.sn_managers.ln.helpers;

import com.github.scribejava.core.exceptions.OAuthException;
import com.github.scribejava.core.model.OAuth2AccessToken;
import com.github.scribejava.core.model.OAuthRequest;
import com.github.scribejava.core.model.Response;
import com.github.scribejava.core.model.Verb;
import com.github.scribejava.core.oauth.OAuth20Service;
import com.google.gson.Gson;
import com.dormezo.sn_managers.ln.exceptions.LNError;
import com.dormezo.sn_managers.ln.exceptions.LNRequestException;
import com.dormezo.syncmecore.log.ErrorLogger;

public class LNRequestExecutor {

    private final OAuth2AccessToken mAccessToken;
    private final OAuth20Service mOAuthService;

    public LNRequestExecutor(OAuth2AccessToken token, OAuth20Service oAuth20Service) {
        mAccessToken = token;
        mOAuthService = oAuth20Service;
    }

    /**
     * Returns the response on success. An unsuccessful response becomes an LNRequestException, which
     * is passed to the caller; other exceptions are logged and callers get null.
     */
    public Response sendRequest(final String url) throws OAuthException, LNRequestException {
        try {
            OAuthRequest oAuthRequest = new OAuthRequest(Verb.GET, url);
            // Asks for a JSON body, and the request is signed with the stored token before it is
            // executed.
            oAuthRequest.addHeader("x-li-format", "json");
            mOAuthService.signRequest(mAccessToken, oAuthRequest);

            Response response = mOAuthService.execute(oAuthRequest);
            // A null response skips this check and is returned as null.
            if (response != null && !response.isSuccessful()) {
                // The error body is parsed with Gson into an LNError that the thrown exception
                // carries.
                LNError lnError = new Gson().fromJson(response.getBody(), LNError.class);
                throw new LNRequestException(lnError);
            }

            return response;
        } catch (LNRequestException e) {
            throw e;
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }

        return null;
    }
}
