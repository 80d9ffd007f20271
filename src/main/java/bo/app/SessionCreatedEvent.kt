/*
 * Holds a session, and construction throws IllegalArgumentException whenever session.d() returns
 * true.
 */
package bo.app

data class SessionCreatedEvent(val session: w40) {
    init {
        require(!session.d()) {
            "Session created events cannot be created with already sealed sessions."
        }
    }
}
