package vdo.ai.android.core.networking

import ads.dto.GetTagConfigDto
import ads.dto.PixelDto
import retrofit2.http.Body as a_2
import retrofit2.http.GET as f_2
import retrofit2.http.POST as o_2
import retrofit2.http.Query as t_2
import retrofit2.Response

/**
 * Each call suspends and returns the raw Response. Callers check the status and a possibly null
 * body.
 */
interface RetrofitService {
    @f_2("allowed_url.php?type=json")
    suspend fun configApi(
        @t_2("url") appId: String,
        @t_2("tag") tadName: String,
        @t_2("platform") platform: String
    ): Response<GetTagConfigDto>

    @f_2("core/logger.php")
    suspend fun errorLog(
        @t_2("msg") msg: String,
        @t_2("tag") tag: String
    ): Response<Unit>

    @o_2("logger")
    suspend fun logPixel(@a_2 pixelDto: PixelDto): Response<Unit>
}
