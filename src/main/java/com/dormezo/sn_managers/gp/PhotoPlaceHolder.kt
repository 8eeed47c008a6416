package com.dormezo.sn_managers.gp

import com.google.api.services.people.v1.model.Photo

/** True for Google's default (generated) picture, which is not a real photo of the person. */
fun Photo.isPlaceHolder(): Boolean = default == true
