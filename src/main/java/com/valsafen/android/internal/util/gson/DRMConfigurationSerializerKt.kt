package com.valsafen.android.internal.util.gson

import com.google.gson.Gson

/**
 * Gson instance used by the [DRMConfigurationSerializer].
 */
internal val drmGson = Gson()
