package com.valsafen.android.internal.cmcd

/**
 * The playback states of CMCD, [value] being the code its `sta` key carries.
 */
internal enum class CmcdStateType(val value: String) {
    STARTING("s"),
    PLAYING("p"),
    SEEKING("k"),
    REBUFFERING("r"),
    PAUSED("a"),
    WAITING("w"),
    ENDED("e"),
    FATAL_ERROR("f"),
    QUIT("q"),
    PRELOADING("d"),
}
