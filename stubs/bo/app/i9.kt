// Stand-in for the Braze SDK's custom event input (bo.app.i9): the event name and its properties.
package bo.app

class i9(val a: String, val b: Map<String, String>)
