/*
 * Declares Java entry points whose bodies live in the native library loaded by the static block.
 * Every method except init returns a String produced in native code, and none has Java-side logic.
 * Callers get an instance through ClaimApplication.getApiList and call the methods directly, and
 * the stored context is not passed to any of them. JNI finds each function by package, class and
 * method name unless the library registers them itself, so renaming a method, the class or its
 * package can break the link and raise UnsatisfiedLinkError on the first call.
 */
package com.minolia.ottobuddy.util;

import android.content.Context;

/**
/* Do not Change/modify/edit
*/

public class ApiList {


    static {
        // Runs once when the class is first initialized, so the library is present before any
        // native method runs. If the library cannot be found, class initialization fails with
        // UnsatisfiedLinkError. ClaimApplication loads the same library, and a second load from
        // the same class loader has no further effect.
        System.loadLibrary("native-lib");
    }

    Context context;

    /**
     * Only stores the given context; ClaimApplication passes its own instance here.
     */
    public ApiList(Context c){
        context = c;
    }
    /**
     * Returns nothing, so any effect it has lies in native code.
     */
    public native void init();

    public native String getcityName();

    public native String getStateName();

    public native String tablequery();

    public native String iv();
    /*This method returns string that is used in AES encryption along with key */


    public native String GetMileage();

    public native String Tls();

    public native String isFilledinvstScnd();

    public native String getCountvalue();

    public native String getSlvgFrstVal();

    public native String getSlvgScndVal();

    public native String AppDB_columnNames_cid();
    /*
    The below AppDB_columnNames methods are used to define the column name for the DB
     */

    public native String AppDB_columnNames_uid();

    public native String AppDB_columnNames_pwd();

    public native String AppDB_columnNames_sid();

    public native String AppDB_columnNames_ft();

    public native String AppDB_columnNames_evr();

    public native String AppDB_columnNames_min();

    public native String AppDB_columnNames_city();

    public native String AppDB_columnNames_states();

    public native String getSurveyAttachments();

    public native String getCurrentStatus();

    public native String DB_DeleteWeekOldBreakin_Cases();

    public native String DeleteWeekOldBreakin_Cases();


    public native String getCityid();

    public native String getInvestigate1();


    public native String getStateAndCities();

    public native String getUnAssignedReasons();
    /* Retrieves the unassigned reasons */


    public native String cipherAES();



    public native String key();
    /*this method returns a key that is used in AES Encryption */

    public native String sha1();

    /**
     * Twelve getters, one per month name, declared in calendar order.
     */
    public native  String month_jan();

    public native  String month_feb();

    public native  String month_mar();

    public native  String month_apr();

    public native  String month_may();

    public native  String month_jun();

    public native  String month_jul();

    public native  String month_aug();

    public native  String month_sep();

    public native  String month_oct();

    public native  String month_nov();

    public native  String month_dec();

    /**
     * The numbered table-name getters are declared out of numeric order. JNI binds by name, so
     * their order in the file does not matter.
     */
    public native String tableName1();

    public native String tableName2();

    public native String tableName4();

    public native String tableName5();

    public native String tableName7();

    public native String tableName8();

    public native String tableName9();

    public native String tableName11();

    public native String tableName12();

    public native String tableName13();

    public native String tableName14();

    public native String tableName15();

    public native String tableName16();

    public native String tableName3();

    public native String tableName10();

    public native String tableName17();

    public native String getInspectionDateTime();

    public native String IsValidPIN();

    public native String DeleteImagePath();

    public native String isFilledStateCity();

    public native String getStateList();

    public native String isFilledUCDDetail();

    public native String getUCDDetail();

    public native String deleteLatLong();

    public native String doesTableExist();

    public native String droptable();

    public native String calimIntimationImage();

    public native String calimIntimationAudio();

    public native String checkIfGarageExist();

    public native String isTableExists();

    public native String getFilePaths();

    public native String getSurveyAttachmentsDistinSurvey();

    public native String isFilledSlvgFirst();

    public native String insertDocumentValidation();

    public native String selectValidationsByProductCode();

    public native String insertTrackerDetails();

    public native String getTrackerList();

}
