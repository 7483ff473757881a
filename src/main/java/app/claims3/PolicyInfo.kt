/*
 * Mutable holder for an insurance policy's vehicle, customer and period details, all kept as
 * nullable strings behind explicit getters and setters. The start and end dates stay as text until
 * a parse method turns them into a Date.
 */
package app.claims3

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

class PolicyInfo {
    private var registrationNumber: String? = null
    private var policyNumber: String? = null
    private var customerName: String? = null
    private var modelName: String? = null
    private var engineNumber: String? = null
    private var mobileNumber: String? = null
    private var chassisNumber: String? = null
    private var manufacturerName: String? = null

    fun getRegistrationNumber(): String? {
        return registrationNumber
    }

    fun setRegistrationNumber(registrationNumber: String?) {
        this.registrationNumber = registrationNumber
    }

    fun getPolicyNumber(): String? {
        return policyNumber
    }

    fun setPolicyNumber(policyNumber: String?) {
        this.policyNumber = policyNumber
    }

    fun getCustomerName(): String? {
        return customerName
    }

    fun setCustomerName(customerName: String?) {
        this.customerName = customerName
    }

    fun getModelName(): String? {
        return modelName
    }

    fun setModelName(modelName: String?) {
        this.modelName = modelName
    }

    fun getEngineNumber(): String? {
        return engineNumber
    }

    fun setEngineNumber(engineNumber: String?) {
        this.engineNumber = engineNumber
    }

    fun getMobileNumber(): String? {
        return mobileNumber
    }

    fun setMobileNumber(mobileNumber: String?) {
        this.mobileNumber = mobileNumber
    }

    /**
     * The chassis number and manufacturer name can be set but are not read anywhere.
     */
    fun setChassisNumber(chassisNumber: String?) {
        this.chassisNumber = chassisNumber
    }

    fun setManufacturerName(manufacturerName: String?) {
        this.manufacturerName = manufacturerName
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
     * These are declared after the accessors that use them, but property initializers still run at
     * construction, so both dates start as null before any call.
     */
    private var policyEndDate: String? = null
    private var policyStartDate: String? = null

    /**
     * Creates a new SimpleDateFormat on each call because that class is not thread-safe to share.
     * The pattern expects day, month and four-digit year separated by slashes. Leniency is on by
     * default, so an out-of-range day or month rolls into the next month or year instead of
     * failing. Text that does not begin with a date in this pattern throws ParseException.
     */
    @Throws(ParseException::class)
    fun parsePolicyEndDate(): Date {
        val inputFormat = SimpleDateFormat("dd/MM/yyyy")
        return inputFormat.parse(policyEndDate)
    }

    /**
     * Works the same way as parsePolicyEndDate, but on the start date.
     */
    @Throws(ParseException::class)
    fun parsePolicyStartDate(): Date {
        val inputFormat = SimpleDateFormat("dd/MM/yyyy")
        return inputFormat.parse(policyStartDate)
    }
}
