package app.blacklist

import app.security.RuleRegistry

/** Whether the SDK may act on its server's behalf: only while its login is valid. */
object ConfigChecker {
    /**
     * This is read on every call, so it follows login changes without caching.
     */
    fun isEnabled(): Boolean = RuleRegistry.isLoginOk
}
