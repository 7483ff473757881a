/*
 * Parses an XML response at construction: the tags of the first UserDetails element fill a
 * PolicyInfo and the start and end date strings, which the parse methods turn into Dates. Parse
 * errors are printed and logged, not thrown, so a bad response can leave info unset and the dates
 * null.
 */
package app.policy

import app.claims3.PolicyInfo
import app.peltatro.XmlParser
import logging.ErrorLogger2
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import org.w3c.dom.Element

class RegistrationDetails(response: String) {
    val info: PolicyInfo = PolicyInfo()
    var startDate: String? = null
        private set
    var endDate: String? = null
        private set

    init {
        // This block must stay below the property declarations, because initializers run in order
        // and the null initializers would otherwise overwrite the parsed dates.
        parseResponse(response)
    }

    private fun parseResponse(xml: String) { // Parse Response
        try {
            val parser = XmlParser() // XmlParser Object
            val doc = parser.parse(xml) // DOM Document
            // UserDetails Node

            val node: Element =
                doc?.getElementsByTagName("UserDetails")?.item(0) as Element
            // Read xml tags
            val registrationNumber = parser.getTagValue(node, "RegistrationNumber")
            val manufacturerName = parser.getTagValue(node, "ManufacturerName")
            val modelName = parser.getTagValue(node, "ModelName")
            val engineNumber = parser.getTagValue(node, "EngineNumber")
            val chassisNumber = parser.getTagValue(node, "ChassisNumber")
            val customerName = parser.getTagValue(node, "CustomerName")
            val mobileNumber = parser.getTagValue(node, "MOBILE_NUMBER")
            this.endDate = parser.getTagValue(node, "EndDate")
            this.startDate = parser.getTagValue(node, "StartDate")

            info.setRegistrationNumber(registrationNumber)
            info.setMobileNumber(mobileNumber)
            info.setModelName(modelName)
            info.setEngineNumber(engineNumber)
            info.setChassisNumber(chassisNumber)
            info.setManufacturerName(manufacturerName)
            info.setCustomerName(customerName)
        } catch (e: Exception) {
            // This also catches the failed cast when the document or its UserDetails element is
            // missing.
            e.printStackTrace()
            ErrorLogger2.getInstance().logException(e)
        }
    }

    @Throws(ParseException::class)
    fun parseEndDate(): Date {
        // endDate!! throws NullPointerException if no date was parsed, and the lenient default
        // SimpleDateFormat rolls a day 32 in January over into 1 February.
        return SimpleDateFormat("dd/MM/yyyy").parse(this.endDate!!)
    }

    @Throws(ParseException::class)
    fun parseStartDate(): Date {
        // The same rules as parseEndDate apply here to startDate.
        return SimpleDateFormat("dd/MM/yyyy").parse(this.startDate!!)
    }
}
