/*
 * Holds the details of one recorded phone call; the Gson keys match the property names, and only
 * phoneNumber is declared nullable.
 */
package com.dormezo.entities

import com.google.gson.annotations.SerializedName
import calls.CallType

data class MediaPhoneCallRecordingMetadata (
  @SerializedName("phoneNumber")
  val phoneNumber: String?,

  @SerializedName("startTime")
  val startTime: Long,

  @SerializedName("duration")
  val duration: Long,

  @SerializedName("callType")
  val callType: CallType
)
