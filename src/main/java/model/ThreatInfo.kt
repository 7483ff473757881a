package model

/**
 * A detection as the app's threat callback and the alert screen see it. The code is the rule's id;
 * [blockListApp] carries the offending apps when the check found any.
 */
class ThreatInfo(
    val vulnerabilityCode: Int?,
    val vulnerabilityTitle: String?,
    val vulnerabilityType: String?,
    val vulnerabilityMessage: String?,
    val vulnerabilityActionRequired: String?,
    val blockListApp: String?,
    val shortdescription: String?,
    val recommendation: String?,
    val redirecturl: String?,
    val forceCloseTime: Long,
    val clearDataFlag: Boolean
) {
    /**
     * For detections without offending apps: passes null as blockListApp and keeps every other
     * argument in the same order. There are no defaults, so all ten values must still be passed.
     */
    constructor(
        vulnerabilityCode: Int?, vulnerabilityTitle: String?, vulnerabilityType: String?,
        vulnerabilityMessage: String?, vulnerabilityActionRequired: String?, shortdescription: String?,
        recommendation: String?, redirecturl: String?, forceCloseTime: Long, clearDataFlag: Boolean
    ) : this(
        vulnerabilityCode, vulnerabilityTitle, vulnerabilityType, vulnerabilityMessage,
        vulnerabilityActionRequired, null, shortdescription, recommendation, redirecturl,
        forceCloseTime, clearDataFlag
    )
}
