// Stand-in for Piano Consents' ConsentConfiguration: whether consent is required before measuring.
package io.piano.android.consents.models

class ConsentConfiguration(val requireConsent: Boolean)
