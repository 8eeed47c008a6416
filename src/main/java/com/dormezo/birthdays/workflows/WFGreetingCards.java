/*
 * Fetches greeting cards for a category from the Amazon web service obtained through
 * ThirdPartySMServicesFacade. The switch maps each supported category to its own service call and
 * unwraps the card list.
 */
package com.dormezo.birthdays.workflows;

import com.dormezo.birthdays.general.enums.GreetingCardCategory;
import com.dormezo.birthdays.objects.GreetingCardObject;
import com.dormezo.birthdays.web_services.third_party.ThirdPartySMServicesFacade;
import com.dormezo.birthdays.web_services.third_party.amazon.AmazonWebService;

import java.util.ArrayList;

public class WFGreetingCards {

    public ArrayList<GreetingCardObject> getGreetingCardsByCategory(GreetingCardCategory gcCategory) {
        // Stays null, and null is returned, when the category has no case below or when any step
        // throws. A null category also lands here, because switching on it throws and the
        // exception is swallowed.
        ArrayList<GreetingCardObject> greetingCards = null;
        try {
            AmazonWebService amazonWS = ThirdPartySMServicesFacade.INSTANCE.getAmazonWebService();

            switch (gcCategory) {
                case HOLIDAY:
                    greetingCards = amazonWS.getHolidayCards().getGreetingCards();
                    break;
                case BIRTHDAY:
                    greetingCards = amazonWS.getBirthdayCards().getGreetingCards();
                    break;
                case BITRH:
                    greetingCards = amazonWS.getBirthCards().getGreetingCards();
                    break;
                case VACATION:
                    greetingCards = amazonWS.getVacationCards().getGreetingCards();
                    break;
                case MOTHERS_DAY:
                    greetingCards = amazonWS.getMothersDayCards().getGreetingCards();
                    break;
                case CONGRATULATIONS:
                    greetingCards = amazonWS.getCongratulationsCards().getGreetingCards();
                    break;
                case GET_WELL:
                    greetingCards = amazonWS.getGetWellCards().getGreetingCards();
                    break;
                case VALENTINES:
                    greetingCards = amazonWS.getValentinesCards().getGreetingCards();
                    break;
            }
        } catch (Exception e) {
        }
        return greetingCards;
    }
}
