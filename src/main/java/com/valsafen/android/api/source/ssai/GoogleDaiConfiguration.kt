package com.valsafen.android.api.source.ssai

/**
 * The server-side ad insertion of a Google DAI stream.
 */
abstract class GoogleDaiConfiguration : SsaiDescription
