/*
 * One parsed blacklist rule: a device property, regex patterns for its value, and whether a match
 * allows rather than blocks.
 */
package com.valsafen.android.internal.mediacodec;

public class BlacklistEntry
{
    public final DeviceProperty key;
    public final String[] patterns;
    public final boolean whitelist;

    public BlacklistEntry(DeviceProperty key, String[] patterns, boolean whitelist) {
        this.key = key;
        this.patterns = patterns;
        this.whitelist = whitelist;
    }
}
