package app.blacklist

import app.threat.ScanStateHolder

/** Which activities the SDK does not track: its own alert screen. */
object AppFilter {
    /**
     * This is the class's full name, so renaming or moving ScanStateHolder changes the value.
     */
    fun ignoredActivityName(): String = ScanStateHolder::class.java.name
}
