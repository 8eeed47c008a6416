/*
 * Declares the Retrofit HTTP endpoints for tag configuration, error logging and pixel logging as
 * suspend functions. Each call returns a Response, so callers check the HTTP status themselves.
 * Paths are relative to the base URL of the Retrofit instance.
 */
package vdo.ai.android.core.networking

import ads.dto.GetTagConfigDto
import ads.dto.PixelDto
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.Response

interface RetrofitService {
    /**
     * The fixed type=json query stays in the path, and Retrofit appends url, tag and platform
     * after it.
     */
    @GET("allowed_url.php?type=json")
    suspend fun configApi(
        @Query("url") appId: String,
        @Query("tag") tadName: String,
        @Query("platform") platform: String
    ): Response<GetTagConfigDto>

    @GET("core/logger.php")
    suspend fun errorLog(
        @Query("msg") msg: String,
        @Query("tag") tag: String
    ): Response<Unit>

    @POST("logger")
    suspend fun logPixel(@Body pixelDto: PixelDto): Response<Unit>
}
