package app.policy

import android.content.Context
import android.util.Xml
import app.claims3.AccidentDetails
import app.claims3.DriverInfo
import app.claims3.PoliceReport
import app.claims3.PolicyDetails
import app.claims3.PolicyInfo
import org.json.JSONObject
import java.io.StringWriter

/**
 * Builds the claim intimation request from the claim screen's sections: the policy search form,
 * the policy found for it (registration details and policy info), the loss, the driver and the
 * FIR answer. getRequest gives the XML of a cashless claim; getNonCashlessRequest the JSON sent
 * with the chosen garage. The intimating customer's mobile is the one saved at OTP login.
 */
class ClaimRequestBuilder(
    context: Context,
    private val registrationDetails: RegistrationDetails?,
    private val policyDetails: PolicyDetails?,
    private val policyInfo: PolicyInfo?,
    private val accidentDetails: AccidentDetails?,
    private val driverInfo: DriverInfo?,
    private val policeReport: PoliceReport?,
    private val isCashless: Boolean
) {
    /**
     * Read once, at construction. A missing key gives "" rather than null.
     */
    private val intimatorMobile: String? =
        context.getSharedPreferences("demopref", Context.MODE_PRIVATE).getString("mobile", "")

    /** The claim's fields in request order: name to value (null values are sent empty). */
    private fun fields(): LinkedHashMap<String, String?> {
        // Null parts are dropped when these are joined. "MH", "12", null, "1234" gives "MH121234",
        // and all null gives "".
        val regParts = listOf(
            policyDetails?.vehicleRegPart1(), policyDetails?.vehicleRegPart2(),
            policyDetails?.vehicleRegPart3(), policyDetails?.vehicleRegPart4()
        )
        // linkedMapOf keeps insertion order. The XML elements and the JSON keys follow it, so
        // moving an entry changes the request.
        return linkedMapOf(
            "POLICYNUMBER" to policyDetails?.policyNumber()?.trim(),
            "OwnershipType" to policyDetails?.ownershipType(),
            "VehicleRegistrationNumber" to regParts.filterNotNull().joinToString(""),
            "RegistrationNumber" to policyInfo?.getRegistrationNumber(),
            "CustomerName" to policyInfo?.getCustomerName(),
            "CustomerMobileNumber" to policyInfo?.getMobileNumber(),
            "ModelName" to policyInfo?.getModelName(),
            "EngineNumber" to policyInfo?.getEngineNumber(),
            "PolicyStartDate" to registrationDetails?.startDate,
            "PolicyEndDate" to registrationDetails?.endDate,
            "DateOfLoss" to accidentDetails?.lossDate,
            "TimeOfLoss" to accidentDetails?.timeOfLoss,
            "StateId" to accidentDetails?.state?.getId(),
            "StateName" to accidentDetails?.state?.toString(),
            "CityId" to accidentDetails?.city?.getId(),
            "CityName" to accidentDetails?.city?.toString(),
            "PlaceOfLoss" to accidentDetails?.lossLocation,
            "LossDescription" to accidentDetails?.description,
            "DamageDetails" to accidentDetails?.damageDetails,
            "DriverName" to driverInfo?.driverName(),
            "DriverGender" to driverInfo?.gender(),
            "DriverRelation" to driverInfo?.relation(),
            "ReportedToPolice" to policeReport?.reportedToPolice(),
            "PoliceStationName" to policeReport?.policeStationName(),
            "IntimatorMobileNumber" to intimatorMobile,
            "IsCashless" to isCashless.toString()
        )
    }

    /** The claim as XML: one element per field under FTClaimRequest. */
    fun getRequest(): String {
        val writer = StringWriter()
        val serializer = Xml.newSerializer()
        serializer.setOutput(writer)
        // startDocument is never called, so the XML carries no declaration.
        serializer.startTag(null, "FTClaimRequest")
        for ((name, value) in fields()) {
            // A null value gives an empty element, so every field's tag is always present.
            serializer.startTag(null, name).text(value ?: "").endTag(null, name)
        }
        serializer.endTag(null, "FTClaimRequest")
        // Flushes into the writer. Without it the returned string can be incomplete.
        serializer.endDocument()
        return writer.toString()
    }

    /** The claim as JSON, with the garage's code and e-mail, for a claim on a non-cashless garage. */
    fun getNonCashlessRequest(garageCode: String, dealerMailId: String): String {
        val json = JSONObject()
        // The JSON names the policy number "PolicyNumber", so the loop skips "POLICYNUMBER" to
        // avoid sending it twice.
        json.put("PolicyNumber", policyDetails?.policyNumber()?.trim() ?: "")
        for ((name, value) in fields()) {
            // null is turned into "" because JSONObject.put with a null value removes the key
            // instead of storing it.
            if (name != "POLICYNUMBER") json.put(name, value ?: "")
        }
        json.put("GarageCode", garageCode)
        json.put("DealerMailId", dealerMailId)
        return json.toString()
    }
}
