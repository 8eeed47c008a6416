/*
 * Builds one shared REST client for the cloud back end and hands out typed service proxies made
 * from it. The private constructor creates the client with an OkHttp transport, a response
 * callback and a gzip helper bound to the configured base URL. It then seeds the client's global
 * parameters from stored preferences. Most getters create their proxy on first use and return the
 * cached one afterwards, while the birthdays getter builds a new proxy on each call. Every proxy
 * is built by the two-argument provideService. register and updateGlobalParams later rewrite
 * global parameters on the same client, such as the access token and phone number.
 */
package com.dormezo.web_services.smartcloud;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import config.BuildConfig;
import app.event.InvalidAccessTokenEvent;
import app.prefs.AppConstants;
import app.prefs.AppPreferences;
import app.prefs.EncryptedPrefsProvider;
import app.report.CrashReporter;
import app.sync.model.DeviceSyncRequest;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.dormezo.activities.search.SearchActivity;
import com.dormezo.syncmeapp.App;
import com.dormezo.utils.PhoneUtil;
import com.dormezo.utils.analytics.AnalyticsService;
import com.dormezo.web_services.caller_id.CallerIDWebService;
import com.dormezo.web_services.missed_call_assistant.MissedCallAssistantWebService;
import com.dormezo.web_services.responses.BaseDCResponse;
import com.dormezo.web_services.smartcloud.billing.BillingWebService;
import com.dormezo.web_services.smartcloud.friends.BirthdaysWebService;
import com.dormezo.web_services.smartcloud.config.ConfigWebService;
import com.dormezo.web_services.smartcloud.debug.DebugWebService;
import com.dormezo.web_services.smartcloud.experiments.ExperimentsServiceWebService;
import com.dormezo.web_services.smartcloud.general.GeneralWebService;
import com.dormezo.web_services.smartcloud.general.data_contract.response.DCRegisterUserResponse;
import com.dormezo.web_services.smartcloud.geolocation.GeoLocationWebService;
import com.dormezo.web_services.smartcloud.invitations.InvitationsWebService;
import com.dormezo.web_services.smartcloud.mecard.MeCardWebService;
import com.dormezo.web_services.smartcloud.premium_sync.BrataLorService;
import com.dormezo.web_services.smartcloud.sync.SyncWebService;
import com.dormezo.web_services.smartcloud.themes.ThemesWebService;

import logging.Logger;

