package com.valsafen.android.internal.util.gson

import com.google.gson.Gson

/**
 * Gson instance used by the [DaiDescriptionSerializer].
 */
internal val daiGson = Gson()
