// Stand-in for Piano Consents' ConsentMode.
package io.piano.android.consents.models

enum class ConsentMode { OPT_IN, OPT_OUT }
