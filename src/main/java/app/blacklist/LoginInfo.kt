package app.blacklist

/**
 * The SDK's session with its server: the session id that goes with every threat report and whether
 * a threat was already detected in it. There is none until the server accepts the licence.
 */
class LoginInfo(private val session: String?, private val detected: Boolean) {
    fun sessionId(): String? = session

    fun threatDetected(): Boolean = detected

    companion object {
        /**
         * Volatile so that a session set on one thread is seen by readers on other threads without
         * locking.
         */
        @Volatile
        private var login: LoginInfo? = null

        fun current(): LoginInfo? = login

        fun update(info: LoginInfo?) {
            login = info
        }
    }
}
