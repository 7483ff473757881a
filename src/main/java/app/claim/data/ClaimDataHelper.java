/*
 * Stores insurance claims and their photo attachments in a local SQLite database, turning Claim
 * and CapturedImageRecord objects into rows and back again. Writes build ContentValues through one
 * of three mappers (basic, full, survey), which encrypt most text columns with AesUtils under a
 * key taken from DeviceUtils.getDeviceId. Reads decrypt the same columns with that key, so rows
 * must be read back with the key they were written with. Mapping a full claim in cursorToClaim
 * also calls loadValidations, which sets validation fields on the ClaimApplication object, so
 * finding a claim changes app-wide state. Most public methods take a database handle from the
 * shared dbHelper, run one statement and close it, and several SQL prefixes come from
 * ClaimApplication's API list rather than from this class.
 */
package app.claim.data;

import model.CapturedImageRecord;
import app.claim.model.Claim;
import app.claim.model.ClaimStatus;
import app.claim.model.ClaimType;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import app.util.AesUtils;
import app.util.CryptoUtils;
import app.util.DeviceUtils;

import com.minolia.ottobuddy.R;
import com.minolia.ottobuddy.util.ClaimApplication;

import logging.ErrorLogger2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds no claim data of its own; every call goes back to the database, and each instance differs
 * only in the Context it was built with, which decides the key and the database helper.
 */
public class ClaimDataHelper {

    /**
     * Used to read the "demopref" shared preferences, to look up string resources, and to reach
     * the ClaimApplication object that loadValidations writes to.
     */
    private Context context;
    /**
     * Set once in the constructor; every encrypt and decrypt call here uses it, including the ones
     * that build encrypted WHERE arguments for alt claim number lookups.
     */
    private String cipherKey; //key for AES encryption / decryption
    /**
     * Source of every readable or writable SQLiteDatabase handle used by the methods below.
     */
    private ClaimDatabaseHelper dbHelper;

    /**
     * All three fields are fixed here, and the encrypted columns only round-trip if the device id
     * gives the same key at write time and at read time.
     */
    public ClaimDataHelper(Context c) {
        context = c;
        dbHelper = DatabaseProvider.getInstance(c);
        cipherKey = DeviceUtils.getDeviceId(c);
    }

    /************************* Private Methods ****************************************************/

    /**
     * Generate fields for basic claim information whose ID and type is known.
     */
    private ContentValues toBasicContentValues(Claim claim) {
        ContentValues values = new ContentValues();
        // _id is set only for a claim that already has a non-zero id. With 0 the key is left out,
        // so an insert lets SQLite assign the row id and an update leaves the stored id alone.
        if (claim.getId() != 0)
            values.put("_id", claim.getId());
        // If any encryption throws, the remaining puts are skipped and the partly filled values
        // are still returned. The missing columns then keep their old values on update, or take
        // their defaults on insert.
        try {
            values.put("alt_claim_no", AesUtils.encryptText(cipherKey, claim.getAltClaimNo()));
            // Stored as the code, as toFullContentValues does, for cursorToClaim's fromCode.
            values.put("claim_type", claim.getClaimType().getCode());
            values.put("entry_date", AesUtils.encryptText(cipherKey, claim.getEntryDate()));
            values.put("manufacturer_name", AesUtils.encryptText(cipherKey, claim.getManufacturerName()));
            values.put("vechicle_reg_no", AesUtils.encryptText(cipherKey, claim.getVehicleRegNo()));
            // Stored as a plain 1 or 0, not encrypted, because queries such as
            // getUnsurveyedClaims, deleteUnsurveyedClaims and getSurveyedClaims filter on it
            // directly.
            values.put("survey_done", claim.isSurveyDone() ? 1 : 0);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger2.getInstance().logException(e);
        }
        return values;
    }

