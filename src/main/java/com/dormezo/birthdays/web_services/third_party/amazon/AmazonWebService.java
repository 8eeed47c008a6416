/*
 * Declares blocking GET requests for static greeting content: each method names one JSON file
 * relative to the @EndPoint base and returns it as a parsed response object. The first group
 * returns greeting-card lists per occasion, the second emoticon lists per theme.
 * ThirdPartySMServicesFacade obtains the implementation from RestClient.createService, and
 * WFEmoticons picks the emoticon method for a category. Each method declares Exception, so callers
 * must catch network or parsing failures, and @WorkerThread marks that calls belong off the main
 * thread.
 */
package com.dormezo.birthdays.web_services.third_party.amazon;

import app.http.HttpMethod;

import androidx.annotation.WorkerThread;

import com.dormezo.birthdays.web_services.third_party.amazon.response.DCEmoticonResponse;
import com.dormezo.birthdays.web_services.third_party.amazon.response.DCGreetingCardResponse;
import com.vrest.annotations.EndPoint;
import com.vrest.annotations.HttpRequestMethod;
import com.vrest.annotations.Path;

@EndPoint("https://static-content.example")
public interface AmazonWebService {

    //<editor-fold desc="BirthdayGreetingCards">
    @HttpRequestMethod(HttpMethod.GET)
    @Path("greeting_cards_birth_android.json")
    @WorkerThread
    DCGreetingCardResponse getBirthCards() throws Exception;

    /**
     * Reads a different file from getBirthCards; the two paths differ only in birth versus
     * birthday.
     */
    @HttpRequestMethod(HttpMethod.GET)
    @Path("greeting_cards_birthday_android.json")
    @WorkerThread
    DCGreetingCardResponse getBirthdayCards() throws Exception;

    @HttpRequestMethod(HttpMethod.GET)
    @Path("greeting_cards_congratulations_android.json")
    @WorkerThread
    DCGreetingCardResponse getCongratulationsCards() throws Exception;

    @HttpRequestMethod(HttpMethod.GET)
    @Path("greeting_cards_get_well_android.json")
    @WorkerThread
    DCGreetingCardResponse getGetWellCards() throws Exception;

    @HttpRequestMethod(HttpMethod.GET)
    @Path("greeting_cards_holiday_android.json")
    @WorkerThread
    DCGreetingCardResponse getHolidayCards() throws Exception;

    @HttpRequestMethod(HttpMethod.GET)
    @Path("greeting_cards_mothers_day_android.json")
    @WorkerThread
    DCGreetingCardResponse getMothersDayCards() throws Exception;

    @HttpRequestMethod(HttpMethod.GET)
    @Path("greeting_cards_valentines_android.json")
    @WorkerThread
    DCGreetingCardResponse getValentinesCards() throws Exception;

    @HttpRequestMethod(HttpMethod.GET)
    @Path("greeting_cards_vacation_android.json")
    @WorkerThread
    DCGreetingCardResponse getVacationCards() throws Exception;
    //</editor-fold>

    //<editor-fold desc="BirthdayEmoticons">
    @HttpRequestMethod(HttpMethod.GET)
    @Path("greeting_emoji_animals.json")
    @WorkerThread
    DCEmoticonResponse getAnimalsEmoticons() throws Exception;

    /**
     * Emoticon methods have the same shape as the card methods but return DCEmoticonResponse,
     * which WFEmoticons unwraps with getEmoticons.
     */
    @HttpRequestMethod(HttpMethod.GET)
    @Path("greeting_emoji_anniversary.json")
    @WorkerThread
    DCEmoticonResponse getAnniversaryEmoticons() throws Exception;

    /**
     * Called for the BIRTHDAY emoticon category in WFEmoticons.
     */
    @HttpRequestMethod(HttpMethod.GET)
    @Path("greeting_emoji_birthday.json")
    @WorkerThread
    DCEmoticonResponse getBirthdaysEmoticons() throws Exception;

    @HttpRequestMethod(HttpMethod.GET)
    @Path("greeting_emoji_casino.json")
    @WorkerThread
    DCEmoticonResponse getCasinoEmoticons() throws Exception;

    @HttpRequestMethod(HttpMethod.GET)
    @Path("greeting_emoji_education.json")
    @WorkerThread
    DCEmoticonResponse getEducationEmoticons() throws Exception;

    /**
     * Serves the ICONS category in WFEmoticons; the file name differs from the method name, and
     * the path, not the name, decides what is fetched.
     */
    @HttpRequestMethod(HttpMethod.GET)
    @Path("greeting_emoji_emoticons.json")
    @WorkerThread
    DCEmoticonResponse getIconsEmoticons() throws Exception;

    @HttpRequestMethod(HttpMethod.GET)
    @Path("greeting_emoji_entertainment.json")
    @WorkerThread
    DCEmoticonResponse getEntertainmentEmoticons() throws Exception;

    @HttpRequestMethod(HttpMethod.GET)
    @Path("greeting_emoji_holidays.json")
    @WorkerThread
    DCEmoticonResponse getHolidaysEmoticons() throws Exception;

    @HttpRequestMethod(HttpMethod.GET)
    @Path("greeting_emoji_love.json")
    @WorkerThread
    DCEmoticonResponse getLoveEmoticons() throws Exception;

    @HttpRequestMethod(HttpMethod.GET)
    @Path("greeting_emoji_saint_patrick.json")
    @WorkerThread
    DCEmoticonResponse getSaintPatrickEmoticons() throws Exception;

    @HttpRequestMethod(HttpMethod.GET)
    @Path("greeting_emoji_sports.json")
    @WorkerThread
    DCEmoticonResponse getSportsEmoticons() throws Exception;

    @HttpRequestMethod(HttpMethod.GET)
    @Path("greeting_emoji_toys.json")
    @WorkerThread
    DCEmoticonResponse getToysEmoticons() throws Exception;

    /**
     * WFEmoticons has exactly one case for each method in this group, so a new emoticon file here
     * also needs a new case there.
     */
    @HttpRequestMethod(HttpMethod.GET)
    @Path("greeting_emoji_travel.json")
    @WorkerThread
    DCEmoticonResponse getTravelEmoticons() throws Exception;
    //</editor-fold>
}
