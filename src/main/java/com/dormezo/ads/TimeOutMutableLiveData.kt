package com.dormezo.ads

import androidx.lifecycle.MutableLiveData

/**
 * The live state of one cached native ad waterfall; subclassed per waterfall.
 */
abstract class TimeOutMutableLiveData<T>(value: T) : MutableLiveData<T>(value)
