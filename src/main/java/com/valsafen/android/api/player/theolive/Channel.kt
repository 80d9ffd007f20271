package com.valsafen.android.api.player.theolive

/**
 * A THEOlive channel.
 */
interface Channel {
    val id: String
    val name: String
}
