package com.valsafen.android.internal.source

/**
 * The integration a typed source is played through, by its "integration" id.
 */
internal enum class SourceIntegration(val id: String) {
  MEDIATAILOR("mediatailor"),
  NONE("none");

  companion object {
    fun from(id: String): SourceIntegration? = values().firstOrNull { it.id == id }
  }
}
