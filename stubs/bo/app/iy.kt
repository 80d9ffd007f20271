// Stand-in for the Braze SDK's internal event that feature flags are disabled by the server (bo.app.iy).
package bo.app

class iy
