package insurer;

import static insurer.InsurerRecords.*;

import app.claims.ServerSetting;
import app.util.CryptoUtils;

import java.io.Closeable;
import java.io.IOException;
import java.io.StringReader;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import scriptserver.ScriptServer;
import sdkserver.SdkServerStandIn;

/**
 * Stands for the insurer's servers that the app calls: the MobileServices gateway (OTP login,
 * tokens, policy look-up, claim intimation, garages, assigned claims, status tracker, uploads,
 * logs, device details, validations, states and cities, reasons, PIN check), the claims-flow API
 * and the surveyor performance service; it hands requests for script.google.com to ScriptServer
 * and those for the protection SDK's server to SdkServerStandIn.
 * It runs on 127.0.0.1 with a random port and works on its own records (InsurerRecords) and on
 * what it is sent. Encrypted fields are read and written with the app's own key (CryptoUtils).
 * Tests start it, read what it stored, and close it.
 */
public final class InsurerServer implements Closeable {

    /** One document received by the upload service. */
    public static final class Upload {
        public final String claimNumber, documentType, fileName, userId;
        public final byte[] content;

        Upload(String claimNumber, String documentType, String fileName, String userId, byte[] content) {
            this.claimNumber = claimNumber;
            this.documentType = documentType;
            this.fileName = fileName;
            this.userId = userId;
            this.content = content;
        }
    }

    private static final Logger QUIET = Logger.getLogger(MockWebServer.class.getName());

    private final MockWebServer web = new MockWebServer();
    private final InsurerRecords records;
    private final Random random = new Random();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();       // token -> user or mobile
    private final Map<String, String> otps = new ConcurrentHashMap<>();         // mobile -> OTP sent by SMS
    private final Map<String, String> intimations = new ConcurrentHashMap<>();  // claim number -> policy number
    private final Map<String, List<String[]>> trackers = new ConcurrentHashMap<>(); // claim -> {id, name, on}
    private final Set<String> altClaims = ConcurrentHashMap.newKeySet();           // alt numbers surveyed
    private final Map<String, String> meetLinks = new ConcurrentHashMap<>();    // claim -> meet link
    private final Map<String, Map<String, String>> devices = new ConcurrentHashMap<>(); // device id -> fields
    private final List<String[]> garages = Collections.synchronizedList(new ArrayList<>());
    private final List<Upload> uploads = Collections.synchronizedList(new ArrayList<>());
    private final List<Map<String, String>> surveys = Collections.synchronizedList(new ArrayList<>());
    private final List<String> azureRecords = Collections.synchronizedList(new ArrayList<>());
    private final List<String> logs = Collections.synchronizedList(new ArrayList<>());
    private final ScriptServer script = new ScriptServer();
    private final SdkServerStandIn sdk = new SdkServerStandIn();
    private int claimSequence = 1100000;

    private InsurerServer() throws IOException {
        records = new InsurerRecords();
        garages.addAll(records.all("garage"));
    }

