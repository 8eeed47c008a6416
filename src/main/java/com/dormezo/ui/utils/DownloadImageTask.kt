package com.dormezo.ui.utils

import imageloading.ImageLoadTask

/** An [ImageLoadTask] under the name the sync screens use. */
open class DownloadImageTask(url: String?) : ImageLoadTask(url)
