/*
 * Holds one shared RestClient with deserializers registered for the greeting-card and emoticon
 * response types, and lazily creates the static-content service interface from it; callers reach
 * both through INSTANCE.
 */
package com.dormezo.birthdays.web_services.third_party;

import net.ixtemex.RestClient;

import com.dormezo.birthdays.guice.deserializers.EmoticonDeserializer;
import com.dormezo.birthdays.guice.deserializers.GreetingCardDeserializer;
import com.dormezo.birthdays.web_services.third_party.amazon.AmazonWebService;
import com.dormezo.birthdays.web_services.third_party.amazon.response.DCEmoticonResponse;
import com.dormezo.birthdays.web_services.third_party.amazon.response.DCGreetingCardResponse;

public class ThirdPartySMServicesFacade {
    public final static ThirdPartySMServicesFacade INSTANCE = new ThirdPartySMServicesFacade();

    private final RestClient mServiceProvider = new RestClient();
    private AmazonWebService mAmazonWebservice;

    private ThirdPartySMServicesFacade() {
        // Adapters are registered in the constructor, which runs before getAmazonWebService can be
        // called, so they are already registered when the service is created.
        mServiceProvider.registerTypeAdapter(DCGreetingCardResponse.class, new GreetingCardDeserializer());
        mServiceProvider.registerTypeAdapter(DCEmoticonResponse.class, new EmoticonDeserializer());
    }

    /**
     * Synchronized so that concurrent first calls create only one service instance; later calls
     * return the cached one.
     */
    public synchronized AmazonWebService getAmazonWebService() {
        if (mAmazonWebservice == null) {
            mAmazonWebservice = mServiceProvider.createService(AmazonWebService.class);
        }
        return mAmazonWebservice;
    }
}
