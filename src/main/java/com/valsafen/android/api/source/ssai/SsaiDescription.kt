package com.valsafen.android.api.source.ssai

/**
 * The server-side ad insertion of a source.
 */
interface SsaiDescription
