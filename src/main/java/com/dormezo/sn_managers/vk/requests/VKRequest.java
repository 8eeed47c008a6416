/*
 * Base class for single VK requests. A subclass supplies the code text, the Gson model class and a
 * factory for its response type. executeAndWait sends the code through the VK request executor and
 * reads the "response" object. parseResponse maps that object with Gson onto the model and wraps
 * it in the subclass response. If the call fails, a response holding an error is returned instead.
 * execute lets VKRequestManager run the request through the same path.
 */
package com.dormezo.sn_managers.vk.requests;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util.StringUtils2;

import com.github.scribejava.core.exceptions.OAuthException;
import com.github.scribejava.core.model.Response;
import com.google.gson.Gson;
import com.dormezo.sn_managers.base.requests.SMRequest;
import com.dormezo.sn_managers.vk.VKManager;
import com.dormezo.sn_managers.vk.exceptions.VKRequestException;
import com.dormezo.sn_managers.vk.limitations.VKRequestManager;
import com.dormezo.sn_managers.vk.responses.VKResponse;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import logging.Logger;

public abstract class VKRequest<R extends VKResponse, M extends Serializable> extends SMRequest<M, R> implements VKRequestManager.VKManagedRequest {

	/**
	 * Each request holds its own Gson for parseResponse.
	 */
	private final Gson mGson = new Gson();

	// ===============================================================================
	// overrides
	// ===============================================================================

	@NonNull
	protected abstract Class<M> getGsonModelClass();

	@NonNull
	protected abstract R createResponseClassInstance(M parsedModel);

	@NonNull
	protected abstract String getCode();

	// ===============================================================================
	// JSON parsing
	// ===============================================================================

	@Nullable
	private JSONObject sendRequest() throws OAuthException, VKRequestException, JSONException {
		// The result is null on a null response or an empty body. Failures are thrown to the
		// caller.
		try {
			String requestText = getCode();

			Response response = VKManager.INSTANCE.getVKManagerLoginHelper().getVKRequestExecutor().sendRequest(requestText);

			if (response == null) {
				return null;
			}
			String responseText = response.getBody();

			if (!StringUtils2.isEmpty(responseText)) {
				JSONObject json = new JSONObject(responseText);
				// "response" must be a JSON object. An array or a missing key throws a
				// JSONException.
				return json.getJSONObject("response");
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Known exception types are rethrown unchanged. Any other exception, including a
			// runtime one from getCode, is wrapped in a VKRequestException with code 0. This way
			// executeAndWait only has to catch the three declared types.
			if (e instanceof VKRequestException) throw (VKRequestException) e;
			if (e instanceof JSONException) throw (JSONException) e;
			if (e instanceof OAuthException) throw (OAuthException) e;
			throw new VKRequestException(0, e.getMessage());
		}

		return null;
	}

	protected R parseResponse(JSONObject responseJson) {
		// A null JSON object, from a null response or an empty body, passes a null model to the
		// factory. VKBatchRequest also calls this method for each element of a batch.
		return this.createResponseClassInstance(responseJson != null ? mGson.fromJson(responseJson.toString(), getGsonModelClass()) : null);
	}

	@NonNull
	private R createExceptionResponse(Exception e)
	{
		R response = createResponseClassInstance(null);
		// The error code is kept when e is a VKRequestException and is 0 otherwise. The message
		// comes from e. The model stays null.
		response.setError(new VKRequestException((e instanceof VKRequestException)?((VKRequestException) e).getErrorCode():0,e.getMessage()));

		return response;
	}
	

	@Override
	public VKRequestManager.VKManagedResponse execute() {
		return executeAndWait();
	}

	@Override
	public R executeAndWait() {
		try {
			JSONObject responseJson = sendRequest();
			return parseResponse(responseJson);
		} catch (OAuthException | JSONException | VKRequestException e) {
			Logger.logThrowable(e);
			// Errors come back as a response with its error set, rather than as a thrown
			// exception.
			return createExceptionResponse(e);
		}
	}
}
