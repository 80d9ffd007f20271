// Stand-in for the Braze SDK's event types (bo.app.lx).
package bo.app

enum class lx { CUSTOM_EVENT, FEATURE_FLAG_IMPRESSION_EVENT }
