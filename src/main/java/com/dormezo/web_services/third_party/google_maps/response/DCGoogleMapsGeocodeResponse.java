/*
 * Gson follows the JSON nesting results[].geometry.location and reads lat and lng as doubles, so a
 * coordinate is result.get(i).geometry.location.latitude.
 */
package com.dormezo.web_services.third_party.google_maps.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A geocoding answer: the matching places, best first.
 */
public class DCGoogleMapsGeocodeResponse {
	@SerializedName("results")
	public List<Result> result;

	public static class Result {
		@SerializedName("geometry")
		public Geometry geometry;
	}

	public static class Geometry {
		@SerializedName("location")
		public Location location;
	}

	public static class Location {
		/**
		 * 0.0 when the key is absent.
		 */
		@SerializedName("lat")
		public double latitude;
		@SerializedName("lng")
		public double longitude;
	}
}
