/*
 * Maps the emoticon JSON, whose list sits under category.cards, and exposes only that list;
 * getEmoticons throws NullPointerException when the body has no category object.
 */
package com.dormezo.birthdays.web_services.third_party.amazon.response;

import com.google.gson.annotations.SerializedName;
import com.dormezo.birthdays.objects.EmoticonObject;

import java.util.ArrayList;

public class DCEmoticonResponse {

    @SerializedName("category")
    private Category mCategory;

    public ArrayList<EmoticonObject> getEmoticons() {
        return mCategory.emoticons;
    }

    /**
     * basename, url_base_prefix and id are read into this nested object, but nothing here returns
     * them.
     */
    private static class Category{

        @SerializedName("cards")
        private ArrayList<EmoticonObject> emoticons;

        @SerializedName("basename")
        private String baseName;

        @SerializedName("url_base_prefix")
        private String uriBasePrefix;

        @SerializedName("id")
        private int id;
    }
}
