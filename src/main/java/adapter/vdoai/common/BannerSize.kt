package adapter.vdoai.common

/** A banner's size in dp. */
data class BannerSize(val width: Int, val height: Int)
