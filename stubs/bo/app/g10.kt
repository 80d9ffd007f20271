// Stand-in for the Braze SDK's trigger event (bo.app.g10): the event that fired a triggered action.
package bo.app

class g10(val a: String)
