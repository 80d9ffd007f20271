/*
 * Quality list backed by a CopyOnWriteArrayList that is copied from the constructor argument.
 * Iteration therefore sees a snapshot, while clear and replace change the contents in place.
 */
package com.valsafen.android.internal.qualitylist

import com.valsafen.android.api.player.track.mediatrack.quality.Quality
import com.valsafen.android.api.player.track.mediatrack.quality.QualityList

import java.util.Collections
import java.util.concurrent.CopyOnWriteArrayList

class QualityListImpl<Q : Quality>(qualityList: List<Q>) : QualityList<Q> {
    
    private val qualityList: CopyOnWriteArrayList<Q> = CopyOnWriteArrayList(qualityList)

    override fun length(): Int {
        return qualityList.size
    }

    override fun getItem(index: Int): Q {
        return qualityList[index]
    }

    override fun iterator(): MutableIterator<Q> {
        // The unmodifiable wrapper makes remove throw UnsupportedOperationException.
        return Collections.unmodifiableList(qualityList).iterator()
    }

    fun asList(): List<Q> {
        // Returns the backing list itself, not a copy, so it reflects later replace calls.
        return qualityList
    }

    operator fun contains(quality: Q): Boolean {
        return qualityList.contains(quality)
    }
    
    fun clear() {
        qualityList.clear()
    }

    fun replace(qualityList: List<Q>) {
        // Clear and addAll are two separate writes, so a concurrent reader between them can see an
        // empty list.
        this.qualityList.clear()
        this.qualityList.addAll(qualityList)
    }

    override fun toString(): String {
        return "QualityListImpl{" +
                "qualityList=" + qualityList +
                '}'
    }
}
