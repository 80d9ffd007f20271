/*
 * Constant names are the JSON field names read for each blacklist entry.
 */
package com.valsafen.android.internal.mediacodec;

public enum BlacklistKey
{
    property,
    regexs,
    whitelist
}
