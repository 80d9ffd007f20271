/*
 * Holds one mutable LicenseData reference, null unless given.
 */
package com.valsafen.android.internal.license2

internal class LicenseContainer(
  var license: LicenseData? = null,
)
