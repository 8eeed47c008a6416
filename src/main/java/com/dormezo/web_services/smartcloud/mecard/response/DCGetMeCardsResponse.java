/*
 * Gson reads the "data" array into MeCardEntity objects kept as an ArrayList; getMeCards hands
 * back that same list, or null without "data".
 */
package com.dormezo.web_services.smartcloud.mecard.response;

import com.google.gson.annotations.SerializedName;
import com.dormezo.entities.MeCardEntity;
import com.dormezo.web_services.responses.BaseDCResponse;

import java.util.ArrayList;

public class DCGetMeCardsResponse extends BaseDCResponse {
    private static final long serialVersionUID = 1L;

    @SerializedName("data")
    private ArrayList<MeCardEntity> mMeCards;

    public ArrayList<MeCardEntity> getMeCards() {
        return mMeCards;
    }
}
