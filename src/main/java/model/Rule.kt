package model

/**
 * One protection rule as the SDK's server sends it: the check it runs ([methodname] with its
 * [addparmsList]), the order and callback group it runs in, and the alert and action that follow a
 * detection. The last four fields are filled in when the check reports a threat.
 */
class Rule(
    var ruleid: Int = 0,
    var title: String? = null,
    var msg: String? = null,
    var ruleaction: String? = null,
    var shortdescription: String? = null,
    var recommendation: String? = null,
    var redirecturl: String? = null,
    var forceCloseTime: Long = 0,
    var clearDataFlag: Boolean = false,
    var executionorder: Int? = null,
    var callbackFlag: Int = 0,
    var adaptiveFlag: String? = null,
    var adaptiveConfig: String? = null,
    var forceAccept: String? = null,
    var methodname: String? = null,
    var addparmsList: List<AddParam>? = null,
    var mobileSessionID: String? = null,
    var threatDateAndTime: String? = null,
    var threatDetectedFlag: Boolean = false,
    var result: String? = null
)

/** One configuration value of a rule's check. */
class AddParam(var addpar1: String? = null)
