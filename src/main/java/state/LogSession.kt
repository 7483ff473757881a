package state

/** The session the native log belongs to; [update] starts a new one (null: none). */
object LogSession {
    var session: String? = null
        /**
         * The setter is private, so only update can change the session.
         */
        private set

    fun update(session: String?) {
        this.session = session
    }
}
