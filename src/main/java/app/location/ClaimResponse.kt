/*
 * Parses a claim response XML string when constructed. Status code, message and type come from the
 * first FTClaimResponse element, and the claim number comes from the first FTClaimResponseOutput
 * element. Any exception is printed and logged. Fields read before the failure keep their values,
 * and the rest stay null.
 */
package app.location

import app.peltatro.XmlParser
import logging.ErrorLogger2
import org.w3c.dom.Element

class ClaimResponse(response: String?) {
    var claimNumber: String? = null
        private set
    var statusCode: String? = null
        private set
    var statusMessage: String? = null
        private set
    var statusType: String? = null
        private set

    init {
        try {
            val parser = XmlParser()
            val document = parser.parse(response)
            val responseNodes = document?.getElementsByTagName("FTClaimResponse")
            // If no FTClaimResponse exists, item(0) is null and the cast throws, so the catch
            // below leaves every field null.
            val responseElement = responseNodes?.item(0) as Element
            parser.getTagValue(responseElement, "ErrorText")
            statusCode = parser.getTagValue(responseElement, "StatusCode")
            statusMessage = parser.getTagValue(responseElement, "StatusMessage")
            statusType = parser.getTagValue(responseElement, "StatusType")
            val claimDetailsNodes = document?.getElementsByTagName("ClaimDetails")

            // Status fields are already set here, so a missing output element loses only the claim
            // number.
            val outputNodes = document?.getElementsByTagName("FTClaimResponseOutput")
            // ClaimNumber comes in the FTClaimResponseOutput element, not with the status fields.
            val outputElement = outputNodes?.item(0) as Element
            claimNumber = parser.getTagValue(outputElement, "ClaimNumber")
        } catch (e: Exception) {
            e.printStackTrace()
            ErrorLogger2.getInstance().logException(e)
        }
    }
}
