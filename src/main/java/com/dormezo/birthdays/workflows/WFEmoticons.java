/*
 * Fetches the emoticon list for one category by choosing the matching service method, running the
 * blocking request on the calling thread and unwrapping the parsed response. Any failure is logged
 * and turned into a null return, so callers only ever see a list or null.
 */
package com.dormezo.birthdays.workflows;

import androidx.annotation.Nullable;

import com.dormezo.birthdays.general.enums.EmoticonCategory;
import com.dormezo.birthdays.objects.EmoticonObject;
import com.dormezo.birthdays.web_services.third_party.ThirdPartySMServicesFacade;
import com.dormezo.birthdays.web_services.third_party.amazon.AmazonWebService;

import java.util.ArrayList;

import logging.Logger;

public class WFEmoticons {

    @Nullable
    public ArrayList<EmoticonObject> getEmoticonsByCategory(EmoticonCategory emoticonCategory) {
        try {
            // Each call gets the service from the shared facade, which creates it only on the
            // first call; nothing here caches the downloaded lists, so every call repeats the
            // request.
            AmazonWebService amazonWebService = ThirdPartySMServicesFacade.INSTANCE.getAmazonWebService();
            ArrayList<EmoticonObject> emoticons = null;
            // A null category makes the switch throw NullPointerException, which the catch below
            // logs and turns into null; a category with no case leaves emoticons null.
            switch (emoticonCategory) {
                case ANIMALS:
                    emoticons = amazonWebService.getAnimalsEmoticons().getEmoticons();
                    break;
                case BIRTHDAY:
                    emoticons = amazonWebService.getBirthdaysEmoticons().getEmoticons();
                    break;
                case CASINO:
                    emoticons = amazonWebService.getCasinoEmoticons().getEmoticons();
                    break;
                case EDUCATION:
                    emoticons = amazonWebService.getEducationEmoticons().getEmoticons();
                    break;
                case ENTERTAINMENT:
                    emoticons = amazonWebService.getEntertainmentEmoticons().getEmoticons();
                    break;
                case HOLIDAYS:
                    emoticons = amazonWebService.getHolidaysEmoticons().getEmoticons();
                    break;
                case ICONS:
                    emoticons = amazonWebService.getIconsEmoticons().getEmoticons();
                    break;
                case LOVE:
                    emoticons = amazonWebService.getLoveEmoticons().getEmoticons();
                    break;
                case SAINT_PATRICK:
                    emoticons = amazonWebService.getSaintPatrickEmoticons().getEmoticons();
                    break;
                case SPORTS:
                    emoticons = amazonWebService.getSportsEmoticons().getEmoticons();
                    break;
                case TOYS:
                    emoticons = amazonWebService.getToysEmoticons().getEmoticons();
                    break;
                case TRAVEL:
                    emoticons = amazonWebService.getTravelEmoticons().getEmoticons();
                    break;
                case ANNIVERSARY:
                    emoticons = amazonWebService.getAnniversaryEmoticons().getEmoticons();
                    break;
            }

            // This can be null even when the request succeeds, if the JSON held no cards list.
            return emoticons;
        } catch (Exception e) {
            Logger.logThrowable(e);
            return null;
        }
    }
}
