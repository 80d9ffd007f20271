/*
 * Lists licensable features, and each id string equals its Gson serialized name.
 */
package com.valsafen.android.internal.license2

import com.google.gson.annotations.SerializedName

internal enum class Feature(val id: String) {

  @SerializedName("hesp")
  HESP("hesp"),

  @SerializedName("multiview")
  MULTIVIEW("multiview"),

  @SerializedName("theoads")
  THEOADS("theoads");

  companion object {
    fun getAllIds(): List<String> {
      return values().map { feature -> feature.id }
    }

    fun fromId(id: String): Feature? {
      // The match is exact and case-sensitive, so an unknown id gives null.
      return values().firstOrNull {
        id == it.id
      }
    }
  }
}
