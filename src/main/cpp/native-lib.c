/*
 * native-lib: the app's own JNI library. It backs every native method of
 * com.minolia.ottobuddy.util.ApiList (SQL fragments, table and column names,
 * month labels, the TLS protocol name, the AES key/iv/transformation and the
 * service URLs) and of com.minolia.ottobuddy.util.ClaimApplication (SDK
 * credentials that no licence server accepts). Every value was written to fit
 * how the Java callers use it; none was taken from anywhere else.
 * Names follow the JNI mangling: '_' inside a Java method name becomes "_1".
 */
#include <jni.h>

#define S(name, value) \
    JNIEXPORT jstring JNICALL Java_com_minolia_ottobuddy_util_ApiList_##name(JNIEnv *e, jobject o) \
    { (void)o; return (*e)->NewStringUTF(e, value); }
#define C(name, value) \
    JNIEXPORT jstring JNICALL Java_com_minolia_ottobuddy_util_ClaimApplication_##name(JNIEnv *e, jobject o) \
    { (void)o; return (*e)->NewStringUTF(e, value); }

/* Table names in "ilsurvey_second" (SurveyDatabaseHelper). */
#define T_LOG        "AppLog"
#define T_USER       "LoginDetails"   /* getLoggedInUserId / deleteFromTable read this literal */
#define T_MANUF      "OcrManufacturer"
#define T_EVR        "Validations"    /* ValidationFetcher: deleteFromTable("Validations") */
#define T_POLICY     "Ucd_Detail"
#define T_ASSIGNED   "Investigate2"
#define T_SALVAGE    "Salvage1"
#define T_QUOTATION  "Salvage2"
#define T_STATES     "StateList"
#define T_CITIES     "StateCity"
#define T_DOCUMENT   "DocumentValidation"
#define T_INSTASPECT "Instaspect"
#define T_AUTODL     "AutoDownload"
#define T_GARAGE     "GarageDetails"
#define T_GARAGELOC  "GarageLocation"
#define T_FTREQUEST  "tab_FTFlag"     /* getFtFlag reads this literal */

JNIEXPORT void JNICALL Java_com_minolia_ottobuddy_util_ApiList_init(JNIEnv *e, jobject o) { (void)e; (void)o; }

/* Generic SQL */
S(tablequery, "CREATE TABLE IF NOT EXISTS ")
S(droptable, "DROP TABLE IF EXISTS ")
S(doesTableExist, "SELECT name FROM sqlite_master WHERE type='table' AND name='claims'")
S(isTableExists, "SELECT name FROM sqlite_master WHERE type='table' AND name NOT IN ('android_metadata','sqlite_sequence')")

/* Table names */
S(tableName1, T_LOG)
S(tableName2, T_USER)
S(tableName3, T_MANUF)
S(tableName4, T_EVR)
S(tableName5, T_POLICY)
S(tableName7, T_ASSIGNED)
S(tableName8, T_SALVAGE)
S(tableName9, T_QUOTATION)
S(tableName10, T_STATES)
S(tableName11, T_CITIES)
S(tableName12, T_DOCUMENT)
S(tableName13, T_INSTASPECT)
S(tableName14, T_AUTODL)
S(tableName15, T_GARAGE)
S(tableName16, T_GARAGELOC)
S(tableName17, T_FTREQUEST)
S(calimIntimationImage, "ClaimIntimationImage")
S(calimIntimationAudio, "ClaimIntimationAudio")

/* Column names */
S(AppDB_1columnNames_1cid, "CityId")
S(AppDB_1columnNames_1uid, "UserId")
S(AppDB_1columnNames_1pwd, "Pwd")
S(AppDB_1columnNames_1sid, "StateId")
S(AppDB_1columnNames_1ft, "ft_request")
S(AppDB_1columnNames_1evr, "EVRStatus")
S(AppDB_1columnNames_1min, "MinValue")
S(AppDB_1columnNames_1city, "City")
S(AppDB_1columnNames_1states, "States")

