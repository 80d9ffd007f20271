package com.valsafen.android.api.player

/**
 * How the video fits its view: whole inside it ([FIT]) or covering it, cropped ([FILL]).
 */
enum class AspectRatio {
    FIT,
    FILL,
}
