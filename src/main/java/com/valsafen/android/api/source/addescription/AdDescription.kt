package com.valsafen.android.api.source.addescription

/**
 * An ad to play with a source.
 */
interface AdDescription
