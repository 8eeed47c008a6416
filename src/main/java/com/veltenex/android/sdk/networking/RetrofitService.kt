/*
 * Declares suspend Retrofit endpoints for sending an error log, fetching a tag config and posting
 * a pixel. Each returns the raw Response, so callers must check its status themselves.
 */
package com.veltenex.android.sdk.networking

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import ads.dto.GetTagConfigDto
import ads.dto.PixelDto
import retrofit2.Response

interface RetrofitService {

    @GET("core/logger.php")
    suspend fun errorLog(
        @Query("msg") msg: String,
        @Query("tag") tag: String
    ): Response<Unit>

    /**
     * Retrofit appends the url, tag and platform queries after the fixed type=json query.
     */
    @GET("allowed_url.php?type=json")
    suspend fun configApi(
        @Query("url") appId: String,
        @Query("tag") tadName: String,
        @Query("platform") platform: String
    ): Response<GetTagConfigDto>

    @POST("logger")
    suspend fun logPixel(@Body pixelDto: PixelDto): Response<Unit>
}
