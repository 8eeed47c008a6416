/*
 * Fetches the greeting cards for one category from the service returned by
 * ThirdPartySMServicesFacade.INSTANCE.getAmazonWebService(). The category picks which property of
 * that service is read, and the method returns that response's greetingCards list. Any exception
 * thrown while getting or reading the response makes the method return null instead of
 * propagating.
 */
package com.dormezo.birthdays.workflows

import com.dormezo.birthdays.general.enums.GreetingCardCategory
import com.dormezo.birthdays.objects.GreetingCardObject
import com.dormezo.birthdays.web_services.third_party.ThirdPartySMServicesFacade

class WFGreetingCard {
    fun getGreetingCardsByCategory(greetingCardCategory: GreetingCardCategory): ArrayList<GreetingCardObject>? {
        val r: ArrayList<GreetingCardObject>?
        try {
            // The when is used as an expression, so every GreetingCardCategory constant must have
            // a branch, and a new constant needs a branch here.
            val cardsResponse = when (greetingCardCategory) {
                GreetingCardCategory.HOLIDAY -> ThirdPartySMServicesFacade.INSTANCE.getAmazonWebService().holidayCards
                GreetingCardCategory.VACATION -> ThirdPartySMServicesFacade.INSTANCE.getAmazonWebService().vacationCards
                GreetingCardCategory.CONGRATULATIONS -> ThirdPartySMServicesFacade.INSTANCE.getAmazonWebService().congratulationsCards
                GreetingCardCategory.BIRTHDAY -> ThirdPartySMServicesFacade.INSTANCE.getAmazonWebService().birthdayCards
                GreetingCardCategory.GET_WELL -> ThirdPartySMServicesFacade.INSTANCE.getAmazonWebService().getWellCards
                GreetingCardCategory.BITRH -> ThirdPartySMServicesFacade.INSTANCE.getAmazonWebService().birthCards
                GreetingCardCategory.MOTHERS_DAY -> ThirdPartySMServicesFacade.INSTANCE.getAmazonWebService().mothersDayCards
                GreetingCardCategory.VALENTINES -> ThirdPartySMServicesFacade.INSTANCE.getAmazonWebService().valentinesCards
            }
            r = cardsResponse.greetingCards
        } catch (e: Exception) {
            // Null here means a failure, but callers cannot tell it apart from a null
            // greetingCards list.
            return null
        }

        return r
    }

}
