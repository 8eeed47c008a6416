/*
 * Declares the birthdays server API as an annotated interface: the interface-level Path and
 * EndPoint give the base location, each method's Path adds its route, and the Content template
 * wraps the form body as params=%s. Both calls are POST requests marked for worker threads and
 * return typed responses.
 */
package com.dormezo.web_services.smartcloud.friends;

import androidx.annotation.WorkerThread;

import com.dormezo.birthdays.objects.BirthdayObject;
import com.dormezo.network.responses.BaseResponse;
import com.dormezo.web_services.smartcloud.friends.data_contact.response.DCGetFriendsResponse;
import app.http.HttpMethod;
import com.vrest.annotations.Content;
import com.vrest.annotations.EndPoint;
import com.vrest.annotations.FormParam;
import com.vrest.annotations.HttpRequestMethod;
import com.vrest.annotations.Path;

import java.util.ArrayList;
import java.util.List;

@Path("birthdays")
@Content(Template = "params=%s")
@EndPoint("https://api.callerapp.example/api")
public interface BirthdaysWebService {

	/**
	 * Gets the birthdays of the contacts with the given phone numbers.
	 */
	@Path("get_birthdays_by_phones")
	@HttpRequestMethod(HttpMethod.POST)
	@WorkerThread
	DCGetFriendsResponse getBirthdaysByPhones(@FormParam("phones") ArrayList<String> ingredientsJson);
	/**
	 * Sends the friends' birthdays to the server.
	 */
	@Path("send_friends_birthdays")
	@HttpRequestMethod(HttpMethod.POST)
	@WorkerThread
	BaseResponse sendBirthdays(@FormParam("friends") List<BirthdayObject> friends);
}
