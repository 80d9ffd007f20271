/*
 * Presents a channel record through the public Channel interface. Alongside id and name it carries
 * a mode, a nullable deleted flag, its endpoint list, and optional insights and customization
 * settings. toString includes the nested endpoints.
 */
package com.valsafen.android.internal.endpoint

import com.valsafen.android.api.player.theolive.Channel

data class Publication (
    override val id: String,
    override val name: String,
    val mode: ChannelMode,
    val deleted: Boolean?,
    val endpoints: List<Endpoint>,
    val insights: ChannelInsights?,
    val customization: PublicationCustomization?
) : Channel {
    override fun toString(): String {
        return "Publication(id=$id, name=$name, mode=$mode, deleted=$deleted, endpoints=$endpoints, insights=$insights, customization=$customization)"
    }
}
