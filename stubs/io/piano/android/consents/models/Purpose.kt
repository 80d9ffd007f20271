// Stand-in for Piano Consents' Purpose; AUDIENCE_MEASUREMENT_Ar4rpSM is the mangled name the app's code calls.
package io.piano.android.consents.models

@Suppress("EnumEntryName")
enum class Purpose { AUDIENCE_MEASUREMENT_Ar4rpSM }
