// Stand-in for Piano Consents' Purpose.
package io.piano.android.consents.models

enum class Purpose { AUDIENCE_MEASUREMENT }
