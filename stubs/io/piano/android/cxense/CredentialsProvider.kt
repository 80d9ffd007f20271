// Stand-in for the Cxense SDK's CredentialsProvider (io.piano.android.cxense): the API user the SDK signs with.
package io.piano.android.cxense

interface CredentialsProvider {
  fun getUsername(): String
  fun getApiKey(): String
  fun getDmpPushPersistentId(): String
}
