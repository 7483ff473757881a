/*
 * Stores and reads the claim survey data in one SQLite file: sync log rows, the encrypted user id
 * and password, policy, salvage, quotation and assigned-reason details keyed by claim number,
 * garages, states and cities, and the instaspect, document and flag tables. The constructor makes
 * sure, once per database directory in a process, that the tables onCreate does not make exist and
 * that the salvage, reason, quotation and policy tables carry the columns the readers and writers
 * below expect. Most methods take the helper's writable connection, run one statement or query,
 * and close it, so each call stands alone. Multi-field records arrive as '~'-separated strings
 * whose positions map onto fixed columns, while table names and most query text come from
 * ClaimApplication's API list. The static rowCount is shared state written by several readers.
 */
package app.claim.data;

import app.util.CryptoUtils;
import app.location.CityRecord;
import logging.ErrorLogger2;
import model.AssignmentRecord;
import model.ClaimForm;
import app.claim.model.Garage;
import model.InspectionRecord;
import model.QuotationRecord;
import app.claim.model.SalvageRecord;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.minolia.ottobuddy.util.ClaimApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The super call in the constructor fixes the file name and schema version, so every instance of
 * this helper opens the same file. SQLiteOpenHelper runs onCreate the first time that file is
 * opened and onUpgrade when the stored version is lower than 2.
 */
