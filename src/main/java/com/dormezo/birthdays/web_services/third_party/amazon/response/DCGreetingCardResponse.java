/*
 * Maps the greeting-card JSON the same way as the emoticon response: getGreetingCards returns the
 * list under category.cards and throws NullPointerException if category is absent.
 */
package com.dormezo.birthdays.web_services.third_party.amazon.response;

import com.google.gson.annotations.SerializedName;
import com.dormezo.birthdays.objects.GreetingCardObject;

import java.util.ArrayList;

public class DCGreetingCardResponse {

    @SerializedName("category")
    private Category mCategory;

    public ArrayList<GreetingCardObject> getGreetingCards() {
        // Returns the parsed list itself, or null if the JSON had no cards field.
        return mCategory.greetingCards;
    }

    private static class Category{

        @SerializedName("cards")
        private ArrayList<GreetingCardObject> greetingCards;

        @SerializedName("basename")
        private String baseName;

        @SerializedName("url_base_prefix")
        private String uriBasePrefix;

        @SerializedName("id")
        private int id;
    }
}
