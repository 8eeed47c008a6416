/*
 * Gives the process one shared holder of third-party REST service proxies, each built by a single
 * RestClient on first request and cached in a field for later calls. Every getter is synchronized
 * on the instance, so two threads asking at once get the same proxy instead of building two. The
 * plain and header-carrying Instagram getters share one cached proxy, so whichever runs first
 * decides whether the app id and cookie headers are attached.
 */
package com.dormezo.web_services.third_party;

import net.ixtemex.RestClient;

import com.dormezo.web_services.third_party.amazon.AmazonWebService;
import com.dormezo.web_services.third_party.facebook.FacebookWebService;
import com.dormezo.web_services.third_party.google_maps.GoogleMapsWebService;
import com.dormezo.web_services.third_party.instagram.InstagramWebService;
import com.dormezo.web_services.third_party.vk.VKWebService;

import java.util.HashMap;
import java.util.Map;

public class ThirdPartyServicesFacade
{
    /**
     * This one client creates all five cached proxies.
     */
    private final RestClient mServiceProvider;

    private AmazonWebService mAmazonWebservice;
    private GoogleMapsWebService mGoogleMapsWebService;
    private InstagramWebService mInstagramWebService;
    private VKWebService mVKWebService;
    private FacebookWebService mFacebookWebService;

    /**
     * Built eagerly when the class loads, and the private constructor keeps it the only instance.
     */
    public static final ThirdPartyServicesFacade INSTANCE = new ThirdPartyServicesFacade();

    private ThirdPartyServicesFacade()
    {
        mServiceProvider = new RestClient();
    }

    public synchronized AmazonWebService getAmazonService()
    {
        if (mAmazonWebservice == null)
        {
            mAmazonWebservice = mServiceProvider.createService(AmazonWebService.class);
        }

        return mAmazonWebservice;
    }

    public synchronized GoogleMapsWebService getGoogleMapsWebService()
    {
        if (mGoogleMapsWebService == null)
        {
            mGoogleMapsWebService = mServiceProvider.createService(GoogleMapsWebService.class);
        }

        return mGoogleMapsWebService;
    }

    public synchronized InstagramWebService getInstagramWebService()
    {
        if (mInstagramWebService == null)
        {
            mInstagramWebService = mServiceProvider.createService(InstagramWebService.class);
        }

        return mInstagramWebService;
    }

    /**
     * The header map is built on every call but is used only when no Instagram proxy exists yet.
     * Once a proxy is cached, a later cookie is not applied and the cached proxy is returned
     * unchanged.
     */
    public synchronized InstagramWebService getInstagramWebServiceWithHeader(String instagramCookie)
    {
        Map<String, String> params = new HashMap<>();
        params.put("x-ig-app-id", "YOUR_INSTAGRAM_APP_ID");
        params.put("cookie", instagramCookie);

        if (mInstagramWebService == null)
        {
            mInstagramWebService = mServiceProvider.createServiceWithParams(InstagramWebService.class, params, null);
        }

        return mInstagramWebService;
    }

    public synchronized FacebookWebService getFacebookService()
    {
        if (mFacebookWebService == null)
        {
            mFacebookWebService = mServiceProvider.createService(FacebookWebService.class);
        }

        return mFacebookWebService;
    }

    public synchronized VKWebService getVKWebService()
    {
        if (mVKWebService == null)
        {
            mVKWebService = mServiceProvider.createService(VKWebService.class);
        }

        return mVKWebService;
    }
}
