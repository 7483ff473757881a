package model

/** A block-listed app as the SDK keeps it for its alerts: the package and what was found about it. */
class AlertRule(var packageName: String? = null, var detail: String? = null)
