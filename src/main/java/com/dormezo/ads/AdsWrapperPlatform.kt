/*
 * Maps a numeric ad-platform code from configuration to a new banner wrapper for a screen: code 1
 * gives an AdMobWrapper, and any other code gives null.
 */
package com.dormezo.ads

enum class AdsWrapperPlatform (private val mAdPlatform : Int, private val mAdViewWrapperClass: Class<out BaseAdViewWrapper>){
    ADMOB(1, AdMobWrapper::class.java);

    companion object {
        fun getAdWrapper(platform : Int, screen: AfterCallAdManager.Screen): BaseAdViewWrapper?{
            val matching = AdsWrapperPlatform.values().find { it.mAdPlatform == platform }
            var wrapper: BaseAdViewWrapper? = null
            matching?.let {
                wrapper = when(it){
                    ADMOB -> AdMobWrapper(screen)
                }
            }
            return wrapper
        }
    }
}
