package com.valsafen.android.internal.util.gson

import com.google.gson.Gson

/**
 * Gson instance used by the [ReadOnlyMapSerializer].
 */
internal val readOnlyMapGson = Gson()
