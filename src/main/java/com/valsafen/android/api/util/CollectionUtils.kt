package com.valsafen.android.api.util

/**
 * Helpers for collections.
 */
object CollectionUtils {
    /** The element at [index] in the collection's iteration order. */
    @JvmStatic
    fun <T> getFromCollectionByIndex(collection: Collection<T>, index: Int): T = collection.elementAt(index)
}
