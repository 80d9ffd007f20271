// Part of the Braze SDK stand-in: the server configuration; z() tells whether feature flags are enabled.
package bo.app

class ServerConfigStorage {
  @Volatile
  var featureFlagsEnabled = true

  fun z() = featureFlagsEnabled
}
