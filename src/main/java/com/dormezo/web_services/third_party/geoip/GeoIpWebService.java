/*
 * Declares a single GET call to an external geo-IP service, whose Path is marked as a full URL,
 * returning a typed location response.
 */
package com.dormezo.web_services.third_party.geoip;

import androidx.annotation.WorkerThread;

import com.dormezo.web_services.third_party.geoip.response.DCGeoIpResponse;
import app.http.HttpMethod;
import com.vrest.annotations.HttpRequestMethod;
import com.vrest.annotations.Path;

public interface GeoIpWebService {
	/**
	 * will get the user current geo location
	 */
	@HttpRequestMethod(HttpMethod.GET)
	@Path(value="http://geoip.nekudo.com/api", isFull = true)
	@WorkerThread
	DCGeoIpResponse getLocation();
}
