package com.valsafen.android.api.source.drm

/**
 * How the content protection of a source is handled.
 */
interface DRMConfiguration
