// Stand-in for the Braze SDK's triggered action (bo.app.cg0): its id (a), delay in milliseconds (b) and data (c).
package bo.app

import org.json.JSONObject

class cg0(val a: String, val b: Long, val c: JSONObject)
