// Stand-in for the Braze SDK's user-dependent managers (bo.app.ci0, Braze.udm): server configuration (h), the
// internal messenger (k), the location manager (y) and the feature-flag manager (z).
package bo.app

class ci0(val h: ServerConfigStorage, val k: vw, val y: BrazeLocationManager, val z: FeatureFlagManager)
