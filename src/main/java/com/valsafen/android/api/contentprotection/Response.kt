package com.valsafen.android.api.contentprotection

/**
 * The response to a content protection [Request].
 */
interface Response
