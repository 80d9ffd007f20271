// Stand-in for Piano Consents' Product: the Piano products a consent applies to.
package io.piano.android.consents.models

enum class Product { PA }
