/*
 * Base for single Graph API requests that turn a GraphResponse into a typed response R built from
 * a Gson model M. executeAndWait runs the stored GraphRequest on the calling thread. It then
 * either wraps the Graph error in an FBRequestException on an empty response, or parses the JSON
 * body into M. FBBatchRequest uses the same parseResponse and createErrorResponse for each batch
 * entry, and subclasses supply the response factory and the model class.
 */
package com.dormezo.sn_managers.fb.requests;

import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.google.gson.Gson;
import com.dormezo.sn_managers.base.requests.SMRequest;
import com.dormezo.sn_managers.fb.exceptions.FBRequestException;
import com.dormezo.sn_managers.fb.responses.FBResponse;
import com.dormezo.syncmecore.log.ErrorLogger;

import java.io.Serializable;

import org.json.JSONObject;

public abstract class FBRequest<R extends FBResponse, M extends Serializable>
        extends SMRequest<M, R> {
    public static final String ME_UID = "me";

    private GraphRequest mRequest;

    protected Gson mGson = new Gson();

    /**
     * executes the request, blocking until the response arrives
     */
    @Override
    public R executeAndWait() {
        // The GraphRequest must be set through setRequest before this runs; getRequest returns the
        // stored field as it is.
        final GraphResponse graphResponse = getRequest().executeAndWait();

        final FBResponse response;
        if (graphResponse.getError() != null) {
            ErrorLogger.logFormatted(graphResponse.getError().toString(), new Object[0]);
            response = createErrorResponse(graphResponse.getError());
        } else {
            response = parseResponse(graphResponse.getJSONObject());
        }

        return (R) response;
    }

    /**
     * creates the fb request
     */
    protected abstract GraphRequest createFacebookRequest();

    /**
     * A null JSON body produces a response built with a null model, not an error response.
     */
    protected R parseResponse(JSONObject jsonObject) {
        M gsonResultObject = null;
        if (jsonObject != null) {
            gsonResultObject = mGson.fromJson(jsonObject.toString(), getGsonModelClass());
        }

        return createResponseClassInstance(gsonResultObject);
    }

    /**
     * Builds the response with a null model and attaches the error, so a failure is recognised by
     * its error rather than by the model.
     */
    final R createErrorResponse(FacebookRequestError error) {
        R response = createResponseClassInstance(null);
        response.setError(new FBRequestException(error));
        return response;
    }

    protected abstract R createResponseClassInstance(M gsonResultObject);

    protected abstract Class<M> getGsonModelClass();

    public GraphRequest getRequest() {
        return mRequest;
    }

    public void setRequest(GraphRequest request) {
        this.mRequest = request;
    }
}