    /**
     * Generate fields for full claim information.
     */
    private ContentValues toFullContentValues(Claim claim) {
        ContentValues values = new ContentValues();
        if (claim.getId() != 0)
            values.put("_id", claim.getId());
        // ft_pk_id, claim_no and claim_type stay in plain text outside the try block, so they are
        // set even when an encryption below fails, and lookups can compare them directly against
        // query arguments.
        values.put("ft_pk_id", claim.getFtPkId());
        values.put("claim_no", claim.getClaimNo());
        values.put("claim_type", claim.getClaimType().getCode());
        try {
            values.put("claim_status", AesUtils.encryptText(cipherKey, claim.getClaimStatus()));
            values.put("date_of_loss", AesUtils.encryptText(cipherKey, claim.getDateOfLoss()));
            values.put("intimation_date", AesUtils.encryptText(cipherKey, claim.getIntimationDate()));
            values.put("driver_no", AesUtils.encryptText(cipherKey, claim.getDriverNo()));
            values.put("claim_owner", AesUtils.encryptText(cipherKey, claim.getClaimOwner()));
            values.put("engine_no", AesUtils.encryptText(cipherKey, claim.getEngineNo()));
            values.put("chasis_no", AesUtils.encryptText(cipherKey, claim.getChasisNo()));
            values.put("alt_claim_no", AesUtils.encryptText(cipherKey, claim.getAltClaimNo()));
            values.put("manufacturer_name", AesUtils.encryptText(cipherKey, claim.getManufacturerName()));
            values.put("vechicle_reg_no", AesUtils.encryptText(cipherKey, claim.getVehicleRegNo()));
            values.put("insured_name", AesUtils.encryptText(cipherKey, claim.getInsuredName()));
            values.put("insured_contact_number", AesUtils.encryptText(cipherKey, claim.getInsuredContactNumber()));
            values.put("policy_id", AesUtils.encryptText(cipherKey, claim.getPolicyId()));
            values.put("policy_number", AesUtils.encryptText(cipherKey, claim.getPolicyNumber()));
            values.put("alt_policy_number", AesUtils.encryptText(cipherKey, claim.getAltPolicyNumber()));
            // String.valueOf on a null estimate gives the text "null", which cursorToClaim turns
            // back into a null amount. A number such as 1500.5 is stored as the encrypted text
            // "1500.5".
            values.put("est_amount", AesUtils.encryptText(cipherKey, String.valueOf(claim.getEstAmount())));
            values.put("est_repair_days", AesUtils.encryptText(cipherKey, claim.getEstRepairDays()));
            values.put("reg_type", AesUtils.encryptText(cipherKey, claim.getRegType()));
            values.put("survey_done", claim.isSurveyDone() ? 1 : 0);
            values.put("veh_sur_reg_no", AesUtils.encryptText(cipherKey, claim.getVehSurRegNo()));
            values.put("veh_gar_report_date", AesUtils.encryptText(cipherKey, claim.getVehGarReportDate()));
            // survey_type is kept unencrypted, as it is in the survey mapper and in the attachment
            // table.
            values.put("survey_type", claim.getSurveyType());

            // The two loss fields are added only when non-empty. An update with an empty value
            // therefore leaves the stored text in place instead of clearing it.
            if (!TextUtils.isEmpty(claim.getPossibleTypeOfLoss()))
                values.put("PossibleTypeOfLoss", claim.getPossibleTypeOfLoss());

            if (!TextUtils.isEmpty(claim.getTypeOfDamage()))
                values.put("type_of_damage", claim.getTypeOfDamage());

            values.put("entry_date", AesUtils.encryptText(cipherKey, claim.getEntryDate()));
            values.put("upload_status", AesUtils.encryptText(cipherKey, claim.getUploadStatus()));
            values.put("SynPennding", AesUtils.encryptText(cipherKey, claim.getSynPending()));
            values.put("untag_reason", AesUtils.encryptText(cipherKey, claim.getUntagReason()));
            values.put("EstLiabAmt", AesUtils.encryptText(cipherKey, claim.getEstLiabAmt()));
            values.put("ConfEstLiabAmt", AesUtils.encryptText(cipherKey, claim.getConfEstLiabAmt()));
            values.put("NOL", AesUtils.encryptText(cipherKey, claim.getNol()));
            values.put("SubProductCode", AesUtils.encryptText(cipherKey, claim.getSubProductCode()));
            // The remark and fraud status default to an empty string, and the columns from Bo
            // through Salvage default to "0". These columns therefore get a value even when the
            // claim leaves them null, and they are stored unencrypted.
            values.put("InvestigationNoRemark", claim.getInvestigationNoRemark() == null ? "" : claim.getInvestigationNoRemark());
            values.put("FraudStatus", claim.getFraudStatus() != null ? claim.getFraudStatus() : "");
            values.put("Bo", claim.getBo() == null ? "0" : claim.getBo());
            values.put("Es", claim.getEs() == null ? "0" : claim.getEs());
            values.put("IsMobile", claim.getIsMobile() == null ? "0" : claim.getIsMobile());
            values.put("Laes", claim.getLaes() == null ? "0" : claim.getLaes());
            values.put("Pra", claim.getPra() == null ? "0" : claim.getPra());
            values.put("Repair", claim.getRepair() == null ? "0" : claim.getRepair());
            values.put("Salvage", claim.getSalvage() != null ? claim.getSalvage() : "0");

            // FirstPhotoDateTime is written only when present, so an update without it keeps the
            // time stored earlier.
            if (claim.getFirstPhotoDateTime() != null && !claim.getFirstPhotoDateTime().isEmpty())
                values.put("FirstPhotoDateTime", claim.getFirstPhotoDateTime());

            values.put("VehicleNotReported", claim.getVehicleNotReported());
            values.put("RepairApprovalGiven", claim.getRepairApprovalGiven());
            values.put("RANGReason", claim.getRangReason());
            values.put("RepairApprovalDate", claim.getRepairApprovalDate());
            values.put("IDVAmount", claim.getIdvAmount());
            values.put("IsDMSUploaded", claim.getIsDmsUploaded());

            // Building the values has a side effect: when the "isTrakingEnabled" preference is
            // true, the claim's status history is written to the tracking table here, before the
            // caller's insert or update runs. A failure there is caught below like an encryption
            // failure.
            boolean isTrakingEnabled = context.getSharedPreferences("demopref", Context.MODE_PRIVATE).getBoolean("isTrakingEnabled", false);
            if(isTrakingEnabled)
                saveTrackingHistory(claim);

        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger2.getInstance().logException(e);
        }
        return values;
    }

    /**
     * Convert a Claim object's survey data into form suitable for database storage.
     * <li> ALSO NOTE - Most fields are encrypted with {@link AesUtils}
     */
    private ContentValues toSurveyContentValues(Claim claim) {
        // Like the other mappers, leaves out _id when it is 0, so the survey update sets _id only
        // for a claim that carries a real id.
        ContentValues values = new ContentValues();
        if (claim.getId() != 0)
            values.put("_id", claim.getId());
        // The survey values leave out claim_type, ft_pk_id, the policy, engine, chassis and
        // vehicle columns, and the status columns. updateSurveyData therefore changes survey data
        // without touching the claim's identity or policy details.
        values.put("claim_no", claim.getClaimNo());
        try {
            values.put("date_of_loss", AesUtils.encryptText(cipherKey, claim.getDateOfLoss()));
            values.put("intimation_date", AesUtils.encryptText(cipherKey, claim.getIntimationDate()));
            values.put("driver_no", AesUtils.encryptText(cipherKey, claim.getDriverNo()));
            values.put("claim_owner", AesUtils.encryptText(cipherKey, claim.getClaimOwner()));
            values.put("insured_name", AesUtils.encryptText(cipherKey, claim.getInsuredName()));
            values.put("insured_contact_number", AesUtils.encryptText(cipherKey, claim.getInsuredContactNumber()));

            // A null estimate is stored as an encrypted empty string. cursorToClaim reads both ""
            // and "null" back as a null amount.
            if (claim.getEstAmount() != null)
                values.put("est_amount", AesUtils.encryptText(cipherKey, claim.getEstAmount().toString()));
            else
                values.put("est_amount", AesUtils.encryptText(cipherKey, ""));

            values.put("est_repair_days", AesUtils.encryptText(cipherKey, claim.getEstRepairDays()));
            values.put("reg_type", AesUtils.encryptText(cipherKey, claim.getRegType()));
            values.put("survey_done", claim.isSurveyDone() ? 1 : 0);
            values.put("veh_sur_reg_no", AesUtils.encryptText(cipherKey, claim.getVehSurRegNo()));
            values.put("veh_gar_report_date", AesUtils.encryptText(cipherKey, claim.getVehGarReportDate()));
            values.put("survey_type", claim.getSurveyType());
            if (!TextUtils.isEmpty(claim.getPossibleTypeOfLoss()))
                values.put("PossibleTypeOfLoss", claim.getPossibleTypeOfLoss());
            if (!TextUtils.isEmpty(claim.getTypeOfDamage()))
                values.put("type_of_damage", claim.getTypeOfDamage());
            values.put("entry_date", AesUtils.encryptText(cipherKey, claim.getEntryDate()));
            // edit_status and DateOfSurvey are written only by this mapper, and in plain text.
            values.put("edit_status", claim.getEditStatus());
            values.put("DateOfSurvey", claim.getDateOfSurvey());
            values.put("EstLiabAmt", AesUtils.encryptText(cipherKey, claim.getEstLiabAmt()));
            values.put("ConfEstLiabAmt", AesUtils.encryptText(cipherKey, claim.getConfEstLiabAmt()));
            values.put("InvestigationNoRemark", claim.getInvestigationNoRemark() != null ? claim.getInvestigationNoRemark() : "");
            // Unlike the full mapper, FirstPhotoDateTime is always put here, so a null value
            // stores NULL on update.
            values.put("FirstPhotoDateTime", claim.getFirstPhotoDateTime());
            values.put("VehicleNotReported", claim.getVehicleNotReported());
            values.put("RepairApprovalGiven", claim.getRepairApprovalGiven());
            values.put("RANGReason", claim.getRangReason());
            values.put("RepairApprovalDate", claim.getRepairApprovalDate());
            values.put("IsDMSUploaded", claim.getIsDmsUploaded());

        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger2.getInstance().logException(e);
        }
        return values;
    }

