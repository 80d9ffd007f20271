package com.valsafen.android.internal.ads.wrapper

import com.valsafen.android.api.ads.AdBreak
import com.valsafen.android.api.ads.wrapper.AdsApiWrapper
import pribenex.ads.ImaAdBreak

/**
 * What the wrappers share: the breaks a wrapper keeps of its own, the break playing, and whether an ad plays, whose
 * changes are told to [onAdsStarted] and [onAdsStopped].
 */
internal abstract class BaseAdsWrapper : AdsApiWrapper {
  protected val adBreaks: MutableList<ImaAdBreak> = ArrayList()
  protected var adBreak: AdBreak? = null
  protected var isAdPlaying: Boolean = false
    set(value) {
      if (field == value) return
      field = value
      if (value) onAdsStarted() else onAdsStopped()
    }

  override fun isPlaying(): Boolean = isAdPlaying

  override fun getCurrentAdBreak(): AdBreak? = adBreak

  /** Ends the ads playing. */
  open fun endPlayback() {
    isAdPlaying = false
  }

  protected open fun onAdsStarted() {}

  protected open fun onAdsStopped() {}
}
