package com.dormezo.syncmecore.concurrency

import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader

/**
 * LoaderManager callbacks whose reset does nothing.
 */
abstract class LoaderCallbacks<T> : LoaderManager.LoaderCallbacks<T> {
    override fun onLoaderReset(loader: Loader<T>) {
    }
}
