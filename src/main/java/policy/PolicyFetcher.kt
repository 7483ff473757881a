package policy

import app.claims3.PolicyInfo
import app.peltatro.XmlParser
import app.policy.RegistrationDetails

/**
 * Looks a policy up on the insurer's policy service (the EDW request of the claim screen) and
 * returns its details. Blocking: call it off the main thread.
 */
class PolicyFetcher {
    /** The policy's details, or null when the service does not know the number or cannot be reached. */
    fun fetchPolicy(policyNumber: String): PolicyInfo? {
        // Trimmed and HTML-encoded, so characters such as < or & in the number do not break the
        // XML request.
        val request = "<EDW><POLICYNUMBER>" + android.text.TextUtils.htmlEncode(policyNumber.trim()) +
                "</POLICYNUMBER></EDW>"
        return try {
            val reply = XmlParser(URL).fetch(null, request, 0)
            val info = RegistrationDetails(reply).info
            // A reply without a registration number counts as not found.
            if (info.getRegistrationNumber().isNullOrEmpty()) null else info
        } catch (e: Exception) {
            // Any failure, network or parsing, is printed and reported as null.
            e.printStackTrace()
            null
        }
    }

    companion object {
        private const val URL = "https://app-gateway.insurer.example/MobileServices/getPoliceDetailsEDW"
    }
}
