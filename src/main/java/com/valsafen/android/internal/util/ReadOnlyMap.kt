package com.valsafen.android.internal.util

/**
 * A map that can't be changed through this view.
 */
class ReadOnlyMap<K, V>(map: Map<K, V>) : Map<K, V> by map
