/*
 * Holds a single lazily built Retrofit client and ConfigWebService. The first getConfigWebService
 * call builds the service, which builds the Retrofit instance with body logging, Gson conversion
 * and RxJava2 call adapting. If installInterceptor has already run, the client also gets an
 * interceptor that adds user-agent, app-type and token headers. Both values are built once, so
 * installInterceptor must come before the first getConfigWebService call to have any effect.
 */
package network.config

import me.sync.phone_call_recording_library.data.remote.web_service.ConfigWebService
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import com.google.gson.Gson
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import net.alsanix.converter.GsonConverterFactory

object ConfigServiceHolder {
    /**
     * Each lazy delegate takes a function object as its initializer and runs it once, on first
     * access.
     */
    private val retrofitLazy by lazy(RetrofitProvider.instance)
    private val serviceLazy by lazy(ConfigWebServiceProvider.instance)
    private var authInterceptor: Interceptor? = null

    private fun getLoggingInterceptor(): Interceptor {
        val logging = HttpLoggingInterceptor()
        // Added before the auth interceptor, so it runs first and logs each request before the
        // auth headers are added.
        logging.level = HttpLoggingInterceptor.Level.BODY
        return logging
    }

    private val retrofit: Retrofit
        get() = retrofitLazy

    private fun proceedWithHeaders(
            userAgent: String, appName: String,
            token: String, chain: Interceptor.Chain
    ): Response {

        // addHeader appends, so a User-Agent already on the request is kept alongside this one.
        val requestBuilder =  chain.request()
                .newBuilder()
                .addHeader("User-Agent", userAgent)

        requestBuilder.addHeader("X-DormeZo-App-Type", appName)
        requestBuilder.addHeader("X-DormeZo-Token", token)

        return chain.proceed( requestBuilder.build())
    }

    private class RetrofitProvider : (() -> Retrofit) {
        companion object {
            val instance = RetrofitProvider()
        }
        override fun invoke(): Retrofit {
            val httpClientBuilder = OkHttpClient.Builder()
            httpClientBuilder.addInterceptor(getLoggingInterceptor())

            // add authInterceptor if installed
            authInterceptor?.let { httpClientBuilder.addInterceptor(it) }

            // The base URL is passed through UrlResolver.resolve before use.
            return Retrofit.Builder()
                    .baseUrl(net.ixtemex.UrlResolver.resolve("https://apiservices.example/api/v1/"))
                    .addConverterFactory(GsonConverterFactory.create(Gson()))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .client(httpClientBuilder.build())
                    .build()
        }


    }

    private class ConfigWebServiceProvider : (() -> ConfigWebService) {
        companion object {
            val instance = ConfigWebServiceProvider()
        }

        override fun invoke(): ConfigWebService {
            // Reading retrofit here means the first service request also builds the Retrofit
            // client.
            return ConfigServiceHolder.retrofit.create(ConfigWebService::class.java)
        }

    }

    fun getConfigWebService(): ConfigWebService = serviceLazy

    fun installInterceptor(appName: String, userAgent: String, token: String) {
        // Only stores the interceptor; it reaches requests only if set before the lazy Retrofit is
        // first built, and later calls replace the field without changing an existing client.
        authInterceptor = Interceptor { chain -> proceedWithHeaders(userAgent, appName, token, chain) }
    }


}
