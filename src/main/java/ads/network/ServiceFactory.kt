package ads.network

import android.content.Context
import net.alsanix.converter.GsonConverterFactory
import retrofit2.Retrofit
import vdo.ai.android.core.networking.RetrofitService

/**
 * One shared RetrofitService for the ad tag config, event and error log calls.
 * The host is the ad server's placeholder; unreachable calls fail and the ad reports no fill.
 */
object ServiceFactory {
    private const val BASE_URL = "https://adservices.example/"

    private val service: RetrofitService by lazy {
        Retrofit.Builder()
            .baseUrl(BASE_URL)
            .addConverterFactory(GsonConverterFactory.createDefault())
            .build()
            .create(RetrofitService::class.java)
    }

    @JvmStatic fun createConfigService(context: Context): RetrofitService = service
    @JvmStatic fun createTagService(context: Context): RetrofitService = service
    @JvmStatic fun createEventService(context: Context): RetrofitService = service
    @JvmStatic fun createErrorService(context: Context): RetrofitService = service

    @JvmStatic fun getConfigService(context: Context): RetrofitService = service
    @JvmStatic fun getEventService(context: Context): RetrofitService = service
    @JvmStatic fun getAnalyticsService(context: Context): RetrofitService = service
    @JvmStatic fun getPageviewService(context: Context): RetrofitService = service
    @JvmStatic fun getErrorService(context: Context): RetrofitService = service
}
