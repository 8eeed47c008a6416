package com.dormezo.web_services.third_party.google_maps;

import androidx.annotation.WorkerThread;

import com.dormezo.web_services.third_party.google_maps.response.DCGoogleMapsGeocodeResponse;
import app.http.HttpMethod;
import com.vrest.annotations.HttpRequestMethod;
import com.vrest.annotations.Path;
import com.vrest.annotations.PlaceHolder;

/**
 * Google's geocoding service: coordinates of a place name. Blocks, so it runs off the main thread.
 */
public interface GoogleMapsWebService {
	@HttpRequestMethod(HttpMethod.GET)
	@Path(value = "https://maps.googleapis.com/maps/api/geocode/json?address={address}", isFull = true)
	@WorkerThread
	DCGoogleMapsGeocodeResponse getCoordinates(@PlaceHolder("address") String address) throws Exception;
}
