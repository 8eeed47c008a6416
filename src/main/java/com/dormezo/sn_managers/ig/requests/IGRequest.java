/*
 * Base for single API calls. execute and executeAndWait both send the subclass's endpoint code and
 * pagination cursor through the executor held by IGManager's login helper, parse the returned JSON
 * text with Gson into the subclass's model class, and wrap the result with
 * createResponseClassInstance. Subclasses supply only the code, the model class and the response
 * factory, and may override the cursor. Failures are logged and turned into a response that
 * carries an IGRequestException instead of being thrown.
 */
package com.dormezo.sn_managers.ig.requests;

import com.github.scribejava.core.exceptions.OAuthException;
import com.google.gson.Gson;
import com.dormezo.sn_managers.base.requests.SMRequest;
import com.dormezo.sn_managers.ig.IGManager;
import com.dormezo.sn_managers.ig.exceptions.IGRequestException;
import com.dormezo.sn_managers.ig.limitations.IGRequestManager;
import com.dormezo.sn_managers.ig.responses.IGResponse;

import java.io.Serializable;

import org.json.JSONException;

import app.util.StringUtils2;
import logging.Logger;

public abstract class IGRequest<R extends IGResponse, M extends Serializable> extends SMRequest<M, R> implements IGRequestManager.IGManagedRequest {

    private final Gson mGson = new Gson();

    public IGRequest() {
    }

    protected abstract String getCode();

    protected abstract Class<M> getGsonModelClass();

    protected abstract R createResponseClassInstance(M model);

    /**
     * Builds a response with a null model; an IGRequestException keeps its error code, any other
     * exception gets code 0, and both keep their message.
     */
    private R createExceptionResponse(Exception e) {
        R response = createResponseClassInstance(null);
        if (e instanceof IGRequestException) {
            response.setError(new IGRequestException(((IGRequestException) e).getErrorCode(), e.getMessage()));
        } else {
            response.setError(new IGRequestException(0, e.getMessage()));
        }

        return response;
    }

    private String sendRequest() throws OAuthException, IGRequestException, JSONException {
        String result = IGManager.INSTANCE.getIGManagerLoginHelper().getIGRequestExecutor()
                .sendRequest(getCode(), getPaginationNexCursor());
        // An empty body becomes null, so parseResponse produces a response with a null model
        // rather than parsing empty text.
        if (result == null || StringUtils2.isEmpty(result)) {
            return null;
        }
        return result;
    }

    @Override
    public IGRequestManager.IGManagedResponse execute() {
        return executeAndWait();
    }

    /**
     * Null is the default for requests without paging; subclasses that page override this.
     */
    protected String getPaginationNexCursor() {
        return null;
    }

    protected R parseResponse(String result) {
        M gsonModel = null;
        if (result != null) {
            gsonModel = mGson.fromJson(result, getGsonModelClass());
        }
        return createResponseClassInstance(gsonModel);
    }

    @Override
    public R executeAndWait() {
        try {
            String result = sendRequest();
            return parseResponse(result);
        } catch (Exception e) {
            // Exceptions from sending or from Gson parsing end up here and are returned as an
            // error response.
            Logger.logThrowable(e);
            return createExceptionResponse(e);
        }
    }
}