    /** Starts the server on 127.0.0.1 (random port) and points the app's server setting at it. */
    public static InsurerServer start() throws IOException {
        InsurerServer server = new InsurerServer();
        QUIET.setLevel(Level.WARNING);
        server.web.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                try {
                    return server.handle(request);
                } catch (Exception e) {
                    return new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
                }
            }
        });
        server.web.start(InetAddress.getByName("127.0.0.1"), 0);
        System.setProperty(ServerSetting.PROPERTY, server.url());
        return server;
    }

    /** The address the server listens on, e.g. http://127.0.0.1:43123. */
    public String url() {
        return "http://127.0.0.1:" + web.getPort();
    }

    /** The next request the server got (in order), with its headers and body; null after 5 s. */
    public RecordedRequest takeRequest() throws InterruptedException {
        return web.takeRequest(5, TimeUnit.SECONDS);
    }

    /** How many requests the server got so far. */
    public int requestCount() {
        return web.getRequestCount();
    }

    /** The OTP last sent by SMS to this mobile number, or null. */
    public String lastOtp(String mobile) {
        return otps.get(mobile);
    }

    /** A valid access token for a user, as the sign-in service issues it. */
    public String issueToken(String userId) {
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        tokens.put(token, userId);
        return token;
    }

    public List<Upload> uploads() {
        return new ArrayList<>(uploads);
    }

    /** Policy number of each claim this server numbered, by claim number. */
    public Map<String, String> intimations() {
        return new LinkedHashMap<>(intimations);
    }

    /** Statuses saved for a claim: {status id, status name, updated on}. */
    public List<String[]> trackerStatuses(String claimNumber) {
        return new ArrayList<>(trackers.getOrDefault(claimNumber, new ArrayList<>()));
    }

    /** Garages: {id, name, state, city, mobile, email, contact, address, ...}. */
    public List<String[]> garages() {
        return new ArrayList<>(garages);
    }

    /** Survey data received by the update service, tag name to text. */
    public List<Map<String, String>> surveys() {
        return new ArrayList<>(surveys);
    }

    public List<String> azureRecords() {
        return new ArrayList<>(azureRecords);
    }

    /** Raw bodies received by the two log services. */
    public List<String> logs() {
        return new ArrayList<>(logs);
    }

    /** Device details by device id (DEVICEID), with the user id decrypted. */
    public Map<String, Map<String, String>> devices() {
        return new LinkedHashMap<>(devices);
    }

    /** The stand-in for script.google.com, which this server's address also serves. */
    public ScriptServer script() {
        return script;
    }

    /** The stand-in for the protection SDK's server, which this server's address also serves. */
    public SdkServerStandIn sdk() {
        return sdk;
    }

    @Override
    public void close() throws IOException {
        System.clearProperty(ServerSetting.PROPERTY);
        web.shutdown();
    }

    private MockResponse handle(RecordedRequest request) throws Exception {
        String path = request.getRequestUrl().encodedPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        byte[] raw = request.getBody().clone().readByteArray();
        String body = new String(raw, StandardCharsets.UTF_8);
        if (path.contains("/agent.svc/GetMyPerformance/")) {
            List<String> segments = request.getRequestUrl().pathSegments();
            return performance(segments.get(segments.size() - 2), segments.get(segments.size() - 1));
        }
        if (path.startsWith("/macros/s/")) {
            return script.handle(request);
        }
        if (path.startsWith("/sdk/")) {
            return sdk.handle(request);
        }
        if (!isOpen(name) && !tokens.containsKey(String.valueOf(request.getHeader("TokenAuthorization")))) {
            return new MockResponse().setResponseCode(401).setBody("Unauthorized");
        }
        switch (name) {
            case "GenerateAccessToken": return signIn(text(parse(body), "UserId"));
            case "GenerateAccessTokenForSubmitWithOTP": return token(decrypt(text(parse(body), "UserId")));
            case "DeactivateAccessToken": return deactivate(text(parse(body), "UserId"));
            case "DeactivateAccessTokenForSubmitWithOTP": return deactivate(decrypt(text(parse(body), "UserId")));
            case "sendMobileOTP": return sendOtp(text(parse(body), "mobilenumber"));
            case "validateLoginOTP": return validateOtp(parse(body));
            case "getPoliceDetailsEDW": return policyDetails(text(parse(body), "POLICYNUMBER"));
            case "submitPoliceDetailsEDW": return intimate(parse(body));
            case "nonCashlessClaimIntimation": return intimateWithGarage(new JSONObject(body));
            case "getIntimationShertPdf": return intimationSheet(request.getRequestUrl().queryParameter("claimNo"));
            case "createNewNonCashlessGarage": return createGarage(new JSONObject(body));
            case "findNonCashlessGarage": return findGarage(new JSONObject(body));
            case "assignedClaim": return assignedClaims(decrypt(text(parse(body), "UserId")));
            case "iLValidationsService": return validations();
            case "getStatusTrackerMasterList": return statusList();
            case "getClaimTrackerOTP": return trackerOtp(parse(body));
            case "saveClaimTrackerDetails": return saveTracker(parse(body), false);
            case "validateClaimTrackerOTP": return saveTracker(parse(body), true);
            case "getLinkeGoogleMeetCall": return meetLink(text(parse(body), "ClaimNumber"));
            case "iLUpdateDataService": return surveyData(parse(body));
            case "uploadPdfS3Bucketnew": return upload(request, raw);
            case "sendDatatoAzure": return azure(body);
            case "sendLogToODBServer":
            case "sendLogToODBServerNonCashLess":
                logs.add(body);
                return xml("<LogResponse><StatusCode>1</StatusCode></LogResponse>");
            case "getDeviceDeatils": return device(parse(body));
            case "GetUnAssignedReasons": return reasons();
            case "GetStateAndCities": return statesAndCities();
            case "IsValidPIN": return pinCheck(parse(body));
            default: return new MockResponse().setResponseCode(404).setBody("No service " + path);
        }
    }

    /** Services called before sign-in or without the token header. */
    private static boolean isOpen(String name) {
        return name.startsWith("GenerateAccessToken") || name.startsWith("DeactivateAccessToken")
                || name.equals("sendMobileOTP") || name.equals("validateLoginOTP") || name.startsWith("sendLogToODBServer")
                || name.equals("getIntimationShertPdf") || name.equals("GetUnAssignedReasons")
                || name.equals("GetStateAndCities") || name.equals("IsValidPIN");
    }

    // --- sign-in and OTP ---

    private MockResponse token(String subject) {
        if (subject == null) {
            return new MockResponse().setResponseCode(400).setBody("<Error>No user</Error>");
        }
        return xml("<TokenResponse><token>" + issueToken(subject) + "</token></TokenResponse>");
    }

    /** A surveyor's token, with the user's parts-network flag (IS_PPN) from its record. */
    private MockResponse signIn(String encryptedUserId) {
        if (encryptedUserId == null) {
            return token(null);
        }
        String[] user = records.find("user", 1, decrypt(encryptedUserId));
        String ppn = user == null ? "false" : user[2];
        return xml("<TokenResponse><token>" + issueToken(encryptedUserId) + "</token><IS_PPN>" + ppn + "</IS_PPN></TokenResponse>");
    }

    private MockResponse deactivate(String subject) {
        tokens.values().removeIf(s -> s.equals(subject));
        return xml("<DeactivateResponse><Message>Access deactivated</Message></DeactivateResponse>");
    }

    private MockResponse sendOtp(String mobile) {
        if (mobile == null || records.find("policy", P_MOBILE, mobile) == null && findGarage(G_MOBILE, mobile) == null) {
            return status("SendOTPResponse", "0", "Mobile number is not registered with any policy or garage");
        }
        otps.put(mobile, String.format(Locale.ROOT, "%06d", 100000 + random.nextInt(900000)));
        return status("SendOTPResponse", "1", "OTP sent to " + mobile);
    }

    private MockResponse validateOtp(Document request) {
        String mobile = text(request, "mobilenumber");
        String otp = decrypt(text(request, "otp"));
        boolean valid = otp != null && otp.equals(otps.get(mobile));
        StringBuilder reply = new StringBuilder("<ValidateOTPResponse><StatusCode>")
                .append(encrypt(valid ? "1" : "0")).append("</StatusCode>");
        if (valid) {
            otps.remove(mobile);
            reply.append("<Token>").append(issueToken(mobile)).append("</Token>");
        }
        return xml(reply.append("</ValidateOTPResponse>").toString());
    }

    // --- policies and claim intimation ---

    private MockResponse policyDetails(String policyNumber) {
        String[] p = records.find("policy", P_NUMBER, policyNumber);
        if (p == null) {
            return status("PolicyDetailsResponse", "0", "Policy not found");
        }
        return xml("<PolicyDetailsResponse><StatusCode>1</StatusCode><UserDetails>"
                + tags("RegistrationNumber", p[P_REG], "ManufacturerName", p[P_MAKE], "ModelName", p[P_MODEL],
                "EngineNumber", p[P_ENGINE], "ChassisNumber", p[P_CHASSIS], "CustomerName", p[P_CUSTOMER],
                "MOBILE_NUMBER", p[P_MOBILE], "StartDate", p[P_START], "EndDate", p[P_END])
                + "</UserDetails></PolicyDetailsResponse>");
    }

    private String newClaim(String policyNumber) {
        String number;
        synchronized (this) {
            number = "MOT0" + (++claimSequence);
        }
        intimations.put(number, policyNumber);
        return number;
    }

    private MockResponse intimate(Document request) {
        String[] p = records.find("policy", P_NUMBER, firstText(request, "POLICYNUMBER", "PolicyNo"));
        if (p == null) {
            return xml("<FTClaimResponse><StatusCode>0</StatusCode><StatusType>Failure</StatusType>"
                    + "<StatusMessage>Policy not found</StatusMessage></FTClaimResponse>");
        }
        return xml("<ClaimIntimationResponse><FTClaimResponse><StatusCode>1</StatusCode><StatusType>Success</StatusType>"
                + "<StatusMessage>Claim intimated</StatusMessage></FTClaimResponse><FTClaimResponseOutput><ClaimNumber>"
                + newClaim(p[P_NUMBER]) + "</ClaimNumber></FTClaimResponseOutput></ClaimIntimationResponse>");
    }

    private MockResponse intimateWithGarage(JSONObject request) throws Exception {
        String[] p = records.find("policy", P_NUMBER, key(request, "PolicyNumber", "PolicyNo"));
        String garageId = key(request, "GarageCode", "GarageID");
        if (p == null) {
            return json(new JSONObject().put("_Status", "Policy not found"));
        }
        if (findGarage(G_ID, garageId) == null) {
            return json(new JSONObject().put("_Status", "Garage not found"));
        }
        return json(new JSONObject().put("_Status", "Approved").put("_claimNumber", newClaim(p[P_NUMBER])));
    }

    /** The intimation sheet of a claim numbered here, an HTML page of the claim and its policy, as a JSON string. */
    private MockResponse intimationSheet(String claimNumber) throws Exception {
        String policy = intimations.get(String.valueOf(claimNumber));
        if (policy == null) {
            return json(new JSONObject().put("Message", "Claim not found")).setResponseCode(404);
        }
        String[] p = records.find("policy", P_NUMBER, policy);
        String[] rows = {"Claim Number", claimNumber, "Policy Number", policy, "Insured", p[P_CUSTOMER], "Mobile", p[P_MOBILE],
                "Registration", p[P_REG], "Vehicle", p[P_MAKE] + " " + p[P_MODEL], "Policy Period", p[P_START] + " - " + p[P_END]};
        StringBuilder sheet = new StringBuilder("<html><body><h3>Claim Intimation Sheet</h3><table>");
        for (int i = 0; i < rows.length; i += 2) {
            sheet.append("<tr>").append(tags("th", rows[i], "td", rows[i + 1])).append("</tr>");
        }
        return json(JSONObject.quote(sheet.append("</table></body></html>").toString()));
    }

    // --- non-cashless garages ---

    private String[] findGarage(int field, String value) {
        synchronized (garages) {
            for (String[] g : garages) {
                if (value != null && g[field].equalsIgnoreCase(value.trim())) {
                    return g;
                }
            }
        }
        return null;
    }

    private MockResponse createGarage(JSONObject g) throws Exception {
        String mobile = g.optString("GarageMobileNo").trim();
        String name = g.optString("GarageName").trim();
        if (!mobile.matches("[6-9][0-9]{9}") || name.isEmpty()) {
            return json(new JSONObject().put("StatusCode", "0").put("StatusRemark", "Enter a garage name and a valid mobile number"));
        }
        if (findGarage(G_MOBILE, mobile) != null) {
            return json(new JSONObject().put("StatusCode", "0").put("StatusRemark", "A garage with this mobile number is already registered"));
        }
        String id = String.format(Locale.ROOT, "NG%04d", garages.size() + 1);
        garages.add(new String[]{"garage", id, name, g.optString("GarageState"), g.optString("GarageCity"), mobile,
                g.optString("GarageEmail"), g.optString("ContactName"), g.optString("GarageAddress"), "", "", ""});
        return json(new JSONObject().put("StatusCode", "1").put("StatusRemark", "Garage " + name + " registered with id " + id));
    }

    private MockResponse findGarage(JSONObject q) throws Exception {
        String[] g = findGarage(G_MOBILE, q.optString("GarageMobileNo"));
        if (g != null && (!g[G_STATE].equalsIgnoreCase(q.optString("GarageState").trim())
                || !g[G_CITY].equalsIgnoreCase(q.optString("GarageCity").trim()))) {
            g = null;
        }
        JSONObject found = new JSONObject().put("GarageID", g == null ? JSONObject.NULL : g[G_ID]);
        if (g != null) {
            found.put("GarageName", g[G_NAME]).put("GarageEmail", g[G_EMAIL]);
        }
        return json(new JSONObject().put("StatusCode", g == null ? "0" : "1").put("StatusRemark", found.toString()));
    }

    // --- surveyor: assigned claims, performance, masters ---

    private MockResponse assignedClaims(String userId) {
        if (userId == null) {
            return status("AssignedTaskSearchResponse", "0", "Invalid user");
        }
        StringBuilder out = new StringBuilder("<AssignedTaskSearchResponse><StatusCode>1</StatusCode><AssignedClaims><ArrayOfClaim>");
        for (String[] c : records.all("claim")) {
            if (!c[C_SURVEYOR].equalsIgnoreCase(userId)) {
                continue;
            }
            String[] p = records.find("policy", P_NUMBER, c[C_POLICY]);
            String[] g = findGarage(G_ID, c[C_GARAGE]);
            out.append("<Claim>").append(tags("PolicyId", p[P_ID], "ClaimNumber", c[C_NUMBER],
                    "IsDMSUploaded", uploadsFor(c[C_NUMBER]) > 0 ? "1" : "0", "ClaimStatus", lastStatus(c)));
            for (String[] s : trackerStatuses(c[C_NUMBER])) {
                out.append("<ClaimTrackerDetails>").append(tags("ClaimStatusID", s[0], "ClaimStatusName", s[1],
                        "StatusUpdatedOn", s[2])).append("</ClaimTrackerDetails>");
            }
            out.append(tags("DateOfLoss", c[C_LOSS_DATE], "IntimationDate", c[C_INTIMATED], "DriverName", c[C_DRIVER],
                    "ClaimOwner", c[C_SURVEYOR], "EngineNumber", p[P_ENGINE], "ChasisNumber", p[P_CHASSIS],
                    "VehicleRegNo", p[P_REG], "InsuredName", p[P_CUSTOMER], "InsuredContactNumber", p[P_MOBILE],
                    "PolicyNumber", p[P_NUMBER], "EstimatedAmount", c[C_ESTIMATE], "RegistrationType", "Y",
                    "SurveyType", c[C_SURVEY_TYPE], "PossibleTypeOfLoss", c[C_LOSS_TYPE], "NOL", p[P_NOL],
                    "SubProductCode", p[P_SUBPRODUCT]));
            // A claim with no investigation reasons comes without a Reasons element.
            StringBuilder reasons = new StringBuilder();
            for (String[] r : records.all("investigate")) {
                if (r[1].equals(c[C_NUMBER])) {
                    reasons.append("<Investigate>").append(tags("Id", r[2], "Name", r[3])).append("</Investigate>");
                }
            }
            out.append("<UcdInvestigateSalvage>").append(reasons.length() == 0 ? "" : "<Reasons>" + reasons + "</Reasons>").append(tags("MobileNo", p[P_MOBILE], "Garage_ID", g == null ? "" : g[G_ID],
                    "Gd_Name", g == null ? "" : g[G_NAME], "Gd_Contact_Number", g == null ? "" : g[G_MOBILE]))
                    .append("</UcdInvestigateSalvage>");
            if (g != null) {
                out.append("<GarageDetails>").append(tags("Gd_Id", g[G_ID].replaceAll("\\D", ""), "Gd_Name", g[G_NAME],
                        "Gd_Latitude", g[G_LAT], "Gd_Longitude", g[G_LON], "Gd_Varified", "Y", "Gd_ActiveFlag", "Y",
                        "Gd_Add1", g[G_ADDRESS], "Gd_StateName", g[G_STATE], "Gd_CityName", g[G_CITY],
                        "Gd_Pincode", g[G_PIN], "Gd_ContactPerson", g[G_CONTACT], "Gd_ContactNo", g[G_MOBILE]))
                        .append("</GarageDetails>");
            }
            out.append("</Claim>");
        }
        return xml(out.append("</ArrayOfClaim></AssignedClaims></AssignedTaskSearchResponse>").toString());
    }

    private String lastStatus(String[] claim) {
        List<String[]> saved = trackerStatuses(claim[C_NUMBER]);
        return saved.isEmpty() ? claim[C_STATUS] : saved.get(saved.size() - 1)[1];
    }

    private int uploadsFor(String claimNumber) {
        int n = 0;
        for (Upload u : uploads()) {
            if (claimNumber.equalsIgnoreCase(u.claimNumber)) {
                n++;
            }
        }
        return n;
    }

    /** Share of the surveyor's claims of this vehicle type that have a status saved / photos received. */
    private MockResponse performance(String userId, String vehicleType) {
        int total = 0, tracked = 0, photographed = 0;
        for (String[] c : records.all("claim")) {
            String[] p = records.find("policy", P_NUMBER, c[C_POLICY]);
            if (c[C_SURVEYOR].equalsIgnoreCase(userId) && p[P_VEHICLE].equalsIgnoreCase(vehicleType)) {
                total++;
                tracked += trackers.containsKey(c[C_NUMBER]) ? 1 : 0;
                photographed += uploadsFor(c[C_NUMBER]) > 0 ? 1 : 0;
            }
        }
        if (total == 0) {
            return status("PerformanceResponse", "0", "No claims of " + vehicleType + " for " + userId);
        }
        String acs = (100 * tracked / total) + "%", sih = (100 * photographed / total) + "%";
        StringBuilder out = new StringBuilder("<PerformanceResponse><StatusCode>1</StatusCode><PerformanceData><Performance>");
        for (String prefix : new String[]{"acs_", "sih_"}) {
            String value = prefix.equals("acs_") ? acs : sih;
            out.append(tags(prefix + "ytd_achieved_parcentage", value, prefix + "mtd_achieved_parcentage", value,
                    prefix + "prev_mtd_achieved_parc", value, prefix + "prev_mtd_benchmark_parc", "80%"));
        }
        for (String kind : new String[]{"cl", "ncl"}) {
            out.append(tags("tat_ytd_achiv_parcentage_" + kind, acs, "tat_mtd_achiv_parcentage_" + kind, acs,
                    "tat_prev_mtd_achiv_parc_" + kind, acs, "tat_prev_mtd_benmk_parc_" + kind, "80%"));
        }
        return xml(out.append("</Performance></PerformanceData></PerformanceResponse>").toString());
    }

    private MockResponse validations() {
        StringBuilder out = new StringBuilder("<ClaimValidationResponse><ResponseStatus>true</ResponseStatus>");
        for (String[] v : records.all("validation")) {
            out.append("<ClaimValidationListResponse>").append(tags("EVRStatus", v[1], "MinValue", v[2], "MaxValue", v[3],
                    "NOL", v[4], "NOL_NAME", v[5], "SubProductCode", v[6], "SubProductName", v[7]))
                    .append("</ClaimValidationListResponse>");
        }
        return xml(out.append("</ClaimValidationResponse>").toString());
    }

    private MockResponse statusList() {
        StringBuilder out = new StringBuilder("<ArrayOfStatusTrackerMaster>");
        for (String[] s : records.all("status")) {
            out.append("<StatusTrackerMaster>").append(tags("StatusID", s[1], "StatusName", s[2])).append("</StatusTrackerMaster>");
        }
        return xml(out.append("</ArrayOfStatusTrackerMaster>").toString());
    }

    // --- claim status tracker ---

    /** The assigned claim of the request (its user and claim number), or null. */
    private String[] trackedClaim(Document request, String userTag, String claimTag) {
        String[] c = records.find("claim", C_NUMBER, firstText(request, claimTag));
        String user = decrypt(text(request, userTag));
        return c != null && c[C_SURVEYOR].equalsIgnoreCase(user) ? c : null;
    }

    private MockResponse trackerOtp(Document request) {
        String[] c = trackedClaim(request, "userid", "ClaimNumber");
        String mobile = text(request, "MobileNumber");
        String[] p = c == null ? null : records.find("policy", P_NUMBER, c[C_POLICY]);
        if (p == null || !p[P_MOBILE].equals(mobile)) {
            return status("ClaimTrackResponse", "0", "Claim and mobile number do not match");
        }
        otps.put(mobile, String.format(Locale.ROOT, "%06d", 100000 + random.nextInt(900000)));
        return status("ClaimTrackResponse", "1", "OTP sent to the insured");
    }

    private MockResponse saveTracker(Document request, boolean withOtp) {
        String[] c = trackedClaim(request, withOtp ? "userid" : "UserID", withOtp ? "claimnumber" : "ClaimNumber");
        if (withOtp) {
            String mobile = text(request, "mobilenumber");
            if (c == null || !String.valueOf(text(request, "otp")).equals(otps.get(mobile))) {
                return status("ValidateOTPResponse", "0", "Invalid OTP");
            }
            otps.remove(mobile);
        } else if (c == null) {
            return xml("<SaveClaimTrackerDetailsResponse><ResponseStatus>false</ResponseStatus></SaveClaimTrackerDetailsResponse>");
        }
        String on = text(request, "StatusUpdatedOn");
        if (on == null || on.isEmpty()) {
            on = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.ROOT).format(new Date());
        }
        trackers.computeIfAbsent(c[C_NUMBER], k -> Collections.synchronizedList(new ArrayList<>()))
                .add(new String[]{text(request, "ClaimStatusID"), text(request, "ClaimStatusName"), on});
        return withOtp ? status("ValidateOTPResponse", "1", "Status updated")
                : xml("<SaveClaimTrackerDetailsResponse><ResponseStatus>true</ResponseStatus></SaveClaimTrackerDetailsResponse>");
    }

    private MockResponse meetLink(String claimNumber) {
        if (records.find("claim", C_NUMBER, claimNumber) == null && !intimations.containsKey(String.valueOf(claimNumber))) {
            return xml("<GetMeetLinkResponse><MeetLink></MeetLink><Message>Claim not found</Message></GetMeetLinkResponse>");
        }
        String link = meetLinks.computeIfAbsent(claimNumber, k -> "https://meet.google.com/"
                + Long.toString(Math.abs(random.nextLong()), 26).substring(0, 10));
        return xml("<GetMeetLinkResponse><MeetLink>" + link + "</MeetLink><Message>Meet link created</Message></GetMeetLinkResponse>");
    }

    // --- uploads of a surveyed claim ---

    private MockResponse surveyData(Document request) {
        String policyId = text(request, "PolicyId");
        // an alt claim has no policy in the records: it comes as type U under its alt number
        String altNo = "U".equals(text(request, "ClaimType")) ? text(request, "ClaimRefNo") : null;
        if (altNo != null && !altNo.isEmpty() && !"null".equals(altNo)) {
            altClaims.add(altNo);
        } else if (request == null || records.find("policy", P_ID, policyId) == null) {
            return xml("<UCDInvestigateSalvageResponse><Error>Unknown policy</Error><ResponseStatus>false</ResponseStatus></UCDInvestigateSalvageResponse>");
        }
        Map<String, String> fields = new LinkedHashMap<>();
        NodeList all = request.getDocumentElement().getElementsByTagName("*");
        for (int i = 0; i < all.getLength(); i++) {
            fields.putIfAbsent(all.item(i).getNodeName(), all.item(i).getTextContent());
        }
        fields.put("UserId", decrypt(fields.get("UserId")));
        surveys.add(fields);
        return xml("<UCDInvestigateSalvageResponse><Error>0</Error><ResponseStatus>true</ResponseStatus></UCDInvestigateSalvageResponse>");
    }

    private MockResponse upload(RecordedRequest request, byte[] body) throws Exception {
        String type = String.valueOf(request.getHeader("Content-Type"));
        Map<String, String> fields = new LinkedHashMap<>();
        String fileName = null;
        byte[] content = null;
        String raw = new String(body, StandardCharsets.ISO_8859_1);
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        for (String part : raw.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            String value = part.substring(split + 4, part.length() - 2);
            String field = between(head, "name=\"", "\"");
            if (head.contains("filename=\"")) {
                fileName = between(head, "filename=\"", "\"");
                content = value.getBytes(StandardCharsets.ISO_8859_1);
            } else if (field != null) {
                fields.put(field, value);
            }
        }
        String claim = fields.get("ClaimNumber");
        if (content == null || content.length == 0) {
            return json(new JSONObject().put("error_msg", "No document received"));
        }
        if (records.find("claim", C_NUMBER, claim) == null && !intimations.containsKey(String.valueOf(claim))
                && !altClaims.contains(String.valueOf(claim))) {
            return json(new JSONObject().put("error_msg", "Claim " + claim + " not found"));
        }
        uploads.add(new Upload(claim, fields.get("DocumentType"), fileName, fields.get("UserId"), content));
        return json(new JSONObject().put("error_msg", "SUCCESS").put("file_name", fileName)
                .put("document_id", String.format(Locale.ROOT, "DOC%06d", uploads.size())));
    }

    private MockResponse azure(String body) {
        try {
            JSONObject record = new JSONObject(body);
            if (!record.has("9") || !record.has("10")) {
                return new MockResponse().setResponseCode(400).setBody("Keys 9 and 10 are required");
            }
        } catch (Exception e) {
            return new MockResponse().setResponseCode(400).setBody("Invalid JSON");
        }
        azureRecords.add(body);
        return new MockResponse().setBody("JSON content saved");
    }

    private MockResponse device(Document request) {
        if (request == null || text(request, "DEVICEID") == null) {
            return status("DeviceDetailsResponse", "0", "Device id missing");
        }
        Map<String, String> fields = new LinkedHashMap<>();
        NodeList all = request.getDocumentElement().getChildNodes();
        for (int i = 0; i < all.getLength(); i++) {
            if (all.item(i) instanceof Element) {
                fields.put(all.item(i).getNodeName(), all.item(i).getTextContent());
            }
        }
        fields.put("UserID", decrypt(fields.get("UserID")));
        devices.put(fields.get("DEVICEID"), fields);
        return xml("<DeviceDetailsResponse><StatusCode>1</StatusCode><StatusMessage>Device details saved</StatusMessage>"
                + "<StatusType>Success</StatusType></DeviceDetailsResponse>");
    }

    // --- reasons, states and cities, PIN codes (the ApiList URLs) ---

    private MockResponse reasons() {
        StringBuilder out = new StringBuilder("<ArrayOfReason>");
        for (String[] r : records.all("reason")) {
            out.append("<Reason>").append(tags("Id", r[1], "Name", r[2])).append("</Reason>");
        }
        return xml(out.append("</ArrayOfReason>").toString());
    }

    private MockResponse statesAndCities() {
        StringBuilder out = new StringBuilder("<ArrayOfStateCity>");
        for (String[] s : records.all("state")) {
            out.append("<StateCity>").append(tags("Id", s[1], "Name", s[2]));
            for (String[] c : records.all("city")) {
                if (c[1].equals(s[1])) {
                    out.append("<City>").append(tags("Id", c[2], "Name", c[3])).append("</City>");
                }
            }
            out.append("</StateCity>");
        }
        return xml(out.append("</ArrayOfStateCity>").toString());
    }

    private MockResponse pinCheck(Document request) {
        String[] state = records.find("state", 1, text(request, "StateId"));
        String pin = String.valueOf(text(request, "PIN")).trim();
        boolean valid = false;
        if (state != null && pin.matches("[1-9][0-9]{5}")) {
            for (String prefix : state[3].split(",")) {
                valid |= pin.startsWith(prefix);
            }
        }
        return xml("<PINResponse><IsValid>" + valid + "</IsValid></PINResponse>");
    }

    // --- XML, JSON and encryption helpers ---

    private static Document parse(String xml) {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            return null;
        }
    }

    /** Text of the first element named so (prefix and case ignored), or null. */
    private static String text(Document doc, String name) {
        if (doc == null) {
            return null;
        }
        NodeList all = doc.getElementsByTagName("*");
        for (int i = 0; i < all.getLength(); i++) {
            String tag = all.item(i).getNodeName();
            if (tag.substring(tag.indexOf(':') + 1).equalsIgnoreCase(name)) {
                return all.item(i).getTextContent().trim();
            }
        }
        return null;
    }

    private static String firstText(Document doc, String... names) {
        for (String name : names) {
            String value = text(doc, name);
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    private static String key(JSONObject object, String... names) {
        for (String name : names) {
            for (java.util.Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String k = keys.next();
                if (k.equalsIgnoreCase(name)) {
                    return object.optString(k);
                }
            }
        }
        return null;
    }

    private static String between(String text, String start, String end) {
        int from = text.indexOf(start);
        return from < 0 ? null : text.substring(from + start.length(), text.indexOf(end, from + start.length()));
    }

    /** name1, value1, name2, value2, ... as XML elements, values escaped. */
    private static String tags(String... pairs) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) {
            String value = pairs[i + 1] == null ? "" : pairs[i + 1];
            out.append('<').append(pairs[i]).append('>')
                    .append(value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
                    .append("</").append(pairs[i]).append('>');
        }
        return out.toString();
    }

    private static MockResponse status(String root, String code, String message) {
        return xml("<" + root + ">" + tags("StatusCode", code, "StatusMessage", message) + "</" + root + ">");
    }

    private static MockResponse xml(String body) {
        return new MockResponse().setHeader("Content-Type", "application/xml; charset=utf-8").setBody(body);
    }

    private static MockResponse json(Object body) {
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(body.toString());
    }

    private static String decrypt(String text) {
        return text == null ? null : CryptoUtils.decryptString(text, RuntimeEnvironment.getApplication());
    }

    private static String encrypt(String text) {
        return CryptoUtils.encryptString(text, RuntimeEnvironment.getApplication());
    }
}
