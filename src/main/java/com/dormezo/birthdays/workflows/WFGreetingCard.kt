package com.dormezo.birthdays.workflows

import com.dormezo.birthdays.general.enums.GreetingCardCategory
import com.dormezo.birthdays.objects.GreetingCardObject
import com.dormezo.birthdays.web_services.third_party.ThirdPartySMServicesFacade

class WFGreetingCard {
    /**
     * Returns null when fetching or reading the response throws, so callers can tell a failure
     * apart from an empty category.
     */
    fun getGreetingCardsByCategory(greetingCardCategory: GreetingCardCategory): ArrayList<GreetingCardObject>? {
        val r: ArrayList<GreetingCardObject>?
        try {
            // This `when` is an expression over the enum, so a new GreetingCardCategory value will
            // not compile until it gets a branch here.
            val cardsResponse = when (greetingCardCategory) {
                GreetingCardCategory.HOLIDAY -> ThirdPartySMServicesFacade.getAmazonWebService().holidayCards
                GreetingCardCategory.VACATION -> ThirdPartySMServicesFacade.getAmazonWebService().vacationCards
                GreetingCardCategory.CONGRATULATIONS -> ThirdPartySMServicesFacade.getAmazonWebService().congratulationsCards
                GreetingCardCategory.BIRTHDAY -> ThirdPartySMServicesFacade.getAmazonWebService().birthdayCards
                GreetingCardCategory.GET_WELL -> ThirdPartySMServicesFacade.getAmazonWebService().getWellCards
                GreetingCardCategory.BITRH -> ThirdPartySMServicesFacade.getAmazonWebService().birthCards
                GreetingCardCategory.MOTHERS_DAY -> ThirdPartySMServicesFacade.getAmazonWebService().mothersDayCards
                GreetingCardCategory.VALENTINES -> ThirdPartySMServicesFacade.getAmazonWebService().valentinesCards
            }
            r = cardsResponse.greetingCards
        } catch (e: Exception) {
            return null
        }

        return r
    }

}