/* ilsurvey_second queries; callers append "?" (or a value) */
S(getInvestigate1, "SELECT * FROM " T_ASSIGNED " WHERE ClaimNo = ")
S(isFilledinvstScnd, "SELECT ClaimNo FROM " T_ASSIGNED " WHERE ClaimNo = ")
S(getSlvgFrstVal, "SELECT * FROM " T_SALVAGE " WHERE ClaimNo = ")
S(isFilledSlvgFirst, "SELECT ClaimNo FROM " T_SALVAGE " WHERE ClaimNo = ")
S(GetMileage, "SELECT Mileage_Kms_Meter_Reading FROM " T_SALVAGE " WHERE ClaimNo = ")
S(getSlvgScndVal, "SELECT * FROM " T_QUOTATION " WHERE ClaimNo = ")
S(getUCDDetail, "SELECT * FROM " T_POLICY " WHERE ClaimNo = ")
S(isFilledUCDDetail, "SELECT ClaimNo FROM " T_POLICY " WHERE ClaimNo = ")
S(insertDocumentValidation, "SELECT * FROM " T_DOCUMENT " WHERE ClaimNo = ")
S(getInspectionDateTime, "SELECT * FROM " T_INSTASPECT " WHERE claim_id = ")
S(selectValidationsByProductCode, "SELECT EVRStatus, MinValue, MaxValue, NOL, NOL_NAME, SubProductCode, SubProductName FROM " T_EVR " WHERE SubProductCode = ")
S(checkIfGarageExist, "SELECT * FROM " T_GARAGE " WHERE GarageId = ")
S(deleteLatLong, "DELETE FROM " T_GARAGELOC " WHERE GarageId = ")
S(getStateList, "SELECT DISTINCT States FROM " T_CITIES " ORDER BY States")
S(isFilledStateCity, "SELECT StateId FROM " T_CITIES " LIMIT 1")
S(getStateName, "SELECT States FROM " T_CITIES " WHERE StateId = ")
S(getcityName, "SELECT City FROM " T_CITIES " WHERE CityId = ")
S(getCityid, "SELECT CityId FROM " T_CITIES " WHERE City = ")

/* ilsurvey queries (ClaimDatabaseHelper / ClaimDataHelper) */
S(getCurrentStatus, "SELECT * FROM trackingTable WHERE ClaimNo = ")
S(getTrackerList, "SELECT * FROM trackingTable WHERE ClaimNo = ")
S(insertTrackerDetails, "SELECT * FROM trackingTable WHERE ClaimNo = ")
S(getFilePaths, "SELECT file_path FROM imageTable WHERE created_date < ")
S(DeleteImagePath, "DELETE FROM imageTable WHERE file_path = ")
S(DeleteWeekOldBreakin_1Cases, "SELECT BreakinID, CreatedDateTime FROM Breakin_Cases")
S(DB_1DeleteWeekOldBreakin_1Cases, "DELETE FROM Breakin_Cases WHERE BreakinID = ")
S(getCountvalue, "SELECT _id FROM claims WHERE claim_no = ")
S(getSurveyAttachments, "SELECT _id, claim_id, attach_path, survey_tag, attach_time, attach_upload_status, survey_type, "
  "attach_upload_status AS sync_status, LATITUDE, LONGITUDE, ORIENTATION, attach_time AS capture_time "
  "FROM survey_attachemtns WHERE claim_id = ")
S(getSurveyAttachmentsDistinSurvey, "SELECT survey_type, _id, claim_id, attach_path, survey_tag, attach_time, attach_upload_status "
  "FROM survey_attachemtns WHERE claim_id = ")

/* Month labels (BaseFragmentActivity date field) */
S(month_1jan, "Jan") S(month_1feb, "Feb") S(month_1mar, "Mar") S(month_1apr, "Apr")
S(month_1may, "May") S(month_1jun, "Jun") S(month_1jul, "Jul") S(month_1aug, "Aug")
S(month_1sep, "Sep") S(month_1oct, "Oct") S(month_1nov, "Nov") S(month_1dec, "Dec")

/* Crypto / transport */
S(Tls, "TLSv1.2")
S(cipherAES, "AES/CBC/PKCS5Padding")
S(key, "k7Qm2Vx9Lp4Rt8Zc")   /* 16 ASCII bytes: AES-128 key */
S(iv, "Hn3Wd6Yb1Fs5Jg0T")    /* 16 ASCII bytes: CBC iv */
S(sha1, "SHA-1")

/* Service URLs (XmlParser(url).fetch/openXml) */
S(getUnAssignedReasons, "https://app-gateway.insurer.example/MobileServices/GetUnAssignedReasons")
S(getStateAndCities, "https://app-gateway.insurer.example/MobileServices/GetStateAndCities")
S(IsValidPIN, "https://app-gateway.insurer.example/MobileServices/IsValidPIN")

/* ClaimApplication: placeholder SDK credentials, accepted by no licence server */
C(appPackageName, "com.minolia.ottobuddy")
C(appName, "OttoBuddy")
C(channelLicenseKey, "UNLICENSED")
C(clientId, "0")
C(channelId, "0")
C(password, "none")
