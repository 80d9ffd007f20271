package com.valsafen.android.internal.collections

import java.util.concurrent.CopyOnWriteArrayList
import kotlin.comparisons.compareValues

/**
 * Search inside list for the defined element using binary search, this assume the list is sorted using
 * [comparator]. Searching ito rang [fromIndex] until [toIndex].
 *
 * This is like [kotlin.collections.binarySearch] but when the element is found we return the index just
 * past the last equal element. If no element was found return the insert position.
 *
 * @param inclusive - When true, this function returns the last equal element instead.
 */
internal fun <T> List<T>.binarySearchCeil(element: T, comparator: Comparator<in T>, fromIndex: Int = 0, toIndex: Int = size, inclusive: Boolean = false): Int {
    // binarySearch may land on any of several equal elements, so we walk forward from there to the
    // last one.
    val index = this.binarySearch(element, comparator, fromIndex, toIndex)
    if (index >= 0) {
        var ceilIndex = index
        while (true) {
            val nxt = ceilIndex + 1
            // The bound check comes first so this[nxt] is never read past toIndex. E.g. for
            // [1,2,2,2,5] and 2 this returns 4, or 3 when inclusive.
            if (nxt >= toIndex || comparator.compare(this[nxt], element) != 0) {
                // we are at the last equal element
                return if (inclusive) ceilIndex else nxt
            }

            // Next item is still equal
            ceilIndex = nxt
        }
    } else {
        // not found, return the insert position
        return index.inv()
    }
}

/**
 * Search inside list for the defined element using binary search, this assume the list is sorted using
 * [comparator]. Searching ito rang [fromIndex] until [toIndex].
 *
 * This is like [kotlin.collections.binarySearch] but we return the index of the highest element
 * where `[i] < element`. If no element was found return the index before the insert position.
 *
 * @param inclusive - When true, this function returns the first equal element instead.
 * @param findFirst - When true, this function returns the first equal element, and when no element is equal
 * (-(insertion point) - 1) like [kotlin.collections.binarySearch].
 */
internal fun <T> List<T>.binarySearchFloor(element: T, comparator: Comparator<in T>, fromIndex: Int = 0, toIndex: Int = size, inclusive: Boolean = false, findFirst: Boolean = false): Int {
    // This may land on any equal element, so we walk back to the first one.
    val index = this.binarySearch(element, comparator, fromIndex, toIndex)
    if (index >= 0) {
        var floorIndex = index
        while (true) {
            val nxt = floorIndex - 1
            // E.g. for [1,2,2,2,5] and 2 this returns 0, or 1 when inclusive. For 3, binarySearch
            // gives -4, and -(index + 2) = 2, the last 2. For 0 it gives -1.
            if (nxt < fromIndex || comparator.compare(this[nxt], element) != 0) {
                // we are at the first equal element
                return if (inclusive || findFirst) floorIndex else nxt
            }

            // Previous item is still equal
            floorIndex = nxt
        }
    } else {
        // not found, return the index before the insert position
        return if (findFirst) index else -(index + 2)
    }
}

/**
 * Search inside list for the defined element using binary search, this assume the list is sorted using
 * [comparator].
 * This involves an additional check to [List.binarySearch] ensuring the result is not an exact match.
 *
 * @throws IllegalStateException if the element is already in the list.
 */
internal fun <T> List<T>.binarySearchInsertIndex(element: T, comparator: Comparator<in T>): Int {
    // A negative result is -(insertion point) - 1, so inv() turns it back into the insertion
    // point.
    val result = this.binarySearch(element, comparator)
    check(result < 0) {
        "Element must not already be in the list" }
    return result.inv()
}

/**
 * Sort the copy on write array list, This will make a copy of the list, sort that
 * and then replace the items inside.
 */
internal fun <T, R : Comparable<R>> CopyOnWriteArrayList<T>.sortBySafe(selector: (T) -> R?) {
    // compareValues orders a null key before any non-null key.
    sortWithSafe { a, b -> compareValues(selector(a), selector(b)) }
}

/**
 * Sort the copy on write array list, This will make a copy of the list, sort that, and then replace
 * the items inside in one step, under the list's lock.
 */
internal fun <T> CopyOnWriteArrayList<T>.sortWithSafe(comparator: Comparator<in T>) {
    // CopyOnWriteArrayList.sort copies, sorts and replaces its array atomically
    sortWith(comparator)
}
