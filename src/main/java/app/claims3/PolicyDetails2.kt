package app.claims3

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Holds policy fields as raw strings; dates stay unparsed until one of the parse methods is
 * called.
 */
class PolicyDetails2 {
    private var insurerName: String? = null
    private var policyNumber: String? = null
    private var policyHolder: String? = null
    private var premium: String? = null
    private var status: String? = null
    private var claimNumber: String? = null
    private var reference: String? = null
    private var agentCode: String? = null

    fun getInsurerName(): String? {
        return insurerName
    }

    fun setInsurerName(insurerName: String?) {
        this.insurerName = insurerName
    }

    fun getPolicyNumber(): String? {
        return policyNumber
    }

    fun setPolicyNumber(policyNumber: String?) {
        this.policyNumber = policyNumber
    }

    fun getPolicyHolder(): String? {
        return policyHolder
    }

    fun setPolicyHolder(policyHolder: String?) {
        this.policyHolder = policyHolder
    }

    fun getPremium(): String? {
        return premium
    }

    fun setPremium(premium: String?) {
        this.premium = premium
    }

    fun getStatus(): String? {
        return status
    }

    fun setStatus(status: String?) {
        this.status = status
    }

    fun getClaimNumber(): String? {
        return claimNumber
    }

    fun setClaimNumber(claimNumber: String?) {
        this.claimNumber = claimNumber
    }

    /**
     * Reference and agent code can be set but are not read anywhere in this class.
     */
    fun setReference(reference: String?) {
        this.reference = reference
    }

    fun setAgentCode(agentCode: String?) {
        this.agentCode = agentCode
    }

    fun getPolicyEndDate(): String? {
        return policyEndDate
    }

    fun setPolicyEndDate(policyEndDate: String?) {
        this.policyEndDate = policyEndDate
    }

    fun getPolicyStartDate(): String? {
        return policyStartDate
    }

    fun setPolicyStartDate(policyStartDate: String?) {
        this.policyStartDate = policyStartDate
    }

    /**
     * Declared after their accessors; Kotlin allows this because property order inside a class
     * does not affect visibility.
     */
    private var policyEndDate: String? = null
    private var policyStartDate: String? = null

    /**
     * Expects day/month/year such as "31/12/2025"; text that does not match raises ParseException,
     * and a null end date is not guarded here.
     */
    @Throws(ParseException::class)
    fun parsePolicyEndDate(): Date {
        // A new formatter per call, since SimpleDateFormat instances are not thread-safe to share.
        val inputFormat = SimpleDateFormat("dd/MM/yyyy")
        return inputFormat.parse(policyEndDate)
    }

    /**
     * Same "dd/MM/yyyy" rule as the end date, applied to the start date.
     */
    @Throws(ParseException::class)
    fun parsePolicyStartDate(): Date {
        val inputFormat = SimpleDateFormat("dd/MM/yyyy")
        return inputFormat.parse(policyStartDate)
    }
}
