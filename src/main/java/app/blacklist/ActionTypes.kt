package app.blacklist

/** The actions a rule can name in its ruleaction. */
object ActionTypes {
    const val logTag = "ActionTypes"
    /**
     * A compile-time constant inlined at each use; the three actions below are functions instead.
     */
    const val ruleActionBlock = "Block"

    /** Close the app (and clear its data when the rule says so). */
    fun forceCloseAction() = "Close"

    /** Report only, show nothing. */
    fun noneAction() = "None"

    /** Show an alert and let the user go on. */
    fun defaultAction() = "Alert"
}
