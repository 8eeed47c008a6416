/*
 * Maps the in-app products JSON: a products array in which each entry has a product id and
 * per-locale title and description texts, read through a getter over a private field.
 */
package com.dormezo.web_services.third_party.amazon.responses;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DCInAppProducts
{
    public List<ProductProperties> getProductPropertiesList()
    {
        return mProductPropertiesList;
    }

    public static class ProductProperties
    {
        @SerializedName("product_id")
        public String productId;

        @SerializedName("text_values")
        public List<TextValue> textValues;
    }

    public static class TextValue
    {
        @SerializedName("title")
        public String title;

        @SerializedName("description")
        public String description;

        @SerializedName("locale")
        public String locale;
    }

    /**
     * Gson fills this private field from the products key. The getter returns it directly, so it
     * is null when the key is absent.
     */
    @SerializedName("products")
    private List<ProductProperties> mProductPropertiesList;
}
