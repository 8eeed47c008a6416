package com.dormezo.web_services.smartcloud.premium_sync

/**
 * RESPONSE_TYPE of get_phone_premium_images: METADATA asks for the count and sample images,
 * IMAGES_DATA for the image list.
 */
enum class SyncPremiumDataResponseType(val valueStr: String) {
    METADATA("metadata"),
    IMAGES_DATA("images_data")
}
