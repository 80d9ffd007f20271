/*
 * Checks that BackgroundAudioConfigAdapter.fromProps takes enabled from a React Native props map,
 * and that the value is false when the key is missing or the map itself is null.
 */
package com.valsafen.audio

import com.facebook.react.bridge.ReadableNativeMap
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class BackgroundAudioConfigAdapterTest {
    @Test
    fun enabledComesFromThePropsAndIsFalseWithoutThem() {
        assertTrue(BackgroundAudioConfigAdapter.fromProps(ReadableNativeMap(mutableMapOf("enabled" to true))).enabled)
        assertFalse(BackgroundAudioConfigAdapter.fromProps(ReadableNativeMap(mutableMapOf("enabled" to false))).enabled)
        // A map that holds only an unrelated key must still give false.
        assertFalse(BackgroundAudioConfigAdapter.fromProps(ReadableNativeMap(mutableMapOf("other" to true))).enabled)
        assertFalse(BackgroundAudioConfigAdapter.fromProps(null).enabled)
    }
}