import net.ixtemex.GzipHelper;
import net.ixtemex.RequestEncryptor;
import net.ixtemex.RestClient;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class SMServicesFacade {
    /**
     * Eager singleton: the instance is built when the class is first initialized. So the
     * worker-thread constructor runs on whichever thread first touches the class.
     */
    public static final SMServicesFacade INSTANCE = new SMServicesFacade();

    /**
     * Created once in the constructor and shared by every proxy that provideService makes;
     * register and updateGlobalParams write its global parameters.
     */
    private final RestClient serviceProvider;

    //all the services are lazy initialized
    private volatile GeneralWebService generalWebService;
    /**
     * Each of these fields backs one getter, and null means the proxy is not yet created. Being
     * volatile lets the getter's unlocked first read see a fully built proxy published by another
     * thread.
     */
    private volatile GeoLocationWebService geoLocationWebService;
    private volatile SyncWebService syncWebService;
    private volatile DebugWebService debugWebService;
    private volatile BillingWebService billingWebService;
    private volatile MeCardWebService meCardWebService;
    private volatile InvitationsWebService invitationsWebService;
    private volatile CallerIDWebService callerIDWebService;
    private volatile MissedCallAssistantWebService missedCallAssistantWebService;
    private volatile ConfigWebService configWebService;
    private volatile ThemesWebService themesWebService;
    private volatile ExperimentsServiceWebService experimentsServiceWebService;
    private volatile BrataLorService brataLorService;

    @WorkerThread
    private SMServicesFacade() {
        // Read once here and captured by the response callback lambda below, which runs after
        // construction.
        final AppPreferences prefs = AppPreferences.instance;

        // The callback receives the RPC name and the response object. Its whole body sits in a
        // try, so a failure in analytics, a null response or a response that is not a
        // BaseDCResponse is logged, not thrown into the client.
        serviceProvider = new RestClient(getApacheClient(), (rpcName, response) -> {
            try {
                // Tracked before the error code is examined, so this fires for every response
                // reaching the callback whatever its code.
                AnalyticsService.INSTANCE.trackSmartCloudSuccessEvent(rpcName);

                final int errorCode = ((BaseDCResponse) response).getErrorCode();
                //error 104 while registered: clear the stored access token and the registered state
                if (errorCode == 104 && prefs.isRegistered()) {
                    // Because registered is cleared just below, a second 104 response skips this
                    // block. The token wipe, the search-screen call and the event therefore happen
                    // once until the user is registered again.
                    prefs.setServerAccessToken(App.INSTANCE, null);
                    prefs.setRegistered(false);
                    SearchActivity.onAccessTokenInvalidated(App.INSTANCE);

                    // Dispatched after the preferences are updated, so anything handling the event
                    // already reads the cleared token and unregistered state.
                    new InvalidAccessTokenEvent().dispatch();
                }
            } catch (Exception e) {
                // Exceptions stop here rather than propagating out of the callback into the
                // client.
                Logger.logThrowable(e);
            }
        }, new GzipHelper(BuildConfig.SMART_CLOUD_REST_URL));

        // Must come after serviceProvider is assigned, since updateGlobalParams writes into it. A
        // token saved from an earlier session is restored this way.
        updateGlobalParams(prefs.getFullPhoneNumber());
    }

    @NonNull
    private OkHttpClient getApacheClient() {
        // These 60-second connect and read timeouts apply to every proxy, since all of them share
        // this one client.
        final OkHttpClient client = new OkHttpClient();
        client.setConnectTimeout(60, TimeUnit.SECONDS);
        client.setReadTimeout(60, TimeUnit.SECONDS);

        //add user agent
        client.networkInterceptors().add(chain -> {
            // Removing before adding replaces any User-Agent already on the request, rather than
            // sending two header values.
            Request requestWithUserAgent = chain.request().newBuilder()
                    .removeHeader("User-Agent")
                    .addHeader("User-Agent", AppConstants.appNameWithVersion)
                    .build();
            return chain.proceed(requestWithUserAgent);
        });
        return client;
    }

    @NonNull
    private <T> T provideService(@NonNull Class<T> serviceInterfaceClass) {
        // The cast to Map selects the two-argument overload with no custom headers, so only the
        // version-code header gets added.
        return provideService(serviceInterfaceClass, (Map<String, String>) null);
    }

    @NonNull
    public BillingWebService getBillingWebService() {
        // Double-checked locking. The unlocked read of the volatile field is the fast path, and
        // the second read under the lock stops two threads that both saw null from building two
        // proxies. The field is written only after provideService has returned.
        BillingWebService ret = billingWebService;
        if (ret == null) {
            synchronized (this) {
                ret = billingWebService;
                if (ret == null) {
                    final Class<BillingWebService> serviceInterfaceClass = BillingWebService.class;
                    ret = provideService(serviceInterfaceClass);
                    billingWebService = ret;
                }
            }
        }
        return ret;
    }

    @NonNull
    public CallerIDWebService getCallerIdService() {
        // Same lazy double-checked pattern as getBillingWebService; all getters lock on this same
        // instance, so creating one proxy briefly blocks the creation of others.
        CallerIDWebService ret = callerIDWebService;
        if (ret == null) {
            synchronized (this) {
                ret = callerIDWebService;
                if (ret == null) {
                    final Class<CallerIDWebService> serviceInterfaceClass = CallerIDWebService.class;
                    ret = provideService(serviceInterfaceClass);
                    callerIDWebService = ret;
                }
            }
        }
        return ret;
    }

    @NonNull
    public ConfigWebService getConfigWebService() {
        ConfigWebService ret = configWebService;
        if (ret == null) {
            synchronized (this) {
                ret = configWebService;
                if (ret == null) {
                    final Class<ConfigWebService> serviceInterfaceClass = ConfigWebService.class;
                    ret = provideService(serviceInterfaceClass);
                    configWebService = ret;
                }
            }
        }
        return ret;
    }

    @NonNull
    public DebugWebService getDebugWebService() {
        DebugWebService ret = debugWebService;
        if (ret == null) {
            synchronized (this) {
                ret = debugWebService;
                if (ret == null) {
                    final Class<DebugWebService> serviceInterfaceClass = DebugWebService.class;
                    ret = provideService(serviceInterfaceClass);
                    debugWebService = ret;
                }
            }
        }
        return ret;
    }

    @NonNull
    public ExperimentsServiceWebService getExperimentsServiceWebService() {
        ExperimentsServiceWebService ret = experimentsServiceWebService;
        if (ret == null) {
            synchronized (this) {
                ret = experimentsServiceWebService;
                if (ret == null) {
                    final Class<ExperimentsServiceWebService> serviceInterfaceClass = ExperimentsServiceWebService.class;
                    ret = provideService(serviceInterfaceClass);
                    experimentsServiceWebService = ret;
                }
            }
        }
        return ret;
    }

    @NonNull
    public GeneralWebService getGeneralService() {
        // Also used by register, so the first registration creates this proxy if nothing has yet.
        GeneralWebService ret = generalWebService;
        if (ret == null) {
            synchronized (this) {
                ret = generalWebService;
                if (ret == null) {
                    final Class<GeneralWebService> serviceInterfaceClass = GeneralWebService.class;
                    ret = provideService(serviceInterfaceClass);
                    generalWebService = ret;
                }
            }
        }
        return ret;
    }

    @NonNull
    public GeoLocationWebService getGeoLocationWebService() {
        GeoLocationWebService ret = geoLocationWebService;
        if (ret == null) {
            synchronized (this) {
                ret = geoLocationWebService;
                if (ret == null) {
                    final Class<GeoLocationWebService> serviceInterfaceClass = GeoLocationWebService.class;

                    //create the custom headers
                    final Map<String, String> headers = new HashMap<>();
                    headers.put("X-Dormezo-App-Id", "android.sync.me");
                    headers.put("X-Dormezo-App-Version", "2.43.5.1");
                    // The UUID value is the current time in milliseconds, read once when the proxy
                    // is created. The proxy is then cached, so this value is not recomputed per
                    // request.
                    headers.put("X-Dormezo-App-UUID", String.valueOf(System.currentTimeMillis()));

                    ret = provideService(serviceInterfaceClass, headers);
                    geoLocationWebService = ret;
                }
            }
        }
        return ret;
    }


    @NonNull
    public InvitationsWebService getInvitationsWebService() {
        InvitationsWebService ret = invitationsWebService;
        if (ret == null) {
            synchronized (this) {
                ret = invitationsWebService;
                if (ret == null) {
                    final Class<InvitationsWebService> serviceInterfaceClass = InvitationsWebService.class;
                    ret = provideService(serviceInterfaceClass);
                    invitationsWebService = ret;
                }
            }
        }
        return ret;
    }

    @NonNull
    public MeCardWebService getMeCardWebService() {
        MeCardWebService ret = meCardWebService;
        if (ret == null) {
            synchronized (this) {
                ret = meCardWebService;
                if (ret == null) {
                    final Class<MeCardWebService> serviceInterfaceClass = MeCardWebService.class;
                    ret = provideService(serviceInterfaceClass);
                    meCardWebService = ret;
                }
            }
        }
        return ret;
    }

    @NonNull
    public MissedCallAssistantWebService getMissedCallAssistantWebService() {
        MissedCallAssistantWebService ret = missedCallAssistantWebService;
        if (ret == null) {
            synchronized (this) {
                ret = missedCallAssistantWebService;
                if (ret == null) {
                    final Class<MissedCallAssistantWebService> serviceInterfaceClass = MissedCallAssistantWebService.class;
                    ret = provideService(serviceInterfaceClass);
                    missedCallAssistantWebService = ret;
                }
            }
        }
        return ret;
    }

    @NonNull
    public BrataLorService getBrataLorService() {
        // Same lazy double-checked pattern; returns the cached proxy on every call after the
        // first.
        BrataLorService ret = brataLorService;
        if (ret == null) {
            synchronized (this) {
                ret = brataLorService;
                if (ret == null) {
                    final Class<BrataLorService> serviceInterfaceClass = BrataLorService.class;
                    ret = provideService(serviceInterfaceClass);
                    brataLorService = ret;
                }
            }
        }
        return ret;
    }

    /** Made on each call (the birthdays fetch runs rarely). */
    @NonNull
    public BirthdaysWebService getBirthdaysWebService() {
        // Not cached, so each call goes through provideService and builds a new proxy with a new
        // RequestEncryptor.
        return provideService(BirthdaysWebService.class);
    }

    @NonNull
    public SyncWebService getSyncWebService() {
        SyncWebService ret = syncWebService;
        if (ret == null) {
            synchronized (this) {
                ret = syncWebService;
                if (ret == null) {
                    final Class<SyncWebService> serviceInterfaceClass = SyncWebService.class;
                    ret = provideService(serviceInterfaceClass);
                    syncWebService = ret;
                }
            }
        }
        return ret;
    }

    @NonNull
    public ThemesWebService getThemesWebService() {
        ThemesWebService ret = themesWebService;
        if (ret == null) {
            synchronized (this) {
                ret = themesWebService;
                if (ret == null) {
                    final Class<ThemesWebService> serviceInterfaceClass = ThemesWebService.class;
                    ret = provideService(serviceInterfaceClass);
                    themesWebService = ret;
                }
            }
        }
        return ret;
    }

    @Nullable
    @WorkerThread
    public DCRegisterUserResponse register(@NonNull String firstName, @NonNull String lastName,
                                           @NonNull String phoneNumber, @Nullable String email, boolean isEmailVerified, @Nullable DeviceSyncRequest deviceSyncRequest) {
        // Stays null if anything in the try throws or the service returns null. A null return
        // therefore covers both cases, and the caller cannot tell them apart.
        DCRegisterUserResponse ret = null;

        try {
            final AppPreferences prefs = AppPreferences.instance;
            String referralCode = null;
            String referralSource = null;

            // The market referral takes precedence over the fb referral, whose source is fixed to
            // fb_deep_link. If neither is set, both values go to the service as null.
            if (prefs.getReferralCodeFromMarket() != null) {
                referralCode = prefs.getReferralCodeFromMarket();
                referralSource = prefs.getReferralSource();
            } else if (prefs.getFbReferral() != null) {
                referralCode = prefs.getFbReferral();
                referralSource = "fb_deep_link";
            }


            String googleAccessToken;

            App app = App.INSTANCE;
            final String androidId = PhoneUtil.getAndroidId(app);
            // A SecurityException while reading encrypted prefs is reported, and registration
            // continues without the token instead of failing.
            try {
                googleAccessToken = EncryptedPrefsProvider.INSTANCE.getPrefs(app).getString("google_access_token", null);
            } catch (SecurityException e) {
                CrashReporter.INSTANCE.recordException(e);
                googleAccessToken = null;
            }

            final String os = PhoneUtil.getOs();

            ret = getGeneralService().register(firstName, lastName, phoneNumber, email, isEmailVerified, androidId, deviceSyncRequest, referralCode, referralSource, googleAccessToken, os);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logThrowable(e);
        }

        // Only a successful response installs its token. A failed or null response leaves the
        // previous ACCESS_TOKEN parameter as it was.
        if (ret != null && ret.isSuccess()) {
            serviceProvider.setGlobalParam("ACCESS_TOKEN", ret.getToken());
        }

        // Set even when registration failed, so the client's phone_number parameter holds the
        // number that was just tried.
        serviceProvider.setGlobalParam("phone_number", phoneNumber);

        return ret;
    }

    @WorkerThread
    public void simulateInvalidToken(@NonNull Context context) {
    }

    @WorkerThread
    public void updateGlobalParams(@NonNull String fullPhoneNumberWithCC) {
        final AppPreferences prefs = AppPreferences.instance;

        // Every parameter is overwritten from current preferences. This is how a changed version,
        // token or phone number reaches the shared client after construction.
        serviceProvider.setGlobalParam("APPLICATION_VERSION", prefs.getVersionName());

        final String accessToken = prefs.getServerAccessToken(App.INSTANCE);
        // A missing stored token is passed on as null, not skipped.
        serviceProvider.setGlobalParam("ACCESS_TOKEN", accessToken);

        serviceProvider.setGlobalParam("version_number", prefs.getVersionCode());
        serviceProvider.setGlobalParam("APPLICATION_ID", BuildConfig.SMART_CLOUD_SM_APPLICATION_ID);
        serviceProvider.setGlobalParam("phone_number", fullPhoneNumberWithCC);

        // Locale.US keeps the formatting independent of the device locale. For example, maker M,
        // model X1 and release 13 give "M,X1,13".
        final String deviceInfo = String.format(Locale.US, "%s,%s,%s", Build.MANUFACTURER, Build.MODEL, Build.VERSION.RELEASE);
        serviceProvider.setGlobalParam("X-device-info", deviceInfo);
    }

    @NonNull
    private <T> T provideService(@NonNull Class<T> serviceInterfaceClass, @Nullable Map<String, String> globalHeaders) {
        // A new map on each call leaves the caller's map unchanged.
        final Map<String, String> mergedHeaders = new HashMap<>();

        //add all custom (and default) headers (if set)
        if (globalHeaders != null) {
            mergedHeaders.putAll(globalHeaders);
        }

        //set android number
        final int versionCode = AppPreferences.instance.getVersionCode();
        // Put after the custom headers, so it overrides any custom header with the same key.
        mergedHeaders.put("X-DormeZo-Android-Number", String.valueOf(versionCode));

        // Each proxy gets its own RequestEncryptor, built from the same build-time key, IV and
        // salt.
        return serviceProvider.createServiceWithParams(serviceInterfaceClass, mergedHeaders,
                new RequestEncryptor(BuildConfig.SMART_CLOUD_RIJNDAEL_ENCRYPTION_KEY, BuildConfig.SMART_CLOUD_RIJNDAEL_ENCRYPTION_IV, BuildConfig.SMART_CLOUD_ENCRYPTION_SALT));
    }
}
