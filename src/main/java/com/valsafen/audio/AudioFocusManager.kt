/*
 * Declares only a log tag constant, private to this source file.
 */
package com.valsafen.audio

private const val TAG = "AudioFocusManager"