    /**
     * Read Claim data in a Cursor into a Claim object.
     */
    private Claim cursorToClaim(Cursor cursor) {
        // Columns are looked up by name, so a query may select them in any order but must include
        // every column read below. Both find methods select this full set.
        Claim claim = new Claim();

        // _id and claim_no are read before the try block, so they are set even if a later decrypt
        // fails.
        claim.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        claim.setClaimNo(cursor.getString(cursor.getColumnIndex("claim_no")));
        // Any exception in this block returns the claim as filled so far, skipping the
        // investigation remark, upload flag, fraud status and the Bo through Salvage fields read
        // in the second block.
        try {
            claim.setIsDmsUploaded(cursor.getInt(cursor.getColumnIndex("IsDMSUploaded")));
            claim.setFtPkId(cursor.getInt(cursor.getColumnIndex("ft_pk_id")));
            claim.setClaimStatus(AesUtils.decryptText(cipherKey, cursor.getString(cursor.getColumnIndex("claim_status"))));
            claim.setInsuredName(AesUtils.decryptText(cipherKey, cursor.getString(cursor.getColumnIndex("insured_name"))));
            claim.setEngineNo(AesUtils.decryptText(cipherKey, cursor.getString(cursor.getColumnIndex("engine_no"))));
            claim.setChasisNo(AesUtils.decryptText(cipherKey, cursor.getString(cursor.getColumnIndex("chasis_no"))));
            claim.setIntimationDate(AesUtils.decryptText(cipherKey, cursor.getString(cursor.getColumnIndex("intimation_date"))));
            claim.setDateOfLoss(AesUtils.decryptText(cipherKey, cursor.getString(cursor.getColumnIndex("date_of_loss"))));
            claim.setPolicyNumber(AesUtils.decryptText(cipherKey, cursor.getString(cursor.getColumnIndex("policy_number"))));
            claim.setAltPolicyNumber(AesUtils.decryptText(cipherKey, cursor.getString(cursor.getColumnIndex("alt_policy_number"))));
            claim.setDriverNo(AesUtils.decryptText(cipherKey, cursor.getString(cursor.getColumnIndex("driver_no"))));
            claim.setVehicleRegNo(AesUtils.decryptText(cipherKey, cursor.getString(cursor.getColumnIndex("vechicle_reg_no"))));
            // Example: a decrypted "1500.5" becomes 1500.5, while null, "" or the text "null"
            // leave the amount null. Any other non-numeric text makes parseDouble throw, which
            // ends this block early.
            String estimateAmount = AesUtils.decryptText(cipherKey, cursor.getString(cursor.getColumnIndex("est_amount")));
            if (estimateAmount == null || estimateAmount.equals("") || estimateAmount.equals("null"))
                claim.setEstAmount(null);
            else
                claim.setEstAmount(Double.parseDouble(estimateAmount));
            claim.setEstRepairDays(AesUtils.decryptText(cipherKey, cursor.getString(cursor.getColumnIndex("est_repair_days"))));
            claim.setManufacturerName(AesUtils.decryptText(cipherKey, cursor.getString(cursor.getColumnIndex("manufacturer_name"))));
            claim.setRegType(AesUtils.decryptText(cipherKey, cursor.getString(cursor.getColumnIndex("reg_type"))));
            claim.setVehSurRegNo(AesUtils.decryptText(cipherKey, cursor.getString(cursor.getColumnIndex("veh_sur_reg_no"))));
            claim.setVehGarReportDate(AesUtils.decryptText(cipherKey, cursor.getString(cursor.getColumnIndex("veh_gar_report_date"))));
            claim.setInsuredContactNumber(AesUtils.decryptText(cipherKey, cursor.getString(cursor.getColumnIndex("insured_contact_number"))));
            claim.setSurveyType(cursor.getString(cursor.getColumnIndex("survey_type")));
            // A failure reading the two loss columns is only printed, so the rest of the claim is
            // still read.
            try {
                if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("PossibleTypeOfLoss"))))
                    claim.setPossibleTypeOfLoss(cursor.getString(cursor.getColumnIndex("PossibleTypeOfLoss")));
                if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("type_of_damage"))))
                    claim.setTypeOfDamage(cursor.getString(cursor.getColumnIndex("type_of_damage")));
            } catch (Exception e) {
                e.printStackTrace();
            }
            claim.setInsuredContactNumber(AesUtils.decryptText(cipherKey, cursor.getString(cursor.getColumnIndex("insured_contact_number"))));
            claim.setAltClaimNo(AesUtils.decryptText(cipherKey, cursor.getString(cursor.getColumnIndex("alt_claim_no"))));
            // claim_type is stored as a plain code, which fromCode turns back into a ClaimType.
            claim.setClaimType(ClaimType.fromCode(cursor.getString(cursor.getColumnIndex("claim_type"))));
            claim.setPolicyId(AesUtils.decryptText(cipherKey, cursor.getString(cursor.getColumnIndex("policy_id"))));
            claim.setUntagReason(AesUtils.decryptText(cipherKey, cursor.getString(cursor.getColumnIndex("untag_reason"))));
            // Only the value 1 counts as done; any other value means the survey is not done.
            if (cursor.getInt(cursor.getColumnIndex("survey_done")) == 1)
                claim.setSurveyDone(true);
            else
                claim.setSurveyDone(false);
            claim.setUploadStatus(AesUtils.decryptText(cipherKey, cursor.getString(cursor.getColumnIndex("upload_status"))));
            claim.setEstLiabAmt(AesUtils.decryptText(cipherKey, cursor.getString(cursor.getColumnIndex("EstLiabAmt"))));
            claim.setConfEstLiabAmt(AesUtils.decryptText(cipherKey, cursor.getString(cursor.getColumnIndex("ConfEstLiabAmt"))));
            claim.setClaimOwner(AesUtils.decryptText(cipherKey, cursor.getString(cursor.getColumnIndex("claim_owner"))));
            // These six columns are stored unencrypted and are passed through
            // DeviceUtils.nullToEmpty before being set on the claim.
            claim.setFirstPhotoDateTime(DeviceUtils.nullToEmpty(cursor.getString(cursor.getColumnIndex("FirstPhotoDateTime"))));
            claim.setVehicleNotReported(DeviceUtils.nullToEmpty(cursor.getString(cursor.getColumnIndex("VehicleNotReported"))));
            claim.setRepairApprovalGiven(DeviceUtils.nullToEmpty(cursor.getString(cursor.getColumnIndex("RepairApprovalGiven"))));
            claim.setRangReason(DeviceUtils.nullToEmpty(cursor.getString(cursor.getColumnIndex("RANGReason"))));
            claim.setRepairApprovalDate(DeviceUtils.nullToEmpty(cursor.getString(cursor.getColumnIndex("RepairApprovalDate"))));
            claim.setIdvAmount(DeviceUtils.nullToEmpty(cursor.getString(cursor.getColumnIndex("IDVAmount"))));


            // The NOL and sub-product code depend on the stored type code. For "I", "IL" and "ILT"
            // they are decrypted from the row. For "U" and "A" the code comes from a string
            // resource. Any other code leaves both unset and skips loadValidations. A null
            // claim_type makes equals throw, which ends this block through the catch below.
            if (cursor.getString(cursor.getColumnIndex("claim_type")).equals("I")) {
                claim.setNol(AesUtils.decryptText(cipherKey, cursor.getString(cursor.getColumnIndex("NOL"))));
                claim.setSubProductCode(AesUtils.decryptText(cipherKey, cursor.getString(cursor.getColumnIndex("SubProductCode"))));
                // loadValidations writes onto the ClaimApplication object, so reading a claim
                // replaces the app-wide validation values with those for this sub-product code.
                loadValidations(AesUtils.decryptText(cipherKey, cursor.getString(cursor.getColumnIndex("SubProductCode"))));
            } else if (cursor.getString(cursor.getColumnIndex("claim_type")).equals("IL") || cursor.getString(cursor.getColumnIndex("claim_type")).equals("ILT")) {

                claim.setNol(AesUtils.decryptText(cipherKey, cursor.getString(cursor.getColumnIndex("NOL"))));
                claim.setSubProductCode(AesUtils.decryptText(cipherKey, cursor.getString(cursor.getColumnIndex("SubProductCode"))));
                loadValidations(AesUtils.decryptText(cipherKey, cursor.getString(cursor.getColumnIndex("SubProductCode"))));

            } else if (cursor.getString(cursor.getColumnIndex("claim_type")).equals("U")) {
                claim.setNol("There is no hard code value provided for NOL thats why i am setting this line");
                // For these types the sub-product code is taken from R.string.subProductCode
                // instead of from the row, and loadValidations uses that same resource value.
                claim.setSubProductCode(String.valueOf(context.getString(R.string.subProductCode)));
                loadValidations(context.getString(R.string.subProductCode));
            } else if (cursor.getString(cursor.getColumnIndex("claim_type")).equals("A")) {
                claim.setNol("There is no hard code value provided for NOL thats why i am setting this line");
                claim.setSubProductCode(String.valueOf(context.getString(R.string.subProductCode)));
                loadValidations(context.getString(R.string.subProductCode));
            }

        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger2.getInstance().logException(e);
            return claim;
        }
        try {
            // A null remark is stored on the claim as an empty string. Any failure in this block
            // is swallowed, which leaves the later fields unset but still returns the claim.
            String string = cursor.getString(cursor.getColumnIndex("InvestigationNoRemark"));
            claim.setInvestigationNoRemark(string != null ? string : "");
            // IsDataUploaded and FraudStatus are stored unencrypted and read as text.
            claim.setIsDataUploaded(cursor.getString(cursor.getColumnIndex("IsDataUploaded")));
            claim.setFraudStatus(cursor.getString(cursor.getColumnIndex("FraudStatus")));
            // readColumn returns an empty string instead of throwing when one of these columns
            // cannot be read.
            claim.setIsMobile(readColumn(cursor, "IsMobile"));
            claim.setBo(readColumn(cursor, "Bo"));
            claim.setEs(readColumn(cursor, "Es"));
            claim.setLaes(readColumn(cursor, "Laes"));
            claim.setPra(readColumn(cursor, "Pra"));
            claim.setRepair(readColumn(cursor, "Repair"));
            claim.setSalvage(readColumn(cursor, "Salvage"));
        } catch (Exception e) {
        }
        return claim;
    }

    /**
     * Table that gets one row per claim number and status id from saveTrackingHistory.
     */
    private static final String TABLE_TRACKING = "trackingTable";

    /**
     * Upserts the claim's status history. For each status it counts the existing rows for that
     * claim number and status id, inserts when there are none, and otherwise updates the matching
     * rows. A null history writes nothing, and each status needs a non-null update time.
     */
    public void saveTrackingHistory(Claim claim) {
        List<ClaimStatus> listOfStatus = claim.getStatusHistory();
        if (listOfStatus != null) {
            for (ClaimStatus status : listOfStatus) {
                // The select prefix comes from ClaimApplication's API list. The claim number is
                // bound to the appended placeholder, and the status id is appended as text.
                String query = ClaimApplication.getInstance().getApiList().insertTrackerDetails() + "? and ClaimStatusID = " + status.getId();
                SQLiteDatabase db = dbHelper.getReadableDatabase();
                Cursor c = db.rawQuery(query, new String[]{String.valueOf(claim.getClaimNo())});
                if (c != null) {
                    int count = c.getCount();
                    SQLiteDatabase db2 = dbHelper.getWritableDatabase();
                    ContentValues values = new ContentValues();
                    values.put("ClaimNo", claim.getClaimNo());
                    values.put("ClaimStatusID", status.getId());
                    values.put("ClaimStatusName", status.getName());
                    // Each '-' in the update time is replaced with '/', so the tracking table
                    // holds the slash form in both the insert and the update.
                    values.put("StatusUpdatedOn", status.getStatusUpdatedOn().replace("-", "/"));
                    if (count == 0) {
                        db2.insert(TABLE_TRACKING, null, values);
                    } else {
                        String whereClause = "ClaimStatusID = " + status.getId() + " and ClaimNo= ?";
                        db2.update(TABLE_TRACKING, values, whereClause, new String[]{String.valueOf(claim.getClaimNo())});
                    }
                }
                c.close();
            }
        }

    }

    /**
     * Turns a cursor shaped like getUnsurveyedClaims' select into Claim objects by column
     * position: 0 claim number, 1 vehicle reg, 2 status, 3 id, 4 survey_done, 5 alt claim number,
     * 6 untag reason, 7 chassis, 8 insured name, 9 owner, 10 and 11 liability amounts, 12
     * intimation date. The cursor is closed in finally, and a null or empty cursor gives an empty
     * list.
     */
    public ArrayList readClaimList(Cursor mCursor, ClaimType mType) {
        ArrayList<Claim> claims = new ArrayList<Claim>();
        try {
            if (mCursor != null) {
                if (mCursor.getCount() > 0) {
                    mCursor.moveToFirst();
                    // Loop through the read claims, skipping those whose survey is done
                    do {
                        String surveyDone = mCursor.getString(4);
                        // A trimmed value of "1" skips the row. Inside a do-while, continue jumps
                        // to the moveToNext condition, so the loop still advances.
                        if (surveyDone != null && !surveyDone.trim().equals("") && surveyDone.trim().equals("1")) {
                            continue;
                        }
                        Claim claim = new Claim();
                        claim.setClaimNo(mCursor.getString(0));
                        // A decrypt or read failure is printed, and the partly filled claim is
                        // still added to the list.
                        try {
                            claim.setVehicleRegNo(AesUtils.decryptText(cipherKey, mCursor.getString(1)));
                            claim.setClaimStatus(AesUtils.decryptText(cipherKey, mCursor.getString(2)));
                            claim.setId(mCursor.getInt(3));
                            claim.setAltClaimNo(AesUtils.decryptText(cipherKey, mCursor.getString(5)));
                            claim.setUntagReason(AesUtils.decryptText(cipherKey, mCursor.getString(6)));
                            claim.setChasisNo(AesUtils.decryptText(cipherKey, mCursor.getString(7)));
                            claim.setInsuredName(AesUtils.decryptText(cipherKey, mCursor.getString(8)));
                            claim.setEstLiabAmt(AesUtils.decryptText(cipherKey, mCursor.getString(10)));
                            claim.setClaimOwner(AesUtils.decryptText(cipherKey, mCursor.getString(9)));
                            claim.setConfEstLiabAmt(AesUtils.decryptText(cipherKey, mCursor.getString(11)));
                            claim.setConfEstLiabAmt(AesUtils.decryptText(cipherKey, mCursor.getString(11)));
                            claim.setIntimationDate(AesUtils.decryptText(cipherKey, mCursor.getString(12)));
                            try {
                                // FraudStatus is read by name, and a failure here is only logged,
                                // so the remaining fields are still read.
                                claim.setFraudStatus(mCursor.getString(mCursor.getColumnIndex("FraudStatus")));
                            } catch (Exception e) {
                                Log.e("TAG", "Exception loss date database:" + e.getLocalizedMessage());
                            }

                            claim.setBo(readColumn(mCursor, "Bo"));
                            claim.setEs(readColumn(mCursor, "Es"));
                            claim.setIsMobile(readColumn(mCursor, "IsMobile"));
                            claim.setLaes(readColumn(mCursor, "Laes"));
                            claim.setPra(readColumn(mCursor, "Pra"));
                            claim.setRepair(readColumn(mCursor, "Repair"));
                            claim.setSalvage(readColumn(mCursor, "Salvage"));
                            // The type comes from the argument, not from the row, so every claim
                            // in the list gets the type the caller queried for.
                            claim.setClaimType(mType);

                            claim.setRepairApprovalDate(readColumn(mCursor, "RepairApprovalDate"));
                            claim.setFirstPhotoDateTime(readColumn(mCursor, "FirstPhotoDateTime"));
                            claim.setVehicleNotReported(readColumn(mCursor, "VehicleNotReported"));
                            claim.setRepairApprovalGiven(readColumn(mCursor, "RepairApprovalGiven"));
                            claim.setRangReason(readColumn(mCursor, "RANGReason"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        claims.add(claim);
                    } while (mCursor.moveToNext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger2.getInstance().logException(e);
        } finally {
            if (mCursor != null) mCursor.close();
        }
        return claims;
    }

    /*************************** Public Methods - Claims ******************************************/

    /**
     * Update basic claim information in the database.
     *
     * @param claim Data of a claim
     * @return Status of operation
     */
    public boolean updateClaim(Claim claim) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Rows are matched on plain claim_no. The result is true no matter how many rows changed.
        db.update("claims", toBasicContentValues(claim), "claim_no=?", new String[]{String.valueOf(claim.getClaimNo())});
        db.close();
        return true;
    }

    /**
     * Update full information of a claim in database
     *
     * @param claim Data of a claim
     * @return Status of operation
     */
    public boolean updateFullClaim(Claim claim) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // SQL gives AND a higher precedence than OR, so this matches rows with the claim
            // number, or rows with the encrypted alt number whose survey is still 0. The alt
            // number is compared in its encrypted form, which needs encryptText to give the same
            // output for the same key and text.
            db.update("claims", toFullContentValues(claim), "claim_no= ? OR alt_claim_no=? and SURVEY_DONE = ?", new String[]{String.valueOf(claim.getClaimNo()), AesUtils.encryptText(cipherKey, String.valueOf(claim.getAltClaimNo())), "0"});
            // Together with the call inside toFullContentValues, the history is saved twice when
            // tracking is on. The second pass finds the rows the first one wrote and updates them.
            boolean isTrakingEnabled = context.getSharedPreferences("demopref", Context.MODE_PRIVATE).getBoolean("isTrakingEnabled", false);
            if(isTrakingEnabled)
                saveTrackingHistory(claim);
        } catch (Exception e) {
            // Any failure is printed, and the method still returns true.
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Update the upload status of a claim's survey in the database.
     *
     * @param claim Data of a claim
     * @return Status of operation
     */
    public boolean updateUploadStatus(Claim claim) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            // Only upload_status is changed, encrypted like the other status columns, for every
            // row with this plain claim number.
            values.put("upload_status", AesUtils.encryptText(cipherKey, claim.getUploadStatus()));
            db.update("claims", values, "claim_no= ?",
                    new String[]{String.valueOf(claim.getClaimNo())});
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger2.getInstance().logException(e);
        }
        return true;
    }

    /**
     * Update survey data of a claim in database.
     *
     * @param claim Data of a claim
     * @return Status of operation
     */
    public boolean updateSurveyData(Claim claim) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The values are built before the try. A mapping failure is logged inside the mapper, and
        // the partial values are still written.
        ContentValues values = toSurveyContentValues(claim);
        boolean isSuccess;
        try {
            db.update("claims", values, "claim_no=?",
                    new String[]{String.valueOf(claim.getClaimNo())});
            // True means the update did not throw; a claim number that matches no row still
            // returns true.
            isSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger2.getInstance().logException(e);
            isSuccess = false;
        }
        if (db != null) db.close();
        return isSuccess;
    }

    /**
     * Reads a column by name as text and gives an empty string if the lookup or the read throws.
     * This lets callers ask for columns that a particular query may not select.
     */
    public String readColumn(Cursor mCursor, String mColumnName) {
        try {
            return mCursor.getString(mCursor.getColumnIndex(mColumnName));
        } catch (Exception e) {
            Log.d("", "");
        }
        return "";
    }

    public boolean markDataUploaded(Claim claim) {
        boolean isSuccess = false;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            // Only a row with this id whose survey is done is changed. Because execSQL reports no
            // row count, a true result only means the statement ran without throwing.
            db.execSQL("UPDATE claims set IsDataUploaded=? WHERE _id=" + claim.getId() + " and survey_done=1",
                    new Object[]{String.valueOf(claim.getIsDataUploaded())});
            isSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger2.getInstance().logException(e);
        } finally {
            if (db != null) db.close();
            return isSuccess;
        }
    }

    public boolean markAttachmentUploaded(CapturedImageRecord capturedImageRecord) {
        boolean isSuccess = false;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            // Matches the attachment by both claim id and row id, and stores the upload status as
            // text.
            db.execSQL("UPDATE survey_attachemtns set attach_upload_status=? WHERE claim_id=? and _id=?",
                    new Object[]{String.valueOf(capturedImageRecord.getAttachUploadStatus()), capturedImageRecord.getClaimId(), capturedImageRecord.getId()});
            isSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger2.getInstance().logException(e);
        } finally {
            if (db != null) db.close();
            return isSuccess;
        }
    }

    /**
     * Delete claims of type "I" whose claim number is not present in the provided list.
     *
     * @param list List of claim numbers to check against
     * @return Claim numbers of type "I" found in the database before deletion
     */

    public ArrayList deleteClaimsNotIn(ArrayList list) {
        // Collects the claim numbers of every type "I" claim, then deletes those missing from
        // list. Example: with A, B and C stored and a list of A and C, it deletes B and returns A,
        // B and C, because the returned list is the one read before deleting.
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        Cursor dbRecords = db
                .rawQuery(String.format("select %s from %s where %s = '%s'", "claim_no", "claims",
                        "claim_type", "I"), null);
        ArrayList<String> storedClaimNos = new ArrayList<>();
        try {
            int size = dbRecords.getCount();
            if (size > 0) {
                dbRecords.moveToFirst();
                do {
                    try {
                        storedClaimNos.add(dbRecords.getString(0));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } while (dbRecords.moveToNext());
            }

            for (int i = 0; i < storedClaimNos.size(); i++) {
                // list.contains uses equals, so the entries must be Strings that match the stored
                // plain claim numbers. SQLite column names are case-insensitive, so CLAIM_NO and
                // CLAIM_TYPE address claim_no and claim_type.
                if (!list.contains(storedClaimNos.get(i)))
                    db.delete("claims", "CLAIM_NO = ? and CLAIM_TYPE = ?",
                            new String[]{String.valueOf(storedClaimNos.get(i)), "I"});
            }

        } finally {
            if (dbRecords != null) dbRecords.close();
            if (db.isOpen()) db.close();
            CryptoUtils.logEmpty("line 128: catch", "ClaimDataHelper");
        }

        return storedClaimNos;
    }

    /**
     * Delete all claims as well as their attachments.
     *
     * @return Status of operation
     */
    public boolean clearAllClaims() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Removes every claim row and every attachment row; image files on disk are not touched
        // here.
        db.delete("claims", null, null);
        db.delete("survey_attachemtns", null, null);
        db.close();
        return true;
    }

    /**
     * Delete all claims which have not yet been completed.
     *
     * @return Status of operation
     */
    public boolean deleteUnsurveyedClaims() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Keeps only claims whose survey is done. Attachment rows of the deleted claims stay in
        // their table.
        db.delete("claims", "SURVEY_DONE = ?", new String[]{"0"});
        db.close();
        return true;
    }

    public void deleteAllClaims() {
        // Deletes all claim rows but leaves the attachment table as it is.
        dbHelper.getReadableDatabase().delete("claims", null, null);
    }

    /**
     * Delete a claim and all its attachments from database.
     *
     * @param claimNo Claim Number
     * @return status of operation
     */
    public boolean deleteClaimAndAttachments(String claimNo) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Attachments are matched by a claim_id equal to the claim number, so only attachments
        // stored with the claim number as their claim id are removed.
        db.delete("claims", "claim_no= ?",
                new String[]{String.valueOf(claimNo)});
        db.delete("survey_attachemtns", "claim_id= ?",
                new String[]{String.valueOf(claimNo)});
        db.close();
        return true;
    }

    /**
     * Delete a claim from database.
     *
     * @param claimNo Claim Number
     */
    public boolean deleteClaim(String claimNo) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // by claim number, or by alt number (stored encrypted) for an alt claim
        String altClaimNo = null;
        try {
            // If encryption throws, altClaimNo stays null, and String.valueOf turns it into the
            // text "null" for the second argument.
            altClaimNo = AesUtils.encryptText(cipherKey, claimNo);
        } catch (Exception e) {
        }
        // Matches either the plain claim number or the encrypted alt number. Attachments are left
        // in place.
        db.delete("claims", "claim_no= ? OR alt_claim_no= ?",
                new String[]{String.valueOf(claimNo), String.valueOf(altClaimNo)});
        db.close();
        return true;
    }

    /*************************** Public Methods Attachments ***************************************/

    /**
     * Delete an attachment from the database.
     *
     * @param path Absolute path of attachment
     * @return status of operation
     */
    public boolean deleteAttachmentByPath(String path) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Only rows with this exact path are removed; the file itself is not deleted here.
        db.delete("survey_attachemtns", "attach_path= ?",
                new String[]{path});
        db.close();
        return true;
    }

    /*************************** Public Methods - Read Data *************************************/

    /**
     * Find a claim by claim no
     *
     * @param claimNo Claim Number
     */
    public Claim findClaimByNo(String claimNo) {
        // Only the first matching row is mapped, and with no match the result is null. The select
        // list has to keep every column that cursorToClaim reads, because a missing one makes that
        // read fail and cuts the claim short.
        String query = String.format("select %s,%s,%s, %s, %s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s from %s where %s = ?",
                "_id", "claim_no", "claim_type", "date_of_loss",
                "intimation_date", "claim_owner", "alt_policy_number", "entry_date",
                "alt_claim_no", "manufacturer_name", "vechicle_reg_no", "policy_number",
                "insured_name", "insured_contact_number", "engine_no",
                "chasis_no", "driver_no", "policy_id",
                "untag_reason", "req_number", "sync_date",
                "upload_status", "claim_status", "veh_gar_report_date",
                "survey_type", "veh_sur_reg_no", "reg_type",
                "est_amount", "est_repair_days", "survey_done",
                "EstLiabAmt", "ConfEstLiabAmt", "NOL",
                "SubProductCode", "Bo", "Es", "Laes",
                "Pra", "Repair", "Salvage", "ft_pk_id",
                "InvestigationNoRemark", "IsDataUploaded", "FraudStatus",
                "IsMobile", "FirstPhotoDateTime", "VehicleNotReported",
                "RepairApprovalGiven", "RANGReason", "RepairApprovalDate",
                "IDVAmount", "PossibleTypeOfLoss", "type_of_damage",
                "IsDMSUploaded", "claims", "claim_no");
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Claim claim = null;
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(claimNo)});
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            claim = cursorToClaim(cursor);
        }
        if (cursor != null) cursor.close();
        return claim;
    }

    /**
     * Find a claim by claim no or alternate claim no
     *
     * @param claimNo Claim Number
     */
    public Claim findClaimByNoOrAlt(String claimNo) {
        String query = null;
        String[] queryArgs = null;
        try {
            // The same number is tried as claim_no and, encrypted, as alt_claim_no, so a claim can
            // be found by either number. If encryption throws, query and queryArgs stay null.
            queryArgs = new String[]{String.valueOf(claimNo), String.valueOf(AesUtils.encryptText(cipherKey, claimNo))};
            query = String.format("select %s,%s,%s, %s, %s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s from %s where %s = ? OR %s=?",
                    "_id", "claim_no", "claim_type", "date_of_loss",
                    "intimation_date", "claim_owner", "alt_policy_number", "entry_date",
                    "alt_claim_no", "manufacturer_name", "vechicle_reg_no", "policy_number",
                    "insured_name", "insured_contact_number", "engine_no",
                    "chasis_no", "driver_no", "policy_id",
                    "untag_reason", "req_number", "sync_date",
                    "upload_status", "claim_status", "veh_gar_report_date",
                    "survey_type", "veh_sur_reg_no", "reg_type",
                    "est_amount", "est_repair_days", "survey_done",
                    "EstLiabAmt", "ConfEstLiabAmt", "NOL", "SubProductCode", "ft_pk_id",
                    "InvestigationNoRemark", "IsDataUploaded", "FraudStatus",
                    "IsMobile", "FirstPhotoDateTime", "VehicleNotReported", "RepairApprovalGiven",
                    "RANGReason",
                    "Bo", "Es", "Laes",
                    "Pra", "Repair", "Salvage", "RepairApprovalDate", "IDVAmount", "PossibleTypeOfLoss", "type_of_damage", "IsDMSUploaded",
                    "claims", "claim_no", "alt_claim_no");
        } catch (Exception e) {
            e.printStackTrace();
        }
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Claim claim = null;
        Cursor cursor = db.rawQuery(query, queryArgs);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            claim = cursorToClaim(cursor);
        }
        if (cursor != null) cursor.close();
        if (db.isOpen()) db.close();
        return claim;
    }

    /**
     * Find claim ID with a Claim Number.
     *
     * @param claimNo ClaimNO
     * @param ftPkId  FT Pkid
     * @return ID
     */
    public Integer findClaimId(String claimNo, int ftPkId) {
        // ftPkId is formatted straight into the SQL, while the claim number is bound. Either match
        // returns the first row's _id, and no match gives null.
        String query = String.format("select %s from %s where %s = ? or %s = %s",
                "_id", "claims", "claim_no", "ft_pk_id", ftPkId);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Integer claimId = null;
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(claimNo)});
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            claimId = cursor.getInt(cursor
                    .getColumnIndex("_id"));
        }
        cursor.close();
        if (db.isOpen()) db.close();
        return claimId;
    }

    /**
     * Get claims of the given type whose survey is not done.
     *
     * @return List of claims
     */
    public ArrayList getUnsurveyedClaims(ClaimType claimType) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Selects the unsurveyed claims of one type in the column order that readClaimList reads
        // by position, so the first thirteen columns must keep this order.
        String sql = " select claim_no, vechicle_reg_no, claim_status, _id, survey_done, alt_claim_no, untag_reason, chasis_no" +
                ", insured_name, claim_owner, EstLiabAmt, ConfEstLiabAmt, intimation_date,FraudStatus " +
                ",Bo ,Es ,IsMobile ,Laes ,Pra ,Repair ," +
                "Salvage ,FirstPhotoDateTime ,VehicleNotReported ,RepairApprovalGiven ,RANGReason ,RepairApprovalDate ,IDVAmount " +
                "date_of_loss from claims where CLAIM_TYPE = ?  and SURVEY_DONE = ? ";

        Cursor mCursor = null;
        try {
            // If rawQuery throws, mCursor stays null and readClaimList returns an empty list.
            mCursor = db.rawQuery(sql, new String[]{claimType.getCode(),
                    "0"});
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger2.getInstance().logException(e);
        }
        return readClaimList(mCursor, claimType);
    }

    public int countClaims(String claimNumber) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Counts the rows returned by the API-list query, with the claim number bound to its
        // trailing placeholder.
        Cursor mCursor = db.rawQuery(ClaimApplication.getInstance().getApiList().getCountvalue() + "?", new String[]{String.valueOf(claimNumber)});

        int claimCount = mCursor.getCount();
        mCursor.close();
        db.close();
        return claimCount;
    }

    /**
     * Returns list of surveyed claims
     *
     * @return ArrayList of Object Claim
     */
    public ArrayList getSurveyedClaims() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Selects claims whose survey is done. Positions 0 to 7 are read by index below, so the
        // leading columns must keep this order.
        String sql = String.format("select %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s from %s" +
                        " where %s = %s", "claim_no", "vechicle_reg_no", "claim_status",
                "_id", "upload_status", "sync_date",
                "claim_type", "alt_claim_no", "chasis_no",
                "insured_name", "claim_owner", "IsDataUploaded",
                "FraudStatus", "claims", "survey_done", 1);
        Cursor mCursor = db.rawQuery(sql, null);

        ArrayList<Claim> claims = new ArrayList<Claim>();
        try {
            if (mCursor.getCount() > 0) {
                mCursor.moveToFirst();
                // Loop through the read claims
                do {
                    Claim claim = new Claim();
                    claim.setClaimNo(mCursor.getString(0));
                    try {
                        claim.setVehicleRegNo(AesUtils.decryptText(cipherKey, mCursor.getString(1)));
                        claim.setClaimStatus(AesUtils.decryptText(cipherKey, mCursor.getString(2)));
                        claim.setId(mCursor.getInt(3));
                        claim.setUploadStatus(AesUtils.decryptText(cipherKey, mCursor.getString(4)));
                        claim.setAltClaimNo(AesUtils.decryptText(cipherKey, mCursor.getString(7)));
                        // claim_type is converted only when present, leaving the type null
                        // otherwise.
                        if (mCursor.getString(6) != null)
                            claim.setClaimType(ClaimType.fromCode(mCursor.getString(6)));
                        // These two are read by name and stored as plain text.
                        claim.setIsDataUploaded(mCursor.getString(mCursor.getColumnIndex("IsDataUploaded")));
                        claim.setFraudStatus(mCursor.getString(mCursor.getColumnIndex("FraudStatus")));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    claims.add(claim);
                } while (mCursor.moveToNext());
            }
        } finally {
            if (mCursor != null) mCursor.close();
            if (db.isOpen()) db.close();
        }
        return claims;
    }

    /**
     * Get all the attachments of a claim whose files exist.
     *
     * @param claimId Unique ID of a claim
     * @return List of captured images
     */
    public List getAttachments(String claimId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Reads rows by position from the API-list select: 0 id, 1 claim id, 2 path, 3 label, 4
        // timestamp, 5 upload status, 6 survey type, 7 sync status, and 8 to 11 for latitude,
        // longitude, orientation and capture time. The label, the timestamp and the last four are
        // decrypted.
        Cursor cursor = db.rawQuery(ClaimApplication.getInstance().getApiList().getSurveyAttachments() + "? ORDER BY claim_id ASC", new String[]{String.valueOf(claimId)});
        List attachments = new ArrayList();
        CapturedImageRecord record;
        try {
            // Calling moveToNext from the initial position visits every row, and no rows give an
            // empty list.
            while (cursor.moveToNext()) {
                record = new CapturedImageRecord();
                record.setId(cursor.getInt(0));
                try {
                    record.setClaimId(cursor.getString(1));
                    record.setFilePath(cursor.getString(2));
                    record.setLabel(AesUtils.decryptText(cipherKey, cursor.getString(3)));
                    record.setTimestamp(AesUtils.decryptText(cipherKey, cursor.getString(4)));
                    record.setAttachUploadStatus(cursor.getInt(5));
                    record.setSurveyType(cursor.getString(6));
                    record.setSyncStatus(cursor.getInt(7));
                    record.setLatitude(AesUtils.decryptText(cipherKey, cursor.getString(8)));
                    record.setLongitude(AesUtils.decryptText(cipherKey, cursor.getString(9)));
                    record.setOrientation(AesUtils.decryptText(cipherKey, cursor.getString(10)));
                    record.setCaptureTime(AesUtils.decryptText(cipherKey, cursor.getString(11)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Records whose file no longer exists on disk are dropped, so the list can be
                // shorter than the number of matching rows.
                if (new File(record.getFilePath()).exists())
                    attachments.add(record);
            }
        } finally {
            if (cursor != null) cursor.close();
            db.close();
        }
        return attachments;
    }


    /**
     * Retrieve list of attachments, grouped by survey type.
     *
     * @param claimId    Unique ID of a claim
     * @return List of captured images. Will be empty if there are no such images
     */

    public List getAttachmentsGroupedBySurvey(String claimId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Grouping by survey_type returns one row per survey type, so this yields at most one
        // attachment per type for the claim.
        String query1 = ClaimApplication.getInstance().getApiList().getSurveyAttachmentsDistinSurvey() + "?" + " group by survey_type";
        Log.e("TAG", "Query==>" + query1);
        Cursor cursor = db.rawQuery(query1, new String[]{String.valueOf(claimId)});
        List attachments = new ArrayList<CapturedImageRecord>();
        try {
            while (cursor.moveToNext()) {
                CapturedImageRecord record = new CapturedImageRecord();
                // Here column 0 is the survey type and the record fields start at column 1, one
                // place later than in getAttachments.
                record.setId(cursor.getInt(1));
                try {
                    record.setClaimId(cursor.getString(2));
                    record.setFilePath(cursor.getString(3));
                    record.setLabel(AesUtils.decryptText(cipherKey, cursor.getString(4)));
                    record.setTimestamp(AesUtils.decryptText(cipherKey, cursor.getString(5)));
                    record.setAttachUploadStatus(cursor.getInt(6));
                    record.setSurveyType(cursor.getString(0));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (new File(record.getFilePath()).exists())
                    attachments.add(record);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger2.getInstance().logException(e);
        } finally {
            if (cursor != null) cursor.close();
            db.close();
        }
        return attachments;
    }

    /**
     * Load the Validation data from Database into the application
     */
    public void loadValidations(String evrNo) {
        try {
            // Does nothing for a null or empty code, so the application keeps its earlier values.
            if (evrNo != null && !evrNo.equals(null) && !evrNo.equals("")) {
                SurveyDatabaseHelper validationHelper = new SurveyDatabaseHelper(context, "Validations");
                ArrayList<String> validationValues = validationHelper.getValidations(evrNo);
                // A non-empty result must hold at least seven entries: a session key, two integer
                // codes and four labels. A short list or a non-numeric code throws before any
                // value is set, and the exception is only logged.
                if (validationValues.size() > 0) {
                    String sessionKey = validationValues.get(0);
                    int firstCode = Integer.parseInt(validationValues.get(1));
                    int secondCode = Integer.parseInt(validationValues.get(2));

                    String firstLabel = validationValues.get(3);
                    String secondLabel = validationValues.get(4);
                    String thirdLabel = validationValues.get(5);
                    String fourthLabel = validationValues.get(6);

                    ((ClaimApplication) context.getApplicationContext()).setSessionKey(new String(sessionKey));
                    ((ClaimApplication) context.getApplicationContext()).setFirstCode(new Integer(firstCode));
                    ((ClaimApplication) context.getApplicationContext()).setSecondCode(new Integer(secondCode));
                    ((ClaimApplication) context.getApplicationContext()).setFirstLabel(new String(firstLabel));
                    ((ClaimApplication) context.getApplicationContext()).setSecondLabel(new String(secondLabel));
                    ((ClaimApplication) context.getApplicationContext()).setThirdLabel(new String(thirdLabel));
                    ((ClaimApplication) context.getApplicationContext()).setFourthLabel(new String(fourthLabel));

                } else {

                    ((ClaimApplication) context.getApplicationContext()).setSessionKey(new String("No EVRStatus so fields will VISIBLE"));
                    ((ClaimApplication) context.getApplicationContext()).setFirstCode(new Integer(0));
                    ((ClaimApplication) context.getApplicationContext()).setSecondCode(new Integer(0));
                    ((ClaimApplication) context.getApplicationContext()).setFirstLabel(new String("No NOL"));
                    ((ClaimApplication) context.getApplicationContext()).setSecondLabel(new String("No NO_NAME"));
                    ((ClaimApplication) context.getApplicationContext()).setThirdLabel(new String("No subProductCode"));
                    ((ClaimApplication) context.getApplicationContext()).setFourthLabel(new String("No subProductName"));

                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger2.getInstance().logException(e);
        }
    }
    /*************************** Public Methods - Insert Data *************************************/

    /**
     * Insert summary information of a claim in database.
     *
     * @param claim Data of a claim
     * @return Status of operation
     */
    public boolean insertBasicClaim(Claim claim) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The insert result is not checked, and the method returns true either way.
        db.insert("claims", null, toBasicContentValues(claim));
        db.close();
        return true;
    }

    /**
     * Insert full information of a claim.
     *
     * @param claim Data of a claim
     * @return Status of operation
     */
    public boolean insertFullClaim(Claim claim) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Building the values may also save the tracking history; see toFullContentValues.
        db.insert("claims", null, toFullContentValues(claim));
        return true;
    }

    /**
     * Insert an image attachment into the database.
     *
     * @param path       Absolute path of image
     * @param claimId    ID of a claim
     * @param name       Survey tag of image
     * @param date       Time the image was attached
     * @param tag        Survey type of image
     * @param latitude   Latitude where image was clicked
     * @param longitude  Longitude where image was clicked
     * @param orientaion Direction the camera was pointing at
     * @return Status of operation
     */
    public boolean insertAttachment(String path, String claimId,
                                    String name, String date, String tag,
                                    String latitude, String longitude, String orientaion) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        try {
            values.put("attach_path", path);
            values.put("claim_id", claimId);
            values.put("survey_tag", AesUtils.encryptText(cipherKey, name));
            values.put("attach_time", AesUtils.encryptText(cipherKey, date));
            values.put("survey_type", tag);
            // Empty location and orientation values are left out, so those columns stay at their
            // defaults.
            if (!TextUtils.isEmpty(latitude))
                values.put("LATITUDE", AesUtils.encryptText(cipherKey, latitude));
            if (!TextUtils.isEmpty(longitude))
                values.put("LONGITUDE", AesUtils.encryptText(cipherKey, longitude));
            if (!TextUtils.isEmpty(orientaion))
                values.put("ORIENTATION", AesUtils.encryptText(cipherKey, orientaion));
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger2.getInstance().logException(e);
        }
        // insert returns the new row id or -1 on failure, so a positive id means success.
        long status = db.insert("survey_attachemtns", null, values);
        db.close();
        return status > 0;
    }

}