public class SurveyDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Kept for CryptoUtils, which needs it to encrypt the user id, policy user id and password on
     * write and to decrypt them on read.
     */
    private Context context;

    /**
     * Shared by every instance: getFtFlag, getLoggedInUserId and getPassword each overwrite it
     * with the row count of their own query, so its value reflects whichever of them ran last.
     * getEvrCount declares a local of the same name and leaves this field untouched.
     */
    public static int rowCount;

    /**
     * Static, so each construction overwrites it for all instances; it holds the directory of the
     * database file plus a trailing slash and is the key used in completedFiles.
     */
    private static String databasePath = "";
    /** Database files whose tables and columns were completed in this process. */
    private static final Set<String> completedFiles = new HashSet<>();

    private int schemaVersion = 0;
    /**
     * These names are read from ClaimApplication's API list once per instance, while the field
     * initializers run before the constructor body. ClaimApplication.getInstance() and its API
     * list therefore have to be ready before any helper is built, or construction throws.
     */
    private String logTable = ClaimApplication.getInstance().getApiList().tableName1();
    private String userTable = ClaimApplication.getInstance().getApiList().tableName2();
    private String manufacturerTable = ClaimApplication.getInstance().getApiList().tableName3();
    private String evrTable = ClaimApplication.getInstance().getApiList().tableName4();
    private String policyTable = ClaimApplication.getInstance().getApiList().tableName5();
    private String assignedReasonTable = ClaimApplication.getInstance().getApiList().tableName7();
    private String salvageTable = ClaimApplication.getInstance().getApiList().tableName8();
    private String quotationTable = ClaimApplication.getInstance().getApiList().tableName9();
    private String statesTable = ClaimApplication.getInstance().getApiList().tableName10();
    private String citiesTable = ClaimApplication.getInstance().getApiList().tableName11();
    private String documentTable = ClaimApplication.getInstance().getApiList().tableName12();
    private String instaspectTable = ClaimApplication.getInstance().getApiList().tableName13();
    private String autoDownloadTable = ClaimApplication.getInstance().getApiList().tableName14();
    private String garageTable = ClaimApplication.getInstance().getApiList().tableName15();
    private String garageLocationTable = ClaimApplication.getInstance().getApiList().tableName16();
    private String ftRequestTable = ClaimApplication.getInstance().getApiList().tableName17();
    private String intimationImageTable = ClaimApplication.getInstance().getApiList().calimIntimationImage();
    private String intimationAudioTable = ClaimApplication.getInstance().getApiList().calimIntimationAudio();
    /**
     * Builds the helper and, on the first construction for a given database directory in this
     * process, completes the schema. Later constructions for the same directory skip that work, so
     * a table created elsewhere after that point does not get the extra columns until the process
     * restarts.
     */
    public SurveyDatabaseHelper(Context context, String databaseName) {
        // super only records the name and version here; the file is opened, and onCreate or
        // onUpgrade run, at the first getWritableDatabase or getReadableDatabase call.
        super(context, "ilsurvey_second", null, 2);
        this.context = context;
        // The path is derived from the fixed file name, so every instance computes the same
        // directory and only the first one in a process passes the check below.
        databasePath = context.getDatabasePath("ilsurvey_second").getParent() + "/";
        // The lock on the set covers both the check and the schema work, so two threads
        // constructing helpers at once cannot both run completeSchema; the second waits and then
        // finds the path already present.
        synchronized (completedFiles) {
            // Set.add returns true only when the path was not yet present. It is recorded before
            // the work runs, so a failure inside completeSchema is not retried by a later
            // construction in the same process.
            if (completedFiles.add(databasePath))
                completeSchema();
        }
    }

    /**
     * onCreate makes only part of what the helper writes: this adds the tables only the create
     * methods make and the columns the salvage, quotation, policy and reason rows carry.
     */
    private void completeSchema() {
        // The first getWritableDatabase here also triggers onCreate or onUpgrade, so the tables
        // onCreate makes exist before the column reads below. Each create method closes the
        // connection, and the next step opens it again.
        createInstaspectTable();
        createAutoDownloadTable();
        createGarageTable();
        createGarageLocationTable();
        createFtRequestTable();
        createPassTable();
        // getColumnNames gives the columns as they stand before any ALTER in this method. The same
        // list serves the IsPartial check and the six checks in the loop; that works because they
        // test different names and no step adds a name another step tests.
        List salvageColumns = Arrays.asList(getColumnNames(salvageTable));
        addIsPartialColumns(salvageColumns, salvageTable);
        for (String column : new String[]{"SalvageFlag", "Garage_ID", "Gd_Address", "Gd_Contact_Number", "Gd_Name", "Gd_Person"})
            addColumnIfMissing(salvageColumns, salvageTable, column);
        // InvestigateRemark and InvestigationFlag are not in onCreate's reason table, yet
        // insertAssignedReason, updateAssignedReason and getAssignment use both, so they are added
        // here.
        List reasonColumns = Arrays.asList(getColumnNames(assignedReasonTable));
        addColumnIfMissing(reasonColumns, assignedReasonTable, "InvestigateRemark");
        addColumnIfMissing(reasonColumns, assignedReasonTable, "InvestigationFlag");
        // The column list is read again for each table, so the salvage columns added above are
        // already in the salvage list before IsToBeUploaded is checked. IsToBeUploaded is the
        // column updateUploadFlag and the readers of these four tables use.
        for (String table : new String[]{salvageTable, quotationTable, policyTable, assignedReasonTable})
            addIsToBeUploadedColumn(Arrays.asList(getColumnNames(table)), table);
    }


    /**
     * Create Instaspect Table
     */
    public void createInstaspectTable() {
        // Creates the instaspect table with an autoincrement id followed by claim_id, the survey
        // flag and the date-time text. queryInspection reads positions 2 and 3, so this column
        // order matters.
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
            // tablequery() supplies the leading part of the statement. Because completeSchema
            // calls this in every new process, a table that already exists must not make it fail;
            // if execSQL throws, the catch closes the connection and logs the exception instead of
            // passing it on.
            db.execSQL(ClaimApplication.getInstance().getApiList().tablequery()
                    + instaspectTable
                    + " (id integer PRIMARY KEY AUTOINCREMENT not null,claim_id text,IS_INSTASPECT_SURVEY integer,INSTASPECT_DATE_TIME text)");
            db.close();
        } catch (Exception e) {
            if (db != null && db.isOpen()) {
                db.close();
            }
            ErrorLogger2.getInstance().logException(e);
        }
    }

    /**
     * Create User Id Table
     */
    public void createUserIdTable() {
        // Makes the single-column table insertUserId writes; onCreate makes the same table under
        // the same name.
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
            db.execSQL(ClaimApplication.getInstance().getApiList().tablequery()
                    + userTable + " (UserId TEXT)");
            db.close();
        } catch (Exception e) {
            if (db != null && db.isOpen()) {
                db.close();
            }
            ErrorLogger2.getInstance().logException(e);
        }
    }

    /**
     * Create Pass Table
     */
    public void createPassTable() {
        // The table name is the literal Pass, which insertPassword and getPassword use as well,
        // not a name from the API list.
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
            db.execSQL(ClaimApplication.getInstance().getApiList().tablequery()
                    + "Pass (Pwd TEXT)");
            db.close();
        } catch (Exception e) {
            if (db != null && db.isOpen()) {
                db.close();
            }
            ErrorLogger2.getInstance().logException(e);
        }
    }

    /**
     * Create Quotation Table
     */
    public void createQuotationTable() {
        // Same definition as in onCreate; it has none of the IsToBeUploaded column completeSchema
        // adds, so a table made only through this method lacks it until completeSchema runs in a
        // later process.
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
            db.execSQL(ClaimApplication.getInstance().getApiList()
                    .tablequery()
                    + quotationTable
                    + " (ClaimNo TEXT, OwnershipSerialNo TEXT, QuotationAvailableAny TEXT, QuotationAmount TEXT, ExpectedQuotation TEXT, BuyerName TEXT, BuyerTelNo TEXT, IsVehicleSuperdari TEXT, VehiclePartsMissingDetails TEXT, Remarks TEXT)");
            db.close();
        } catch (Exception e) {
            if (db != null && db.isOpen()) {
                db.close();
            }
            ErrorLogger2.getInstance().logException(e);
        }
    }

    /**
     * To create Garage Location Table
     */
    public void createGarageLocationTable() {
        // Stores a garage's coordinates per claim. Claimno here differs in case from the ClaimNo
        // used in other tables; SQLite column names are case-insensitive, so deleteLatLong's
        // Claimno condition matches this column.
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
            db.execSQL(ClaimApplication.getInstance().getApiList().tablequery()
                    + garageLocationTable + " (GarageId INTEGER, GarageLatitude TEXT, GarageLongitude TEXT, Claimno TEXT)");
            db.close();
        } catch (Exception e) {
            if (db != null && db.isOpen()) {
                db.close();
            }
            e.printStackTrace();
            ErrorLogger2.getInstance().logException(e);
        }
    }

    /**
     * Get Assignment for Specific id
     *
     * @param claim_id - Claim Id
     * @return - Assignment details, or null if the query failed
     */
    public AssignmentRecord getAssignment(String claim_id) {

        // Returns null only if the query throws before the record is built. A claim with no row
        // yields an empty record whose fields keep their defaults, so callers should test a field
        // such as claimNo rather than the reference.
        SQLiteDatabase db = null;
        Cursor cursor = null;
        AssignmentRecord assignment = null;

        try {
            db = this.getWritableDatabase();
            cursor = db.rawQuery(ClaimApplication.getInstance().getApiList()
                    .getInvestigate1() + "?", new String[]{String.valueOf(claim_id)});

            cursor.getCount();
            // The record is made before moveToFirst, which is what makes a missing claim give an
            // empty record instead of null.
            assignment = new AssignmentRecord();

            if (cursor.moveToFirst()) {
                assignment.claimNo = cursor.getString(cursor
                        .getColumnIndex("ClaimNo"));
                assignment.assignedReasonId = cursor.getString(cursor
                        .getColumnIndex("AssignedReason_id"));
                assignment.assignedReason = cursor.getString(cursor
                        .getColumnIndex("AssignedReason"));
                assignment.remark = cursor.getString(cursor
                        .getColumnIndex("Remark"));

                // displayReason starts as a copy of assignedReason, and assignedFlag is always set
                // to Y for a record that came from a stored row.
                assignment.displayReason = assignment.assignedReason;
                assignment.assignedFlag = "Y";

                // If the row lacks a column, getColumnIndex returns -1 and getString throws, so
                // the catch returns the record filled up to that column. The three columns read
                // from here on are the ones completeSchema adds, and a null value in them is
                // turned into an empty string.
                assignment.isToBeUploaded = cursor.getString(cursor
                        .getColumnIndex("IsToBeUploaded"));
                if (assignment.isToBeUploaded == null) {
                    assignment.isToBeUploaded = "";
                }
                assignment.investigateRemark = cursor.getString(cursor
                        .getColumnIndex("InvestigateRemark"));
                if (assignment.investigateRemark == null) {
                    assignment.investigateRemark = "";
                }
                assignment.investigationFlag = cursor.getString(cursor
                        .getColumnIndex("InvestigationFlag"));
                if (assignment.investigationFlag == null) {
                    assignment.investigationFlag = "";
                }

                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger2.getInstance().logException(e);
        } finally {
            // The finally closes the cursor again even when the success path already did; closing
            // an already closed cursor has no effect, so the double close is harmless.
            if (cursor != null) {
                cursor.close();
            }
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
        return assignment;
    }

    /**
     * To Create FTRequest Table
     */
    public void createFtRequestTable() {
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
            db.execSQL(ClaimApplication.getInstance().getApiList().tablequery()
                    + ftRequestTable + " (claim_no TEXT,ft_request TEXT)");
            db.close();
        } catch (Exception e) {
            if (db != null && db.isOpen()) {
                db.close();
            }
            e.printStackTrace();
            ErrorLogger2.getInstance().logException(e);
        }
    }

    /**
     * Reads the first row the query from getSlvgFrstVal() returns for this claim into a
     * SalvageRecord. The result is null only if the query throws before construction; with no row
     * it is an empty record. Columns come by name, so a missing column stops the copy at that
     * field.
     */
    public SalvageRecord getSalvageFirstValues(String claimNo) {

        SQLiteDatabase db = null;
        Cursor cursor = null;
        SalvageRecord salvage = null;

        try {
            db = this.getWritableDatabase();
            String query = ClaimApplication.getInstance().getApiList()
                    .getSlvgFrstVal()
                    + "?";
            cursor = db.rawQuery(query, new String[]{String.valueOf(claimNo)});

            cursor.getCount();
            // Built before the row check for the same reason as in getAssignment: a claim without
            // salvage data still returns a non-null record.
            salvage = new SalvageRecord();
            if (cursor.moveToFirst()) {
                salvage.claimNo = cursor.getString(cursor
                        .getColumnIndex("ClaimNo"));
                salvage.idvPostNegotiation = cursor.getString(cursor
                        .getColumnIndex("IdvPostNegotiation"));
                salvage.expectedSalvageQuote = cursor.getString(cursor
                        .getColumnIndex("ExpectedSalvageQuote"));
                salvage.expectedSalvageQuote = cursor.getString(cursor
                        .getColumnIndex("ExpectedSalvageQuote"));
                salvage.maximumRepairLiability = cursor.getString(cursor
                        .getColumnIndex("MaximumRepairLiability"));
                salvage.parkingCharges = cursor.getString(cursor
                        .getColumnIndex("ParkingCharges"));
                salvage.assessmentCharges = cursor.getString(cursor
                        .getColumnIndex("AssessmentCharges"));
                salvage.vehicleUnderHypothecation = cursor.getString(cursor
                        .getColumnIndex("VehicleUnderHypothication"));
                salvage.bankName = cursor.getString(cursor
                        .getColumnIndex("BankName"));
                salvage.bankLocation = cursor.getString(cursor
                        .getColumnIndex("BankLocation"));
                salvage.loanAccountNo = cursor.getString(cursor
                        .getColumnIndex("LoanAccountNo"));
                salvage.currentOutstandingAmount = cursor.getString(cursor
                        .getColumnIndex("CurrentOutstandingForeclosureAmount"));
                salvage.preClosureValidityDate = cursor.getString(cursor
                        .getColumnIndex("PreClosureAmountValidityDate"));
                salvage.payeeNameLocation = cursor.getString(cursor
                        .getColumnIndex("PayeeNamePayableLocation"));
                salvage.registrationDate = cursor.getString(cursor
                        .getColumnIndex("RegistrationDate"));
                salvage.manufacturingYear = cursor.getString(cursor
                        .getColumnIndex("ManufacturingYear"));
                salvage.modelVariant = cursor.getString(cursor
                        .getColumnIndex("ModelVariant"));
                salvage.engineNo = cursor.getString(cursor
                        .getColumnIndex("EngineNo"));
                salvage.chassisNo = cursor.getString(cursor
                        .getColumnIndex("ChassisNo"));
                salvage.colour = cursor.getString(cursor
                        .getColumnIndex("Colour"));
                salvage.mileage = cursor.getString(cursor
                        .getColumnIndex("Mileage_Kms_Meter_Reading"));
                salvage.fuelType = cursor.getString(cursor
                        .getColumnIndex("FueltypeString"));
                salvage.superdariStatus = cursor.getString(cursor
                        .getColumnIndex("SuperdariStatus"));
                salvage.investigationStatus = cursor.getString(cursor
                        .getColumnIndex("InvestigationStatus"));

                // IsPartial, IsComplete, SalvageFlag, Garage_ID and the Gd columns are those
                // completeSchema adds. A null in any of them, as on rows stored before the column
                // existed, becomes an empty string below; the earlier fields keep null.
                salvage.isPartial = cursor.getString(cursor
                        .getColumnIndex("IsPartial"));
                salvage.isComplete = cursor.getString(cursor
                        .getColumnIndex("IsComplete"));
                salvage.isToBeUploaded = cursor.getString(cursor
                        .getColumnIndex("IsToBeUploaded"));
                salvage.salvageFlag = cursor.getString(cursor
                        .getColumnIndex("SalvageFlag"));

                if (salvage.isPartial == null) {
                    salvage.isPartial = "";
                }
                if (salvage.isComplete == null) {
                    salvage.isComplete = "";
                }
                if (salvage.isToBeUploaded == null) {
                    salvage.isToBeUploaded = "";
                }
                if (salvage.salvageFlag == null) {
                    salvage.salvageFlag = "";
                }

                salvage.garageId = cursor.getString(cursor
                        .getColumnIndex("Garage_ID"));
                if (salvage.garageId == null) {
                    salvage.garageId = "";
                }
                salvage.gdAddress = cursor.getString(cursor
                        .getColumnIndex("Gd_Address"));
                if (salvage.gdAddress == null) {
                    salvage.gdAddress = "";
                }
                salvage.gdContactNumber = cursor.getString(cursor
                        .getColumnIndex("Gd_Contact_Number"));
                if (salvage.gdContactNumber == null) {
                    salvage.gdContactNumber = "";
                }
                salvage.gdName = cursor.getString(cursor
                        .getColumnIndex("Gd_Name"));
                if (salvage.gdName == null) {
                    salvage.gdName = "";
                }
                salvage.gdPerson = cursor.getString(cursor
                        .getColumnIndex("Gd_Person"));
                if (salvage.gdPerson == null) {
                    salvage.gdPerson = "";
                }
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            // A failed read is logged and the partly filled record is still returned, since
            // salvage is assigned before the row is read.
            ErrorLogger2.getInstance().logException(e);
            if (cursor != null) {
                cursor.close();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
        return salvage;
    }

    /**
     * Reads the quotation row for a claim into a QuotationRecord, empty when no row matches and
     * null only if the query fails first. Most fields are normalized below so callers get empty
     * strings instead of null or the text null.
     */
    public QuotationRecord getSalvageSecondValues(String claimNo) {

        SQLiteDatabase db = null;
        Cursor cursor = null;
        QuotationRecord quotation = null;

        try {
            db = this.getWritableDatabase();
            String query = ClaimApplication.getInstance()
                    .getApiList().getSlvgScndVal()
                    + "?";
            cursor = db.rawQuery(query, new String[]{String.valueOf(claimNo)});

            cursor.getCount();
            quotation = new QuotationRecord();
            if (cursor.moveToFirst()) {
                quotation.claimNo = cursor.getString(cursor
                        .getColumnIndex("ClaimNo"));
                quotation.ownershipSerialNo = cursor.getString(cursor
                        .getColumnIndex("OwnershipSerialNo"));
                quotation.quotationAvailable = cursor.getString(cursor
                        .getColumnIndex("QuotationAvailableAny"));
                quotation.quotationAmount = cursor.getString(cursor
                        .getColumnIndex("QuotationAmount"));
                quotation.expectedQuotation = cursor.getString(cursor
                        .getColumnIndex("ExpectedQuotation"));
                quotation.buyerTelNo = cursor.getString(cursor
                        .getColumnIndex("BuyerTelNo"));
                quotation.buyerName = cursor.getString(cursor
                        .getColumnIndex("BuyerName"));
                quotation.isVehicleSuperdari = cursor.getString(cursor
                        .getColumnIndex("IsVehicleSuperdari"));
                quotation.partsMissingDetails = cursor.getString(cursor
                        .getColumnIndex("VehiclePartsMissingDetails"));
                quotation.remarks = cursor.getString(cursor
                        .getColumnIndex("Remarks"));
                // isBlank treats null, an empty string and the text null in any case as blank, so
                // a stored value such as NULL also becomes an empty string. QuotationAvailableAny
                // and ClaimNo are left as read.
                try {
                    if (isBlank(quotation.quotationAmount))
                        quotation.quotationAmount = "";
                    if (isBlank(quotation.expectedQuotation))
                        quotation.expectedQuotation = "";
                    if (isBlank(quotation.buyerTelNo))
                        quotation.buyerTelNo = "";
                    if (isBlank(quotation.buyerName))
                        quotation.buyerName = "";
                    if (isBlank(quotation.isVehicleSuperdari))
                        quotation.isVehicleSuperdari = "";
                    if (isBlank(quotation.ownershipSerialNo))
                        quotation.ownershipSerialNo = "";
                    if (isBlank(quotation.remarks))
                        quotation.remarks = "";
                    if (isBlank(quotation.partsMissingDetails))
                        quotation.partsMissingDetails = "";
                } catch (Exception e) {
                }
                // IsToBeUploaded is only null-checked, not run through isBlank, so a stored text
                // null stays as it is.
                quotation.isToBeUploaded = cursor.getString(cursor
                        .getColumnIndex("IsToBeUploaded"));
                if (quotation.isToBeUploaded == null) {
                    quotation.isToBeUploaded = "";
                }
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            ErrorLogger2.getInstance().logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
        return quotation;
    }

    /**
     * To get State List
     *
     * @return - List of State Name
     */
    public List getStateList() {
        // Collects column 0 of every row the state query returns, in query order. The list is
        // never null: with no rows or a failed query it comes back empty.
        List labels = new ArrayList();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = this.getWritableDatabase();
            ClaimApplication.getInstance().getApiList().AppDB_columnNames_states();

            String selectQuery = ClaimApplication
                    .getInstance().getApiList().getStateList();
            cursor = db.rawQuery(selectQuery, null);

            if (cursor.moveToFirst()) {
                do {
                    labels.add(cursor.getString(0));
                } while (cursor.moveToNext());
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger2.getInstance().logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
        return labels;
    }

    /**
     * Get State Name for Particular State Id
     *
     * @param stateId - State Id
     * @return - State Name
     */
    public String getStateName(String stateId) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        // Starts as an empty string, which is what a missing state id or a failed query returns.
        String statename = "";
        try {
            db = this.getWritableDatabase();
            ClaimApplication.getInstance().getApiList().AppDB_columnNames_states();

            cursor = db.rawQuery(ClaimApplication
                            .getInstance().getApiList().getStateName() + "?",
                    new String[]{String.valueOf(stateId)}
            );
            // The loop overwrites the name on each row, so with several matches the last row read
            // wins.
            if (cursor.moveToFirst()) {
                do {
                    statename = cursor.getString(0);
                } while (cursor.moveToNext());
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger2.getInstance().logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
        return statename;
    }

    /**
     * To Get State Id for particular State Name
     *
     * @param statename - State Name
     * @return - state id
     */
    public String getStateId(String statename) {
        // Looks the id up in the cities table by matching the States column, because that table
        // carries both the state name and its id on every city row. Many city rows share a state,
        // so the loop keeps the id from the last row; an unknown name gives an empty string.
        SQLiteDatabase mSqLiteDatabase = null;
        Cursor cursor = null;
        String stateid = "";
        try {
            mSqLiteDatabase = this.getWritableDatabase();
            String[] columnName = {ClaimApplication.getInstance()
                    .getApiList().AppDB_columnNames_sid()};
            String[] where = {statename};
            cursor = mSqLiteDatabase.query(false, citiesTable, columnName, "States=?", where, null, null,
                    null, null, null);

            if (cursor.moveToFirst()) {
                do {
                    stateid = cursor.getString(0);
                } while (cursor.moveToNext());
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger2.getInstance().logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (mSqLiteDatabase != null && mSqLiteDatabase.isOpen()) {
                mSqLiteDatabase.close();
            }
        }
        return stateid;
    }

    /**
     * To create Policy Table
     */
    public void createPolicyTable() {
        // Same definition as in onCreate; UserId holds the encrypted value insertPolicy and
        // updatePolicy write, and IsToBeUploaded comes only from completeSchema.
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
            db.execSQL(ClaimApplication.getInstance().getApiList().tablequery()
                    + policyTable + " (ClaimNo TEXT,PolicyId TEXT,PolicyType TEXT,UserId TEXT, Address1 TEXT, Address2 TEXT, Address3 TEXT, Landmark TEXT, State TEXT, City TEXT, Pin TEXT, ContactNo1 TEXT, ContactNo2 TEXT, MobileNo TEXT, CustomerSatisfactionIndex TEXT)");
            db.close();
        } catch (Exception e) {
            if (db != null && db.isOpen()) {
                db.close();
            }
            ErrorLogger2.getInstance().logException(e);
        }
    }

    /**
     * To Get UCD Details
     *
     * @param claim_id - ClaimId
     * @return - UCD Details
     */
    public ClaimForm getUcdDetail(String claim_id) {

        // Reads the first policy row for a claim into a ClaimForm. The form is built before the
        // row check, so a missing claim gives an empty form, and a failed read returns the form
        // filled up to the failing column.
        SQLiteDatabase db = null;
        Cursor cursor = null;
        ClaimForm claim = null;

        try {
            db = this.getWritableDatabase();
            cursor = db.rawQuery(ClaimApplication
                    .getInstance().getApiList().getUCDDetail() + "?",
                    new String[]{String.valueOf(claim_id)});
            claim = new ClaimForm();
            cursor.getCount();
            if (cursor.moveToFirst()) {
                claim.claimNo = cursor.getString(cursor
                        .getColumnIndex("ClaimNo"));
                claim.policyId = cursor.getString(cursor
                        .getColumnIndex("PolicyId"));
                claim.policyType = cursor.getString(cursor
                        .getColumnIndex("PolicyType"));
                // UserId is stored encrypted by insertPolicy and updatePolicy, so it is decrypted
                // here with the same context before it reaches the form; the other columns are
                // plain text.
                claim.userId = CryptoUtils
                        .decryptString(cursor.getString(cursor
                                .getColumnIndex("UserId")), this.context);
                claim.address1 = cursor.getString(cursor
                        .getColumnIndex("Address1"));
                claim.address2 = cursor.getString(cursor
                        .getColumnIndex("Address2"));
                claim.address3 = cursor.getString(cursor
                        .getColumnIndex("Address3"));
                claim.landmark = cursor.getString(cursor
                        .getColumnIndex("Landmark"));
                claim.state = cursor.getString(cursor
                        .getColumnIndex("State"));
                claim.city = cursor.getString(cursor.getColumnIndex("City"));
                claim.pin = cursor.getString(cursor.getColumnIndex("Pin"));
                claim.contactNo1 = cursor.getString(cursor
                        .getColumnIndex("ContactNo1"));
                claim.contactNo2 = cursor.getString(cursor
                        .getColumnIndex("ContactNo2"));
                claim.mobileNo = cursor.getString(cursor
                        .getColumnIndex("MobileNo"));
                claim.customerSatisfactionIndex = cursor
                        .getString(cursor
                                .getColumnIndex("CustomerSatisfactionIndex"));
                // Read last because the column exists only after completeSchema added it; a null
                // here becomes an empty string.
                claim.isToBeUploaded = cursor.getString(cursor
                        .getColumnIndex("IsToBeUploaded"));
                if (claim.isToBeUploaded == null) {
                    claim.isToBeUploaded = "";
                }
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            ErrorLogger2.getInstance().logException(e);
            if (cursor != null) {
                cursor.close();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
        return claim;
    }

    /**
     * Returns column 0 of the last row the city query gives for the id, or an empty string when
     * nothing matches or the query fails.
     */
    public String getCityName(String cityId) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        String cityName = "";
        try {
            db = this.getWritableDatabase();
            ClaimApplication.getInstance().getApiList().AppDB_columnNames_city();
            cursor = db.rawQuery(ClaimApplication
                    .getInstance().getApiList().getcityName() + "?",
                    new String[]{String.valueOf(cityId)});
            if (cursor.moveToFirst()) {
                do {
                    cityName = cursor.getString(0);
                } while (cursor.moveToNext());
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger2.getInstance().logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
        return cityName;
    }

    /**
     * Adds the default document row for a claim only when the lookup query returns no row, so
     * calling it again for the same claim leaves the existing row and its flags alone. Failures
     * are logged and not passed on.
     */
    public void insertDocumentValidation(String claim_no) {
        Cursor documentCursor = null;
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
            documentCursor = db.rawQuery(ClaimApplication
                    .getInstance().getApiList().insertDocumentValidation()
                    + "?", new String[]{String.valueOf(claim_no)});
            ContentValues documentValues = new ContentValues();
            // getCount runs the query; zero rows is the only case that leads to an insert.
            if (documentCursor.getCount() <= 0) {
                documentValues.put("ClaimNo", claim_no);

                // All five document flags start at 0 in a new row.
                documentValues.put("claimForm", 0);

                documentValues.put("policyCopy", 0);

                documentValues.put("dlCopy", 0);

                documentValues.put("rcCopy", 0);

                documentValues.put("estimateCopy", 0);
                db.insert(documentTable, null, documentValues);
            }

        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger2.getInstance().logException(e);
        } finally {
            try {
                // If getWritableDatabase failed, db is still null here and the
                // NullPointerException this block raises is caught by the catch just below, which
                // only writes an empty debug log line.
                db.rawQuery("COMMIT", null);
                if (documentCursor != null) {
                    documentCursor.close();
                }
                db.close();
            } catch (Exception e) {
                Log.d("", "");
            }
        }
    }

    /**
     * To insert Garage
     *
     * @param garage - Garage to store
     * @param flag   - not used
     */
    public void insertGarage(Garage garage, int flag) {

        // Inserts one garage row built from the Garage's getters. GarageId is the table's primary
        // key, and SQLiteDatabase.insert reports a conflict by returning -1 instead of throwing,
        // so a second insert for the same id leaves the stored row unchanged; updateGarage changes
        // an existing one.
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("GarageId", garage.getGarageId());
            values.put("GarageName", garage.getGarageName());
            values.put("GarageLatitude", garage.getLatitude());
            values.put("GarageLongitude", garage.getLongitude());
            values.put("GarageVerified ", garage.getVerified());
            values.put("GarageActiveFlag", garage.getActiveFlag());
            values.put("Address1", garage.getAddress1());
            values.put("Address2", garage.getAddress2());
            values.put("Address3", garage.getAddress3());
            values.put("Landmark", garage.getLandmark());
            values.put("State", garage.getState());
            values.put("City", garage.getCity());

            values.put("Pincode", garage.getPincode());
            values.put("ContactNo", garage.getContactNo());
            values.put("ContactPerson", garage.getContactPerson());
            // Employee id, capability and garage type are stored as empty strings when null; the
            // other getters are stored as they come, null included.
            values.put("GarageEmployeeId", garage.getEmployeeId() == null ? "" : garage.getEmployeeId());
            values.put("Capability", garage.getCapability() == null ? "" : garage.getCapability());
            values.put("GarageType", garage.getGarageType() == null ? "" : garage.getGarageType());
            // A garage inserted here is marked as serviced and not waiting for upload, the same
            // pair updateGarage sets when its update argument is true.
            values.put("IsService", "Y");
            values.put("IsUploading", "N");
            db.insert(garageTable, null, values);

        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger2.getInstance().logException(e);
        } finally {
            if (db != null && db.isOpen()) {
                db.rawQuery("COMMIT", null);
                db.close();
            }
        }
    }

    /**
     * Adds a new reason row even if the claim already has one, so repeated calls give several rows
     * for a claim; updateAssignedReason rewrites every row with that claim number, and
     * getAssignment reads the first row its query returns.
     */
    public void insertAssignedReason(String claimNo, String assignreasonid,
            String remarks, String assignreason, String investigateRemark,
            String investgateFlag) {
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("ClaimNo", claimNo);
            values.put("AssignedReason_id", assignreasonid);
            values.put("AssignedReason", assignreason);
            values.put("Remark", remarks);
            values.put("InvestigateRemark", investigateRemark);
            values.put("InvestigationFlag", investgateFlag);
            db.insert(assignedReasonTable, null, values);
        } catch (Exception e) {
            e.getMessage();
            ErrorLogger2.getInstance().logException(e);
        } finally {
            if (db != null && db.isOpen()) {
                db.rawQuery("COMMIT", null);
                db.close();
            }
        }
    }

    /**
     * Create Table for OCR Manufacturer
     */
    public void createManufacturerTable() {
        // Same definition as in onCreate; the column name ManufaturedType is spelled as the
        // queries against this table expect it.
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
            db.execSQL(ClaimApplication.getInstance().getApiList().tablequery()
                    + manufacturerTable
                    + " (ClaimNo TEXT, ManufaturedType TEXT)");
            db.close();
        } catch (Exception e) {
            if (db != null && db.isOpen()) {
                db.close();
            }
            ErrorLogger2.getInstance().logException(e);
        }
    }

    /**
     * To insert Sync Log
     *
     * @param Action          - Action
     * @param UserId          - Logged in UserId
     * @param GPSLocation     - GPS Locations details
     * @param LogDateTime     - Logged DateTime
     * @param ClaimNo         - Claim Number
     * @param VehicleRegNo    - Vehicle Registration Number
     * @param SyncedDateTime  - Synced DateTime
     * @param SurveyDateTime  - Survey DateTime
     * @param TypeOfSurvey    - Survey Type
     * @param Status          - Status
     * @param Reason          - Reasons
     * @param PolicyNo        - Policy Number
     * @param HitCount        - Hit Count
     * @return - Row id returned by the insert, or 0 if an exception occurred
     */
    public long insertSyncLog(String Action, String UserId,
            String GPSLocation, String LogDateTime, String ClaimNo,
            String VehicleRegNo, String SyncedDateTime,
            String SurveyDateTime, String TypeOfSurvey, String Status,
            String Reason, String PolicyNo, int HitCount) {

        // Copies of the two time stamps; only these copies may be replaced by the current time
        // below, the arguments themselves stay unchanged.
        String syncdate = SyncedDateTime;
        String surveydate = SurveyDateTime;

        // For the SyncClaim and FailureSyncClaim actions only, an empty or single-space sync time
        // is replaced by the current time in the pattern dd-MMM-yyyy HH:mm:ss:SSS, whose month
        // text follows the device's default locale. For any other action the given sync time is
        // stored as is. A null Action, or a null sync time with one of these actions, throws
        // before the try.
        if (Action.equals("SyncClaim") && (SyncedDateTime.equals("") || SyncedDateTime.equals(null) || SyncedDateTime.equals(" "))) {
            syncdate = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss:SSS")
                    .format(new Date());
        } else if(Action.equals("FailureSyncClaim") && (SyncedDateTime.equals("") || SyncedDateTime.equals(null) || SyncedDateTime.equals(" ")))
            syncdate=new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss:SSS").format(new Date());

        // The survey time is filled in the same way for every action; a null SurveyDateTime throws
        // NullPointerException to the caller because this check runs before the try.
        if ((SurveyDateTime.equals("") || SurveyDateTime.equals(null) || SurveyDateTime.equals(" "))) {
            surveydate = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss:SSS")
                    .format(new Date());
        }
        ContentValues values = new ContentValues();

        SQLiteDatabase db = null;
        // Stays 0 when an exception is thrown; a failed insert that returns instead of throwing
        // yields -1 from SQLiteDatabase.insert, so 0 and -1 both mean nothing was stored.
        long rowid = 0;
        try {
            db = this.getWritableDatabase();

            // AppId is always 1 and Source always Mobile. AppId is declared TEXT, so SQLite's
            // column affinity stores the number as the text 1.
            values.put("AppId", 1);
            values.put("Action", Action);
            values.put("Source", "Mobile");
            values.put("UserId", UserId);
            values.put("GPSLocationPoints", GPSLocation);
            values.put("LogDateTime", LogDateTime);
            values.put("ClaimNo", ClaimNo);
            values.put("VehRegNo", VehicleRegNo);
            values.put("SynchedDateTime", syncdate);
            values.put("SurveyDateTime", surveydate);
            values.put("TypeOfSurvey", TypeOfSurvey);
            values.put("Status", Status);
            values.put("Reason", Reason);
            values.put("PolicyNo", PolicyNo);
            values.put("HitCount", HitCount);
            rowid = db.insert(logTable, null, values);
        } catch (Exception e) {
            ErrorLogger2.getInstance().logException(e);
        } finally {
            if (db != null && db.isOpen()) {
                db.rawQuery("COMMIT", null);
                db.close();
            }
        }
        return rowid;
    }

    /**
     * True for null, an empty string and the text null in any letter case; anything else,
     * including a string of spaces, is not blank. For example " " returns false while "NULL"
     * returns true.
     */
    public boolean isBlank(String inStr) {
        boolean out = false;
        try {
            if (inStr == null) {
                return true;
            }
            if (inStr.length() == 0) {
                return true;
            }
            if (inStr.equalsIgnoreCase("null")) {
                return true;
            }
        } catch (Exception e) {
            ErrorLogger2.getInstance().logException(e);
        }
        return out;
    }

    /**
     * The id is encrypted with CryptoUtils before it is stored, so readers of this table must
     * decrypt it with a context as well.
     */
    public void insertUserId(String userid) {
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("UserId", CryptoUtils.encryptString(userid,
                    this.context));
            db.insert(userTable, null, values);
        } catch (Exception e) {
            e.getMessage();
            ErrorLogger2.getInstance().logException(e);
        } finally {
            if (db != null && db.isOpen()) {
                db.rawQuery("COMMIT", null);
                db.close();
            }
        }
    }

    /**
     * Returns an empty string when the claim has no row or the query fails, and null when the
     * row's mileage column is null, since the value is copied without a check.
     */
    public String getMileage(String claimId) {
        String mileage = "";
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
            Cursor c = db
                    .rawQuery(
                            ClaimApplication.getInstance().getApiList()
                                    .GetMileage()
                                    + "?", new String[]{String.valueOf(claimId)});
            if (c.moveToFirst()) {
                mileage = c.getString(c
                        .getColumnIndex("Mileage_Kms_Meter_Reading"));
            }
            if (!c.isClosed()) {
                c.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger2.getInstance().logException(e);
        } finally {
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
        return mileage;
    }

    /**
     * To Create EVR Table
     */
    public void createEvrTable() {
        // Same definition as in onCreate; MinValue and MaxValue are integers, which insertEvr
        // writes from its int arguments.
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
            db.execSQL(ClaimApplication.getInstance().getApiList().tablequery()
                    + evrTable
                    + " (EVRStatus TEXT, MinValue INTEGER, MaxValue INTEGER, NOL TEXT, NOL_NAME TEXT, SubProductCode TEXT, SubProductName TEXT)");
            db.close();
        } catch (Exception e) {
            if (db != null && db.isOpen()) {
                db.close();
            }
            ErrorLogger2.getInstance().logException(e);
        }
    }

    /**
     * Stores the password encrypted in the Pass table; getPassword reads the last stored row and
     * decrypts it, so each call adds a row and the newest one is the one read back.
     */
    public void insertPassword(String password) {
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("Pwd", CryptoUtils.encryptString(password,
                    this.context));
            db.insert("Pass", null, values);
        } catch (Exception e) {
            e.getMessage();
            ErrorLogger2.getInstance().logException(e);
        } finally {
            if (db != null && db.isOpen()) {
                db.rawQuery("COMMIT", null);
                db.close();
            }
        }
    }

    /**
     * Insert Quotation
     *
     * @param claim_id   - Claim ID
     * @param quotations - Quotations
     */
    public void insertQuotation(String claim_id, String quotations) {
        // Splits the '~' string into nine positions in this order: ownership serial, quotation
        // available, amount, expected quotation, buyer name, buyer phone, superdari flag, missing
        // parts, remarks. Fewer than nine fields throw ArrayIndexOutOfBoundsException, which is
        // logged, and no row is stored.
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("ClaimNo", claim_id);
            // The -1 limit keeps trailing empty fields, so "a~b~~~~~~~" still gives nine entries
            // with the last seven empty.
            String[] quotation = quotations.split("~", -1);

            values.put("OwnershipSerialNo", quotation[0]);
            values.put("QuotationAvailableAny", quotation[1]);
            // Positions 2 to 5 go through isBlank, so the text null becomes an empty string;
            // positions 0, 1, 6, 7 and 8 are stored unchanged.
            if (isBlank(quotation[2])) {
                quotation[2] = "";
            }
            values.put("QuotationAmount", quotation[2]);
            if (isBlank(quotation[3])) {
                quotation[3] = "";
            }
            values.put("ExpectedQuotation", quotation[3]);
            if (isBlank(quotation[4])) {
                quotation[4] = "";
            }
            values.put("BuyerName", quotation[4]);
            if (isBlank(quotation[5])) {
                quotation[5] = "";
            }
            values.put("BuyerTelNo", quotation[5]);
            values.put("IsVehicleSuperdari", quotation[6]);
            values.put("VehiclePartsMissingDetails", quotation[7]);
            values.put("Remarks", quotation[8]);
            db.insert(quotationTable, null, values);

        } catch (Exception e) {
            e.getMessage();
            ErrorLogger2.getInstance().logException(e);
        } finally {
            if (db != null && db.isOpen()) {
                db.rawQuery("COMMIT", null);
                db.close();
            }
        }
    }

    /**
     * Sets IsToBeUploaded to the given status on every row of the named table whose ClaimNo equals
     * id. The table must have both columns; the four tables completeSchema extends do. An update
     * that matches no row changes nothing and raises no error.
     */
    public void updateUploadFlag(String id, String status, String table) {

        SQLiteDatabase db = null;
        ContentValues values = new ContentValues();

        try {
            db = this.getWritableDatabase();

            values.put("IsToBeUploaded", status);
            db.update(table, values, "ClaimNo=?", new String[]{String.valueOf(id)});
            db.rawQuery("COMMIT", null);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger2.getInstance().logException(e);
        } finally {
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
    }

    /**
     * Delete all rows from the given table
     *
     * @param table - Table name
     */
    public void deleteFromTable(String table) {

        // Passing null as the where clause makes SQLiteDatabase.delete remove every row of the
        // table while keeping the table and its columns.
        SQLiteDatabase db = null;

        try {
            db = this.getWritableDatabase();
            db.delete(table, null, null);

            db.close();
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger2.getInstance().logException(e);
        } finally {
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
    }

    /**
     * Insert Salvage
     *
     * @param claim_id - Claim Id
     * @param salvages - Salvage Details
     */
    public void insertSalvage(String claim_id, String salvages) {
        // Builds one salvage row from a '~' string: positions 0 to 19 fill the base columns, and
        // positions 20 to 29 fill SuperdariStatus, InvestigationStatus, IsPartial, IsComplete,
        // SalvageFlag, Garage_ID and the four Gd columns. With fewer than 20 fields the outer
        // catch logs the error and nothing is stored.
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("ClaimNo", claim_id);
            // A space is appended before splitting, so the last field always ends with a space,
            // which is why the later positions are trimmed. For example "a~b" becomes "a~b " and
            // splits into a and "b ".
            String[] salvage = (salvages + " ").split("~", -1);
            // Positions 0 to 19 are stored untrimmed. Position 19 is last when the input has
            // exactly 20 fields, and then keeps the trailing space that was appended.
            values.put("IdvPostNegotiation", salvage[0]);
            values.put("ExpectedSalvageQuote", salvage[1]);
            values.put("MaximumRepairLiability", salvage[2]);
            values.put("ParkingCharges", salvage[3]);
            values.put("AssessmentCharges", salvage[4]);
            values.put("VehicleUnderHypothication", salvage[5]);
            values.put("BankName", salvage[6]);
            values.put("BankLocation", salvage[7]);
            values.put("LoanAccountNo", salvage[8]);
            values.put("CurrentOutstandingForeclosureAmount", salvage[9]);
            values.put("PreClosureAmountValidityDate", salvage[10]);
            values.put("PayeeNamePayableLocation", salvage[11]);
            values.put("RegistrationDate", salvage[12]);
            values.put("ManufacturingYear", salvage[13]);

            values.put("ModelVariant", salvage[14]);
            values.put("EngineNo", salvage[15]);
            values.put("ChassisNo", salvage[16]);
            values.put("Colour", salvage[17]);
            values.put("Mileage_Kms_Meter_Reading", salvage[18]);

            values.put("FueltypeString", salvage[19]);
            // a failure in the trailing fields still stores the values read so far
            try {
                // Position 20 is not trimmed: when it is the last field it ends with the appended
                // space, which is not equal to "", so a value such as "x " is stored with that
                // space.
                if (salvage[20] == null
                        || salvage[20].equalsIgnoreCase("")) {
                    values.put("SuperdariStatus", "");
                } else {
                    values.put("SuperdariStatus", salvage[20]);
                }

                // From here on each field is trimmed, and an empty result stores an empty string.
                // Positions missing from a short input throw ArrayIndexOutOfBoundsException; the
                // inner catch ends the series, so a 22-field input stores values up to
                // InvestigationStatus and skips the rest.
                if (salvage[21].trim() == null
                        || salvage[21].trim().equalsIgnoreCase("")) {
                    values.put("InvestigationStatus", "");
                } else {
                    values.put("InvestigationStatus", salvage[21].trim());
                }

                if (salvage[22].trim() == null
                        || salvage[22].trim().equalsIgnoreCase("")) {
                    values.put("IsPartial", "");
                } else {
                    values.put("IsPartial", salvage[22].trim());
                }

                // The trimmed value is written back into the array; the test and the put below
                // then use that same trimmed text.
                salvage[23] = salvage[23].trim();
                if (salvage[23].trim() == null
                        || salvage[23].trim().equalsIgnoreCase("")) {
                    values.put("IsComplete", "");
                } else {
                    values.put("IsComplete", salvage[23].trim());
                }

                salvage[24] = salvage[24].trim();

                if (salvage[24].trim() == null
                        || salvage[24].trim().equalsIgnoreCase("")) {
                    values.put("SalvageFlag", "");
                } else {
                    values.put("SalvageFlag", salvage[24].trim());
                }

                // The garage id is kept as text; the Garage_ID column is TEXT, so it is not
                // checked against the garage table.
                String garageid = salvage[25].trim();
                if (garageid.trim() == null
                        || garageid.trim().equalsIgnoreCase("")) {
                    values.put("Garage_ID", "");
                } else {
                    values.put("Garage_ID", garageid);
                }

                String gdAddress = salvage[26].trim();
                if (gdAddress.trim() == null
                        || gdAddress.trim().equalsIgnoreCase("")) {

                    values.put("Gd_Address", "");
                } else {

                    values.put("Gd_Address", gdAddress);
                }

                String gdContactNumber = salvage[27].trim();

                if (gdContactNumber.trim() == null
                        || gdContactNumber.trim().equalsIgnoreCase("")) {
                    values.put("Gd_Contact_Number", "");
                } else {
                    values.put("Gd_Contact_Number", gdContactNumber);
                }

                String gdName = salvage[28].trim();
                if (gdName.trim() == null || gdName.trim().equalsIgnoreCase("")) {
                    values.put("Gd_Name", "");
                } else {
                    values.put("Gd_Name", gdName);
                }

                String gdPerson = salvage[29].trim();
                if (gdPerson.trim() == null || gdPerson.trim().equalsIgnoreCase("")) {
                    values.put("Gd_Person", "");
                } else {
                    values.put("Gd_Person", gdPerson);
                }
            } catch (Exception e) {
                e.printStackTrace();
                ErrorLogger2.getInstance().logException(e);
            }
            // The insert runs after the inner try, so a short input still stores one row with
            // every field read before the failure.
            db.insert(salvageTable, null, values);

        } catch (Exception e) {
            e.getMessage();
            ErrorLogger2.getInstance().logException(e);
        } finally {
            if (db != null && db.isOpen()) {
                db.rawQuery("COMMIT", null);
                db.close();
            }
        }
    }

    /**
     * Adds the IsToBeUploaded column to the table if it is missing
     */
    public void addIsToBeUploadedColumn(List column, String table) {
        // Adds the column only when it is not in the given list, so the caller must pass the
        // table's current columns, as from getColumnNames. Only SQLException is caught; a null
        // list throws NullPointerException to the caller.
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
            // The column is added as text with no default, so existing rows get null, which the
            // readers turn into an empty string.
            if (!column.contains("IsToBeUploaded")) {
                db.execSQL("ALTER TABLE "
                        + table
                        + " ADD COLUMN IsToBeUploaded text");
            }
        } catch (SQLException e1) {
            e1.printStackTrace();
            ErrorLogger2.getInstance().logException(e1);
        } finally {
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
    }

    /**
     * Clears the stored garage location of a claim
     */
    public void deleteLatLong(int id, String claimId) {
        // The garage id is placed directly into the statement text while the claim number is bound
        // as a parameter; the statement from the API list has to end just before the id so that
        // the appended and Claimno condition follows it.
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
            // With id 7 the statement ends in "7 and Claimno =?", and the claim id fills that last
            // placeholder.
            String update = ClaimApplication.getInstance().getApiList()
                    .deleteLatLong()
                    + id
                    + " and Claimno =?";
            Log.d("query", update);
            db.execSQL(update, new Object[]{String.valueOf(claimId)});
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger2.getInstance().logException(e);
        }
    }

    /**
     * Insert Policy
     *
     * @param claim_id - ClaimId
     * @param policy   - Policy
     */
    public void insertPolicy(String claim_id, String policy) {
        // Expects fourteen '~' fields in this order: policy id, policy type, user id, three
        // address lines, landmark, state, city, pin, two contact numbers, mobile number and
        // satisfaction index. Fewer fields throw ArrayIndexOutOfBoundsException, which is logged,
        // and nothing is stored.
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("ClaimNo", claim_id);

            // The -1 limit keeps trailing empty fields, so an empty last field still gives 14.
            String[] policies = policy.split("~", -1);

            values.put("PolicyId", policies[0]);
            values.put("PolicyType", policies[1]);
            // Only the user id at position 2 is encrypted; getUcdDetail decrypts it with the same
            // context.
            values.put("UserId",
                    CryptoUtils.encryptString(policies[2], this.context));

            values.put("Address1", policies[3]);
            values.put("Address2", policies[4]);
            values.put("Address3", policies[5]);
            values.put("Landmark", policies[6]);
            values.put("State", policies[7]);

            values.put("City", policies[8]);
            values.put("Pin", policies[9]);
            values.put("ContactNo1", policies[10]);
            values.put("ContactNo2", policies[11]);
            values.put("MobileNo", policies[12]);
            values.put("CustomerSatisfactionIndex", policies[13]);

            db.insert(policyTable, null, values);

        } catch (Exception e) {
            e.getMessage();
            ErrorLogger2.getInstance().logException(e);
        } finally {
            if (db != null && db.isOpen()) {
                db.rawQuery("COMMIT", null);
                db.close();
            }
        }
    }

    /**
     * Adds a text column to the table if it is missing
     */
    public void addColumnIfMissing(List column, String table, String columnName) {
        // Adds a text column under the given name when the list lacks it; the name is placed
        // directly into the ALTER statement. The list is not updated, so a second call with the
        // same list and name issues the ALTER again and SQLite rejects it as a duplicate column,
        // which is caught as SQLException and logged.
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
            if (!column.contains(columnName)) {
                db.execSQL("ALTER TABLE " + table + " ADD COLUMN "
                        + columnName + " text");
            }
        } catch (SQLException e1) {
            e1.printStackTrace();
            ErrorLogger2.getInstance().logException(e1);
        } finally {
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
    }

    /**
     * Returns the table's column names in their declared order, or null when the query fails, for
     * example because the table does not exist. The names come from the cursor's column list, so a
     * table with no rows still gives its full set of names.
     */
    public String[] getColumnNames(String registrationTable) {
        String[] columnsNames = null;
        SQLiteDatabase db = null;
        try {
            db = this.getReadableDatabase();
            // A null projection selects every column, which is what makes the cursor's column
            // names equal to the table's columns.
            Cursor cur = db.query(registrationTable, null, null, null, null,
                    null, null);
            columnsNames = cur.getColumnNames();
            for (int i = 0; i < columnsNames.length; i++) {

            }
            db.close();
        } catch (Exception e) {
            Log.d("", e.toString());
            if (db != null && db.isOpen()) {
                db.close();
            }
            return null;
        }
        return columnsNames;
    }

    /**
     * Adds one EVR range row; MinValue and MaxValue are stored as integers. Repeated calls add
     * more rows, and getEvrCount reports how many are stored.
     */
    public void insertEvr(String evrStatus, int min, int max, String nol,
            String nolName, String code, String name) {
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("EVRStatus", evrStatus);
            values.put("MinValue", min);
            values.put("MaxValue", max);
            values.put("NOL", nol);
            values.put("NOL_NAME", nolName);
            values.put("SubProductCode", code);
            values.put("SubProductName", name);
            db.insert(evrTable, null, values);

        } catch (Exception e) {
            e.getMessage();
        } finally {
            if (db != null && db.isOpen()) {
                db.rawQuery("COMMIT", null);
                db.close();
            }
        }
    }

    /**
     * Adds the IsPartial and IsComplete columns to the table if they are missing
     */
    public void addIsPartialColumns(List Columns, String table) {
        // Checks IsPartial and IsComplete separately, so a table that already has one of them gets
        // only the other. If the first ALTER throws SQLException, the second is skipped.
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
            if (!Columns.contains("IsPartial")) {
                db.execSQL("ALTER TABLE "
                        + table
                        + " ADD COLUMN IsPartial text");
            }
            if (!Columns.contains("IsComplete")) {
                db.execSQL("ALTER TABLE "
                        + table
                        + " ADD COLUMN IsComplete text");
            }
        } catch (SQLException e1) {
            e1.printStackTrace();
            ErrorLogger2.getInstance().logException(e1);
        } finally {
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
    }

    /**
     * Adds a claim and flag row to the FT request table; repeated calls for one claim add further
     * rows.
     */
    public void insertFtRequest(String claim_id, String ftFlag) {
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("claim_no", claim_id);
            values.put("ft_request", ftFlag);
            db.insert(ftRequestTable, null, values);
        } catch (Exception e) {
            e.getMessage();
            ErrorLogger2.getInstance().logException(e);
        } finally {
            if (db != null && db.isOpen()) {
                db.rawQuery("COMMIT", null);
                db.close();
            }
        }
    }

    /**
     * Writes all given cities in one transaction with one compiled statement reused for every row.
     * Every element must be a CityRecord and every bound value non-null: a ClassCastException, or
     * the exception bindString throws on null, stops the loop and the whole batch is rolled back.
     */
    public void saveStateCities(List cities) {
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
            // Running the rows in one transaction means one commit for the whole list instead of
            // one per city.
            db.beginTransaction();
            // Insert or Replace works with the cities table's primary key (StateId, CityId): a
            // pair already stored has its row replaced, so saving the same list twice leaves one
            // row per pair.
            SQLiteStatement stmt = db
                    .compileStatement("Insert or Replace into "
                            + citiesTable
                            + "(StateId,CityId,States,City) values(?,?,?,?)");
            for (int i = 0; i < cities.size(); i++) {
                stmt.bindString(1, ((CityRecord) cities.get(i)).getStateId());
                stmt.bindString(2, ((CityRecord) cities.get(i)).getCityId());
                stmt.bindString(3, ((CityRecord) cities.get(i)).getStateName());
                stmt.bindString(4, ((CityRecord) cities.get(i)).getCityName());
                stmt.execute();
            }
            // Reached only when every row ran; without it, endTransaction rolls the batch back.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            ErrorLogger2.getInstance().logException(e);
        } finally {
            // endTransaction commits only if setTransactionSuccessful ran, otherwise it undoes
            // every insert of this call.
            db.endTransaction();
            db.close();
        }
    }

    /**
     * Lists column 0 of every city row whose States column equals the given name, in query order;
     * an unknown state or a failed query gives an empty list.
     */
    public List getCitiesByState(String stateName) {
        List labels = new ArrayList();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = this.getWritableDatabase();
            String[] cityColumns = { ClaimApplication.getInstance()
                    .getApiList().AppDB_columnNames_city() };
            String[] where = { stateName };

            cursor = db.query(false, citiesTable,
                    cityColumns, "States=?",
                    where, null, null, null, null, null);

            if (cursor.moveToFirst()) {
                do {
                    labels.add(cursor.getString(0));
                } while (cursor.moveToNext());
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger2.getInstance().logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
        return labels;
    }

    /**
     * True when the query from isFilledSlvgFirst() returns at least one row for the claim, false
     * when it returns none or fails.
     */
    public boolean isSalvageFirstFilled(String claimId) {
        SQLiteDatabase db = null;
        Cursor slvgCursor = null;
        boolean slvgFlag = false;
        try {
            db = this.getWritableDatabase();
            String query = ClaimApplication.getInstance().getApiList()
                    .isFilledSlvgFirst()
                    + "?";
            slvgCursor = db.rawQuery(query, new String[]{String.valueOf(claimId)});
            if (slvgCursor.getCount() > 0) {
                slvgFlag = true;
                if (!slvgCursor.isClosed()) {
                    slvgCursor.close();
                }
                // The return inside the try still runs the finally, which closes the cursor again
                // and closes the connection.
                return true;
            }
            if (!slvgCursor.isClosed()) {
                slvgCursor.close();
            }
        } catch (Exception e) {
            ErrorLogger2.getInstance().logException(e);
            if (slvgCursor != null) {
                slvgCursor.close();
            }
        } finally {
            if (slvgCursor != null) {
                slvgCursor.close();
            }
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
        return slvgFlag;
    }

    /**
     * To Check whether Garage Exists on Particular Garage ID or not
     * @param id - Garage ID
     * @return - True; If garage Exists , False : if garage not exist
     */
    public boolean isGarageExist(int id) {
        // The id is appended to the query text without quotes; getGarage quotes the same id, so
        // the query from checkIfGarageExist() must end where a value is expected.
        SQLiteDatabase db = null;
        new ContentValues();
        boolean isExist = false;
        try {
            db = this.getWritableDatabase();
            // A count of one or more means the garage exists; any exception leaves the result
            // false.
            Cursor cur = db.rawQuery(ClaimApplication.getInstance().getApiList().checkIfGarageExist() + id, null);
            if (cur.getCount() >= 1) {
                isExist = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger2.getInstance().logException(e);
        } finally {
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
        return isExist;
    }

    /**
     * Updates the stored garage
     *
     * @param garage - Garage details
     * @param flag   - not used
     * @param update - True marks the garage as serviced, False as waiting for upload
     * @return - True if the update ran without an exception
     */
    public boolean updateGarage(Garage garage, int flag, boolean update) {
        // Rewrites every column of the garage row with the same GarageId from the Garage's
        // getters. It returns true whenever no exception was thrown, even when no row had that id
        // and nothing changed, so it does not tell callers whether the garage was stored.
        ContentValues values = new ContentValues();
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();

            values.put("GarageId", garage.getGarageId());
            values.put("GarageName", garage.getGarageName());
            values.put("GarageLatitude", garage.getLatitude());
            values.put("GarageLongitude", garage.getLongitude());
            values.put("GarageVerified ", garage.getVerified());
            values.put("GarageActiveFlag", garage.getActiveFlag());
            values.put("Address1", garage.getAddress1());
            values.put("Address2", garage.getAddress2());
            values.put("Address3", garage.getAddress3());
            values.put("Landmark", garage.getLandmark());
            values.put("State", garage.getState());
            values.put("City", garage.getCity());

            values.put("Pincode", garage.getPincode());
            values.put("ContactNo", garage.getContactNo());
            values.put("ContactPerson", garage.getContactPerson());
            values.put("GarageEmployeeId", garage.getEmployeeId() == null ? "" : garage.getEmployeeId());
            values.put("Capability", garage.getCapability() == null ? "" : garage.getCapability());
            values.put("GarageType", garage.getGarageType() == null ? "" : garage.getGarageType());
            // True stores the serviced pair Y and N, the same as insertGarage; false flips both to
            // N and Y.
            if (update) {
                values.put("IsService", "Y");
                values.put("IsUploading", "N");
            } else {
                values.put("IsService", "N");
                values.put("IsUploading", "Y");
            }

            // GarageId is the primary key, so at most one row matches; GarageId itself is written
            // back with the same value.
            db.update(garageTable, values, "GarageId=?", new String[] { String.valueOf(garage.getGarageId()) });
            db.rawQuery("COMMIT", null);
            if (db != null && db.isOpen()) {
                db.close();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger2.getInstance().logException(e);
        } finally {
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
        return false;
    }

    /**
     * Updates the assigned reason of a claim
     */
    public void updateAssignedReason(String claimNo, String assignreasonid,
            String remarks, String assignreason, String investigateRemark,
            String investgateFlag) {
        // Rewrites all reason fields on every row with this claim number; ClaimNo is written back
        // unchanged. A claim with no row is not inserted, so insertAssignedReason must run first.
        SQLiteDatabase db = null;
        ContentValues values = new ContentValues();
        try {
            db = this.getWritableDatabase();
            values.put("ClaimNo", claimNo);
            values.put("AssignedReason_id", assignreasonid);
            values.put("AssignedReason", assignreason);
            values.put("Remark", remarks);
            values.put("InvestigateRemark", investigateRemark);
            values.put("InvestigationFlag", investgateFlag);
            db.update(assignedReasonTable, values, "ClaimNo=?", new String[]{String.valueOf(claimNo)});
            db.rawQuery("COMMIT", null);

        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger2.getInstance().logException(e);
        } finally {
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
    }

    /**
     * Updates the stored salvage details of a claim
     *
     * @param claim - Claim Id
     * @param val   - Salvage details separated by '~'
     */
    public void updateSalvage(String claim, String val) {
        // Same field layout and parsing as insertSalvage, applied as an update to every salvage
        // row with this claim number. A claim with no salvage row stays without one, since this
        // never inserts.
        SQLiteDatabase db = null;
        ContentValues values = new ContentValues();
        try {
            db = this.getWritableDatabase();

            // As in insertSalvage, the appended space lets the trimmed fields below drop it, while
            // positions 0 to 20 keep it when they are the last field.
            String[] salvage = (val + " ").split("~", -1);
            values.put("IdvPostNegotiation", salvage[0]);
            values.put("ExpectedSalvageQuote", salvage[1]);
            values.put("MaximumRepairLiability", salvage[2]);
            values.put("ParkingCharges", salvage[3]);
            values.put("AssessmentCharges", salvage[4]);
            values.put("VehicleUnderHypothication", salvage[5]);
            values.put("BankName", salvage[6]);
            values.put("BankLocation", salvage[7]);
            values.put("LoanAccountNo", salvage[8]);
            values.put("CurrentOutstandingForeclosureAmount", salvage[9]);
            values.put("PreClosureAmountValidityDate", salvage[10]);
            values.put("PayeeNamePayableLocation", salvage[11]);
            values.put("RegistrationDate", salvage[12]);
            values.put("ManufacturingYear", salvage[13]);

            values.put("ModelVariant", salvage[14]);
            values.put("EngineNo", salvage[15]);
            values.put("ChassisNo", salvage[16]);
            values.put("Colour", salvage[17]);
            values.put("Mileage_Kms_Meter_Reading", salvage[18]);

            values.put("FueltypeString", salvage[19]);

            // a failure in the trailing fields still updates the values read so far
            try {
                if (salvage[20] == null
                        || salvage[20].equalsIgnoreCase("")) {
                    values.put("SuperdariStatus", "");
                } else {
                    values.put("SuperdariStatus", salvage[20]);
                }

                if (salvage[21].trim() == null
                        || salvage[21].trim().equalsIgnoreCase("")) {
                    values.put("InvestigationStatus", "");
                } else {
                    values.put("InvestigationStatus", salvage[21].trim());
                }

                if (salvage[22].trim() == null
                        || salvage[22].trim().equalsIgnoreCase("")) {
                    values.put("IsPartial", "");
                } else {
                    values.put("IsPartial", salvage[22].trim());
                }

                salvage[23] = salvage[23].trim();

                if (salvage[23].trim() == null
                        || salvage[23].trim().equalsIgnoreCase("")) {
                    values.put("IsComplete", "");
                } else {
                    values.put("IsComplete", salvage[23].trim());
                }

                salvage[24] = salvage[24].trim();
                if (salvage[24].trim() == null
                        || salvage[24].trim().equalsIgnoreCase("")) {
                    values.put("SalvageFlag", "");
                } else {
                    values.put("SalvageFlag", salvage[24].trim());
                }

                String garageid = salvage[25].trim();
                if (garageid.trim() == null
                        || garageid.trim().equalsIgnoreCase("")) {
                    values.put("Garage_ID", "");
                } else {
                    values.put("Garage_ID", garageid);
                }

                String gdAddress = salvage[26].trim();
                if (gdAddress.trim() == null
                        || gdAddress.trim().equalsIgnoreCase("")) {

                    values.put("Gd_Address", "");
                } else {

                    values.put("Gd_Address", gdAddress);
                }

                String gdContactNumber = salvage[27].trim();

                if (gdContactNumber.trim() == null
                        || gdContactNumber.trim().equalsIgnoreCase("")) {
                    values.put("Gd_Contact_Number", "");
                } else {
                    values.put("Gd_Contact_Number", gdContactNumber);
                }

                String gdName = salvage[28].trim();
                if (gdName.trim() == null || gdName.trim().equalsIgnoreCase("")) {
                    values.put("Gd_Name", "");
                } else {
                    values.put("Gd_Name", gdName);
                }

                String gdPerson = salvage[29].trim();

                if (gdPerson.trim() == null || gdPerson.trim().equalsIgnoreCase("")) {
                    values.put("Gd_Person", "");
                } else {
                    values.put("Gd_Person", gdPerson);
                }
            } catch (Exception e) {
                e.printStackTrace();
                ErrorLogger2.getInstance().logException(e);
            }

            // The update runs with whatever fields the inner try set, so a short input changes
            // only those columns and leaves the rest as stored.
            db.update(salvageTable, values, "ClaimNo=?", new String[] { String.valueOf(claim) });
            db.rawQuery("COMMIT", null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
    }

    /**
     * To get the stored garage for a garage id
     * @param id - Garage Id
     * @param flag - not used
     * @return - Garage; empty if not found
     */
    public Garage getGarage(int id, boolean flag) {
        // Returns a new Garage filled from the stored row, or left at its defaults when no row
        // matches or the query fails. The flag argument does not change the result.
        SQLiteDatabase db = null;
        new ContentValues();
        Garage g = new Garage();
        try {
            db = this.getWritableDatabase();
            // Unlike isGarageExist, this wraps the id in single quotes, so the value is compared
            // as text.
            Cursor cur = db.rawQuery(ClaimApplication.getInstance().getApiList().checkIfGarageExist() + "'"
                    + id + "'", null);
            if (cur.getCount() >= 1) {
                if (cur.moveToFirst()) {
                    g.setGarageId(cur.getInt(cur
                            .getColumnIndex("GarageId")));
                    g.setGarageName(cur.getString(cur
                            .getColumnIndex("GarageName")));
                    g.setActiveFlag(cur.getString(cur
                            .getColumnIndex("GarageActiveFlag")));
                    g.setVerified(cur
                            .getString(cur
                                    .getColumnIndex("GarageVerified")));
                    // Latitude and longitude are stored as text and parsed here; "12.5" becomes
                    // 12.5. A null or non-numeric value throws, and the catch returns the garage
                    // with only the fields set before it.
                    g.setLatitude(Double.parseDouble(cur
                            .getString(cur
                                    .getColumnIndex("GarageLatitude"))));
                    g.setLongitude(Double.parseDouble(cur
                            .getString(cur
                                    .getColumnIndex("GarageLongitude"))));
                    g.setAddress1(cur
                            .getString(cur
                                    .getColumnIndex("Address1")));
                    g.setAddress2(cur
                            .getString(cur
                                    .getColumnIndex("Address2")));
                    g.setAddress3(cur
                            .getString(cur
                                    .getColumnIndex("Address3")));
                    g.setLandmark(cur
                            .getString(cur
                                    .getColumnIndex("Landmark")));
                    g.setState(cur
                            .getString(cur
                                    .getColumnIndex("State")));
                    g.setCity(cur
                            .getString(cur
                                    .getColumnIndex("City")));
                    g.setPincode(cur
                            .getString(cur
                                    .getColumnIndex("Pincode")));
                    g.setContactNo(cur
                            .getString(cur
                                    .getColumnIndex("ContactNo")));
                    g.setContactPerson(cur
                            .getString(cur
                                    .getColumnIndex("ContactPerson")));
                    g.setEmployeeId(cur
                            .getString(cur
                                    .getColumnIndex("GarageEmployeeId")));
                    g.setCapability(cur
                            .getString(cur
                                    .getColumnIndex("Capability")));
                    g.setGarageType(cur
                            .getString(cur
                                    .getColumnIndex("GarageType")));

                }
            }
            if (!cur.isClosed()) {
                cur.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger2.getInstance().logException(e);
        } finally {
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
        return g;
    }


    /**
     * UpdateQuotation
     *
     * @param claim_id   - Claim Id
     * @param quotations - Quotation Answers
     */
    public void updateQuotation(String claim_id, String quotations) {

        // Same nine-position layout and blank handling as insertQuotation, applied as an update to
        // every quotation row with this claim number; fewer than nine fields throw before the
        // update, so nothing changes.
        SQLiteDatabase db = null;
        ContentValues values = new ContentValues();
        try {
            db = this.getWritableDatabase();

            String[] quotation = quotations.split("~", -1);
            values.put("OwnershipSerialNo", quotation[0]);
            values.put("QuotationAvailableAny", quotation[1]);
            if (isBlank(quotation[2])) {
                quotation[2] = "";
            }
            values.put("QuotationAmount", quotation[2]);
            if (isBlank(quotation[3])) {
                quotation[3] = "";
            }
            values.put("ExpectedQuotation", quotation[3]);
            if (isBlank(quotation[4])) {
                quotation[4] = "";
            }
            values.put("BuyerName", quotation[4]);
            if (isBlank(quotation[5])) {
                quotation[5] = "";
            }
            values.put("BuyerTelNo", quotation[5]);
            values.put("IsVehicleSuperdari", quotation[6]);
            values.put("VehiclePartsMissingDetails", quotation[7]);
            values.put("Remarks", quotation[8]);
            db.update(quotationTable, values, "ClaimNo=?", new String[]{String.valueOf(claim_id)});
            db.rawQuery("COMMIT", null);

        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger2.getInstance().logException(e);
        } finally {
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
    }

    /**
     * Update the stored policy details of a claim
     *
     * @param claim  - Claim Id
     * @param policy - Policy Details
     */
    public void updatePolicy(String claim, String policy) {

        // Same fourteen-position layout as insertPolicy, applied to every policy row with this
        // claim number; with fewer fields nothing is changed.
        SQLiteDatabase db = null;
        ContentValues values = new ContentValues();
        try {
            db = this.getWritableDatabase();
            // Split as in insertPolicy, keeping trailing empty fields.
            String[] policies = policy.split("~", -1);

            values.put("PolicyId", policies[0]);
            values.put("PolicyType", policies[1]);
            // The user id is encrypted again on every update, so the stored value always stays in
            // the form getUcdDetail decrypts.
            values.put("UserId",
                    CryptoUtils.encryptString(policies[2], this.context));
            values.put("Address1", policies[3]);
            values.put("Address2", policies[4]);
            values.put("Address3", policies[5]);
            values.put("Landmark", policies[6]);
            values.put("State", policies[7]);
            values.put("City", policies[8]);
            values.put("Pin", policies[9]);
            values.put("ContactNo1", policies[10]);
            values.put("ContactNo2", policies[11]);
            values.put("MobileNo", policies[12]);
            values.put("CustomerSatisfactionIndex", policies[13]);
            db.update(policyTable, values, "ClaimNo=?", new String[]{String.valueOf(claim)});
            db.rawQuery("COMMIT", null);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger2.getInstance().logException(e);
        } finally {
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
    }

    /**
     * Query for Instaspect Inspection option
     *
     * @param claimID - Claim Id
     * @return - Instaspect details of the last matching row, or null
     */
    public InspectionRecord queryInspection(String claimID) {
        // The connection and query are taken outside the try, so a failure there reaches the
        // caller instead of being logged.
        SQLiteDatabase db = getWritableDatabase();

        String queryString = ClaimApplication.getInstance()
                .getApiList().getInspectionDateTime()
                + "?";

        Cursor cursor = db.rawQuery(queryString, new String[]{String.valueOf(claimID)});
        InspectionRecord inspection = null;
        try {
            // Every row builds a new record, so the last matching row is the one returned; no row
            // leaves the result null. Positions 2 and 3 are IS_INSTASPECT_SURVEY and
            // INSTASPECT_DATE_TIME in the instaspect table's create order, so the query must
            // return the columns in that order.
            while (cursor.moveToNext()) {
                try {
                    inspection = new InspectionRecord();
                    inspection.setInstaspectSurvey(cursor.getInt(2));
                    inspection.setInstaspectDateTime(cursor.getString(3));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger2.getInstance().logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }

        return inspection;
    }

    /**
     * Get Inspection
     *
     * @param claim_id - calimId
     */
    public InspectionRecord getInspection(String claim_id) {
        // Returns the record queryInspection builds, null when no instaspect row exists for the
        // claim.
        return (queryInspection(claim_id));

    }

    /**
     * True when the isFilledinvstScnd() query returns a row for the claim; a failure gives false
     * and is not logged.
     */
    public boolean isInvestigationSecondFilled(String claimId) {
        SQLiteDatabase db = null;
        Cursor invstCursor = null;
        boolean invstFlag = false;
        try {
            db = this.getWritableDatabase();
            String query = ClaimApplication.getInstance().getApiList()
                    .isFilledinvstScnd()
                    + "?";
            invstCursor = db.rawQuery(query, new String[]{String.valueOf(claimId)});
            if (invstCursor.getCount() > 0) {
                invstFlag = true;
                if (!invstCursor.isClosed()) {
                    invstCursor.close();
                }
                return true;
            }
            if (!invstCursor.isClosed()) {
                invstCursor.close();
            }
        } catch (Exception e) {
            if (invstCursor != null) {
                invstCursor.close();
            }
        } finally {
            if (invstCursor != null) {
                invstCursor.close();
            }
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
        return invstFlag;
    }

    /**
     * True when the state and city query returns any row; the count is also written to the error
     * log under the tag statecount.
     */
    public boolean isStateCityFilled() {
        SQLiteDatabase db = null;
        Cursor stateCityCursor = null;
        boolean stateCityFlag = false;
        try {
            db = this.getWritableDatabase();
            String query = ClaimApplication.getInstance().getApiList()
                    .isFilledStateCity();
            stateCityCursor = db.rawQuery(query, null);
            Log.e("statecount", String.valueOf(stateCityCursor.getCount()));
            if (stateCityCursor.getCount() > 0) {
                stateCityFlag = true;
                if (!stateCityCursor.isClosed()) {
                    stateCityCursor.close();
                }
                return true;
            }
            if (!stateCityCursor.isClosed()) {
                stateCityCursor.close();
            }
        } catch (Exception e) {
            ErrorLogger2.getInstance().logException(e);
            if (stateCityCursor != null) {
                stateCityCursor.close();
            }
        } finally {
            if (stateCityCursor != null) {
                stateCityCursor.close();
            }
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
        return stateCityFlag;
    }

    /**
     * To create Document Table
     */
    public void createDocumentTable() {
        // No try here: a failing statement throws to the caller, and the connection is left open
        // after success.
        SQLiteDatabase db = null;
        db = this.getWritableDatabase();
        db.execSQL(ClaimApplication.getInstance().getApiList().tablequery()
                + documentTable
                + " (ClaimNo TEXT, claimForm INTEGER,policyCopy INTEGER,dlCopy INTEGER,rcCopy INTEGER,estimateCopy INTEGER)");
    }

    /**
     * To Check whether UCD is filled or Not
     *
     * @param claimid - ClaimId
     * @return - True; If UCD filled, False : If Not Filled
     */
    public boolean isUcdFilled(String claimid) {
        // True when the isFilledUCDDetail() query finds a row for the claim; the return inside the
        // try still runs the finally, which closes the cursor and connection.
        SQLiteDatabase mSqLiteDatabase = null;
        Cursor ucdcursor = null;
        boolean ucdFilled = false;

        try {
            mSqLiteDatabase = this.getWritableDatabase();
            String query = ClaimApplication.getInstance().getApiList()
                    .isFilledUCDDetail()
                    + "?";
            ucdcursor = mSqLiteDatabase.rawQuery(query, new String[]{String.valueOf(claimid)});

            if (ucdcursor.getCount() > 0) {
                ucdFilled = true;

                if (!ucdcursor.isClosed()) {
                    ucdcursor.close();
                }
                return true;
            }
            if (!ucdcursor.isClosed()) {
                ucdcursor.close();
            }
        } catch (Exception e) {

            ErrorLogger2.getInstance().logException(e);


            if (ucdcursor != null) {
                ucdcursor.close();
            }
        } finally {
            if (ucdcursor != null) {
                ucdcursor.close();
            }
            if (mSqLiteDatabase != null && mSqLiteDatabase.isOpen()) {
                mSqLiteDatabase.close();
            }
        }
        return ucdFilled;
    }

    /**
     * To Create Salvage Table
     */
    public void createSalvageTable() {
        // Same definition as in onCreate. A table made here lacks the IsPartial, IsComplete,
        // SalvageFlag, garage and IsToBeUploaded columns until completeSchema runs, which happens
        // once per database directory in each process.
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
            db.execSQL(ClaimApplication.getInstance().getApiList().tablequery()
                    + salvageTable
                    + " (ClaimNo TEXT, IdvPostNegotiation TEXT, ExpectedSalvageQuote TEXT, MaximumRepairLiability TEXT, ParkingCharges TEXT, AssessmentCharges TEXT, VehicleUnderHypothication TEXT, BankName TEXT, BankLocation TEXT, LoanAccountNo TEXT, CurrentOutstandingForeclosureAmount TEXT, PreClosureAmountValidityDate TEXT, PayeeNamePayableLocation TEXT, RegistrationDate TEXT, ManufacturingYear TEXT, ModelVariant TEXT, EngineNo TEXT, ChassisNo TEXT, Colour TEXT, Mileage_Kms_Meter_Reading TEXT, FueltypeString TEXT, SuperdariStatus TEXT, InvestigationStatus TEXT)");
            db.close();
        } catch (Exception e) {
            if (db != null && db.isOpen()) {
                db.close();
            }
            ErrorLogger2.getInstance().logException(e);
        }
    }

    /**
     * Runs the same query as isInvestigationSecondFilled and returns the same answer: true when a
     * row exists for the claim, false when none or on failure.
     */
    public boolean hasInvestigationSecond(String claimId) {
        SQLiteDatabase db = null;
        Cursor invstCursor = null;
        boolean invstFlag = false;
        try {
            db = this.getWritableDatabase();
            String query = ClaimApplication.getInstance().getApiList()
                    .isFilledinvstScnd()
                    + "?";
            invstCursor = db.rawQuery(query, new String[]{String.valueOf(claimId)});
            if (invstCursor.getCount() > 0) {
                invstFlag = true;
                if (!invstCursor.isClosed()) {
                    invstCursor.close();
                }
                return true;
            }
            if (!invstCursor.isClosed()) {
                invstCursor.close();
            }
        } catch (Exception e) {
            if (invstCursor != null) {
                invstCursor.close();
            }
        } finally {
            if (invstCursor != null) {
                invstCursor.close();
            }
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
        return invstFlag;
    }

    /**
     * completeSchema creates this table on the first helper of each process; it holds one
     * auto-download flag per user id text.
     */
    public void createAutoDownloadTable() {
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
            db.execSQL(ClaimApplication.getInstance().getApiList().tablequery()
                    + autoDownloadTable + " (user_id text ,auto_download integer)");
            db.close();
        } catch (Exception e) {
            if (db != null && db.isOpen()) {
                db.close();
            }
            ErrorLogger2.getInstance().logException(e);
        }
    }

    /**
     * To Get List of Table Names
     *
     * @return - List of Table Names
     */
    public List getTableNames() {

        // Collects column 0 of each row the isTableExists() query returns; an empty result gives
        // an empty list. A failing row read is skipped and the loop goes on with the next row.
        List<String> list = new ArrayList<String>();
        SQLiteDatabase db = null;
        try {
            String name;
            db = this.getWritableDatabase();
            Cursor c = db.rawQuery(ClaimApplication.getInstance().getApiList()
                    .isTableExists(), null);
            // The count check guards moveToFirst, so the do-while never reads from an empty
            // cursor.
            if (c.getCount() > 0) {
                c.moveToFirst();
                do {
                    try {
                        name = c.getString(0);
                        list.add(name);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            if (db != null && db.isOpen()) {
                db.close();
            }
            e.printStackTrace();
            ErrorLogger2.getInstance().logException(e);
        }
        return list;
    }

    /**
     * Queries the table named tab_FTFlag by claim_no and returns column 0 of the last matching
     * row, or an empty string. The row count also goes into the shared static rowCount.
     */
    public String getFtFlag(String claimId) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        String ftFlag = "";
        try {
            db = this.getWritableDatabase();
            cursor = db.query("tab_FTFlag", new String[]{ClaimApplication
                            .getInstance().getApiList().AppDB_columnNames_ft()}, "claim_no =?",
                    new String[]{String.valueOf(claimId)}, null, null, null,
                    null
            );
            // Overwrites the static count shared with getLoggedInUserId and getPassword, so it
            // reflects only the most recent of those calls.
            rowCount = cursor.getCount();
            if (cursor.moveToFirst()) {
                do {
                    ftFlag = cursor.getString(0);
                } while (cursor.moveToNext());
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            ErrorLogger2.getInstance().logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
        return ftFlag;
    }

    /**
     * To Get LoginId
     *
     * @return - Return login Id
     */

    public String getLoggedInUserId() {
        // Reads every row of LoginDetails and keeps column 0 of the last one as the encrypted user
        // id; the row count goes into the static rowCount.
        SQLiteDatabase db = null;
        Cursor cursor = null;

        String userid = "";
        try {
            db = this.getWritableDatabase();
            cursor = db.query("LoginDetails", new String[]{ClaimApplication
                            .getInstance().getApiList().AppDB_columnNames_uid()}, null,
                    null, null, null, null
            );
            rowCount = cursor.getCount();
            if (cursor.moveToFirst()) {
                do {
                    userid = cursor.getString(0);
                    Log.e("loginstarteddb", userid);
                } while (cursor.moveToNext());
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            Log.e("loginstarted", e.getMessage());
            ErrorLogger2.getInstance().logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
        Log.e("loginstarted", "db");
        Log.e("loginstarted", "userid" + userid);
        Log.e("loginstarted", "decrypt" + CryptoUtils.decryptString(userid, this.context));
        if (CryptoUtils.decryptString(userid, this.context) == null
                && CryptoUtils.decryptString(userid, this.context) == "null") {
            Log.e("loginstarted", "dbthere");
            return userid;
        }
        Log.e("loginstarted", "dbhere");
        // CryptoUtils.decryptString is called again here; when it gives null, an empty string is
        // returned instead, so a missing or undecryptable id comes back as an empty string.
        return CryptoUtils.decryptString(userid, this.context) != null
                ? CryptoUtils.decryptString(userid, this.context) : "";
    }

    /**
     * Runs only when the file does not yet exist, or again from onUpgrade. It makes thirteen
     * tables; the instaspect, auto-download, garage, garage location, FT request and Pass tables
     * come from completeSchema instead.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // The log table's _Id is an autoincrement key, and its row id is what insertSyncLog
        // returns.
        db.execSQL(ClaimApplication.getInstance().getApiList().tablequery()
                + logTable
                + "(_Id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "AppId TEXT, Action TEXT, Source TEXT, UserId TEXT, GPSLocationPoints TEXT, LogDateTime TEXT, ClaimNo TEXT, VehRegNo TEXT, SynchedDateTime TEXT, "
                + "SurveyDateTime TEXT, TypeOfSurvey TEXT, Status TEXT,Reason TEXT, PolicyNo TEXT,HitCount INTEGER)");
        db.execSQL(ClaimApplication.getInstance().getApiList().tablequery()
                + userTable + " (UserId TEXT)");
        db.execSQL(ClaimApplication.getInstance().getApiList().tablequery()
                + manufacturerTable
                + " (ClaimNo TEXT, ManufaturedType TEXT)");
        db.execSQL(ClaimApplication.getInstance().getApiList().tablequery()
                + evrTable
                + " (EVRStatus TEXT, MinValue INTEGER, MaxValue INTEGER, NOL TEXT, NOL_NAME TEXT, SubProductCode TEXT, SubProductName TEXT)");
        db.execSQL(ClaimApplication.getInstance().getApiList().tablequery()
                + policyTable
                + " (ClaimNo TEXT,PolicyId TEXT,PolicyType TEXT,UserId TEXT, Address1 TEXT, Address2 TEXT, Address3 TEXT, Landmark TEXT, State TEXT, City TEXT, Pin TEXT, ContactNo1 TEXT, ContactNo2 TEXT, MobileNo TEXT, CustomerSatisfactionIndex TEXT)");
        // The reason table starts with four columns; InvestigateRemark, InvestigationFlag and
        // IsToBeUploaded are added by completeSchema.
        db.execSQL(ClaimApplication.getInstance().getApiList().tablequery()
                + assignedReasonTable
                + " (ClaimNo TEXT,AssignedReason_id TEXT, AssignedReason TEXT, Remark TEXT)");

        db.execSQL(ClaimApplication.getInstance().getApiList().tablequery()
                + salvageTable
                + " (ClaimNo TEXT, IdvPostNegotiation TEXT, ExpectedSalvageQuote TEXT, MaximumRepairLiability TEXT, ParkingCharges TEXT, AssessmentCharges TEXT, VehicleUnderHypothication TEXT, BankName TEXT, BankLocation TEXT, LoanAccountNo TEXT, CurrentOutstandingForeclosureAmount TEXT, PreClosureAmountValidityDate TEXT, PayeeNamePayableLocation TEXT, RegistrationDate TEXT, ManufacturingYear TEXT, ModelVariant TEXT, EngineNo TEXT, ChassisNo TEXT, Colour TEXT, Mileage_Kms_Meter_Reading TEXT, FueltypeString TEXT, SuperdariStatus TEXT, InvestigationStatus TEXT)");
        db.execSQL(ClaimApplication.getInstance().getApiList().tablequery()
                + quotationTable
                + " (ClaimNo TEXT, OwnershipSerialNo TEXT, QuotationAvailableAny TEXT, QuotationAmount TEXT, ExpectedQuotation TEXT, BuyerName TEXT, BuyerTelNo TEXT, IsVehicleSuperdari TEXT, VehiclePartsMissingDetails TEXT, Remarks TEXT)");

        db.execSQL(ClaimApplication.getInstance().getApiList().tablequery()
                + statesTable + " (States TEXT)");
        // The composite primary key on StateId and CityId lets saveStateCities replace an existing
        // city row instead of adding a duplicate.
        db.execSQL(ClaimApplication.getInstance().getApiList().tablequery()
                + citiesTable
                + " (StateId Text, CityId Text, States TEXT, City TEXT, PRIMARY KEY(StateId, CityId))");
        db.execSQL(ClaimApplication.getInstance().getApiList().tablequery()
                + documentTable
                + " (ClaimNo TEXT, claimForm INTEGER,policyCopy INTEGER,dlCopy INTEGER,rcCopy INTEGER,estimateCopy INTEGER)");

        // The image and audio tables each get an autoincrement _Id and an UploadStatus text
        // column.
        String createTableIntimationImage =ClaimApplication.getInstance().getApiList().tablequery() + intimationImageTable +
                "(_Id INTEGER PRIMARY KEY AUTOINCREMENT, UserId TEXT, ClaimRefNo TEXT, VehicleRegNo TEXT, SurveyType TEXT, " +
                "RegistrationType TEXT, PolicyId TEXT, EngineNumber TEXT, ChasisNumber TEXT, ImagePath TEXT, UploadStatus TEXT)";

        String createTableIntimationAudio = ClaimApplication.getInstance().getApiList().tablequery() + intimationAudioTable +
                "(_Id INTEGER PRIMARY KEY AUTOINCREMENT, UserId TEXT, audioPath TEXT, UploadStatus TEXT)";

        db.execSQL(createTableIntimationImage);
        db.execSQL(createTableIntimationAudio);

    }

    /**
     * Drops only the log, user, manufacturer, EVR and document tables and then runs onCreate, so
     * the other eight onCreate tables and their rows survive the upgrade. onCreate meets those
     * existing tables again, so the prefix from tablequery() must accept a table that already
     * exists, or the upgrade throws.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(ClaimApplication.getInstance().getApiList()
                .droptable()
                + logTable);
        db.execSQL(ClaimApplication.getInstance().getApiList()
                .droptable()
                + userTable);
        db.execSQL(ClaimApplication.getInstance().getApiList()
                .droptable()
                + manufacturerTable);
        db.execSQL(ClaimApplication.getInstance().getApiList()
                .droptable() + evrTable);
        db.execSQL(ClaimApplication.getInstance().getApiList()
                .droptable()
                + documentTable);
        // Recreates the five dropped tables empty and, for the others, relies on the create prefix
        // as above.
        onCreate(db);
    }

    /**
     * GarageId is the primary key, which is what makes a repeated insertGarage for one id fail and
     * updateGarage hit at most one row.
     */
    public void createGarageTable() {
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
            db.execSQL(ClaimApplication.getInstance().getApiList().tablequery()
                    + garageTable
                    + " (GarageId INTEGER PRIMARY KEY, GarageName TEXT, Address1 TEXT, Address2 TEXT, Address3 TEXT, Landmark TEXT, State TEXT, City TEXT, Pincode TEXT, ContactNo TEXT, ContactPerson TEXT, GarageLatitude TEXT, GarageLongitude TEXT, GarageEmployeeId TEXT, GarageVerified TEXT, GarageActiveFlag TEXT, IsUploading TEXT , IsService TEXT, Capability TEXT, GarageType TEXT)");
            db.close();
        } catch (Exception e) {
            if (db != null && db.isOpen()) {
                db.close();
            }
            e.printStackTrace();
            ErrorLogger2.getInstance().logException(e);
        }
    }

    /**
     * Returns the last password stored in Pass, decrypted. An empty table gives an empty string,
     * and when decryption gives null the stored text is returned unchanged.
     */
    public String getPassword() {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        String storedPassword = "";
        try {
            db = this.getWritableDatabase();
            cursor = db.query("Pass", new String[]{ClaimApplication
                            .getInstance().getApiList().AppDB_columnNames_pwd()}, null, null,
                    null, null, null
            );
            rowCount = cursor.getCount();
            if (cursor.moveToFirst()) {
                do {
                    storedPassword = cursor.getString(0);
                } while (cursor.moveToNext());
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            ErrorLogger2.getInstance().logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
        // Decrypting is tried only for a non-empty value, so an empty result skips CryptoUtils
        // entirely.
        if (storedPassword != null && storedPassword.length() > 0) {
            String decrypted = CryptoUtils.decryptString(storedPassword, this.context);
            if (decrypted != null) {
                return decrypted;
            }
        }
        return storedPassword;
    }

    /**
     * To Get City Id for particular City Name
     * @param cityname - City Name for which city Id required
     */
    public String getCityId(String cityname) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        String cityId = "";
        try {
            db = this.getWritableDatabase();

            ClaimApplication.getInstance().getApiList().AppDB_columnNames_cid();
            // The query text must end just before the city name is compared; GROUP BY CityId then
            // returns one row per distinct id, and the loop keeps the last one. An unknown name
            // gives an empty string.
            cursor = db.rawQuery(ClaimApplication.getInstance().getApiList().getCityid() + "? GROUP BY CityId",
                    new String[]{String.valueOf(cityname)});
            if (cursor.moveToFirst()) {
                do {
                    cityId = cursor.getString(0);
                } while (cursor.moveToNext());
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger2.getInstance().logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
        return cityId;
    }

    /**
     * Returns how many rows the EVR table holds, 0 on failure. The local rowCount hides the static
     * field, so this method leaves the shared count alone.
     */
    public int getEvrCount() {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        int rowCount = 0;
        try {
            db = this.getWritableDatabase();
            String[] columns = new String[]{ClaimApplication.getInstance().getApiList().AppDB_columnNames_evr(), ClaimApplication.getInstance().getApiList().AppDB_columnNames_min()};
            cursor = db.query(evrTable, columns, null, null, null, null, null);
            // The count is taken before the row loop, so it is returned even if reading a row in
            // the loop throws.
            rowCount = cursor.getCount();
            if (cursor.moveToFirst()) {
                do {
                    cursor.getString(0);
                    cursor.getInt(1);
                    cursor.getInt(2);
                    cursor.getString(3);
                    cursor.getString(4);
                    cursor.getString(5);
                    cursor.getString(6);
                } while (cursor.moveToNext());
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            ErrorLogger2.getInstance().logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
        return rowCount;
    }

    /**
     * Flattens seven columns per matching row into one list: two rows give fourteen entries, and
     * row i occupies positions 7i to 7i+6. A missing product code gives an empty list.
     */
    public ArrayList getValidations(String productCode) {
        SQLiteDatabase db = null;
        ArrayList<String> validations = new ArrayList<String>();

        Cursor c = null;
        try {
            db = this.getWritableDatabase();
            c = db.rawQuery(
                    ClaimApplication.getInstance().getApiList()
                            .selectValidationsByProductCode()
                            + "?", new String[]{String.valueOf(productCode)});

            c.getCount();
            if (c.moveToFirst()) {
                do {
                    // The seven reads per row must match the column count of the
                    // selectValidationsByProductCode() query; reading past its last column throws,
                    // and the list then holds only the entries added before the failure.
                    validations.add(c.getString(0));
                    validations.add(c.getString(1));
                    validations.add(c.getString(2));
                    validations.add(c.getString(3));
                    validations.add(c.getString(4));
                    validations.add(c.getString(5));
                    validations.add(c.getString(6));
                } while (c.moveToNext());
                if (!c.isClosed()) {
                    c.close();
                }
            }
        } catch (Exception e) {
            ErrorLogger2.getInstance().logException(e);
        } finally {
            if (c != null) {
                c.close();
            }
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
        return validations;
    }
}
