/*
 * Manages the local SQLite file "ilsurvey": it seeds the file from the bundled asset of the same
 * name, upgrades its schema by version, and reads or prunes claim status, break-in and image rows.
 * prepareDatabase uses databaseExists and tableExists to decide whether to keep the file or recopy
 * it. After a copy it opens the file through SQLiteOpenHelper, so that onCreate or onUpgrade run
 * against it. DB_PATH, set in the constructor, is shared by the file copy and by the methods that
 * open the file directly instead of through the helper. Status, break-in and image queries take
 * their SQL text from the application's API list, and this class appends bound parameters, cutoffs
 * or ordering to it. Most methods log and swallow failures, so callers get empty or default
 * results; getStaleImagePaths lets its errors reach the caller.
 */
package app.claim.data;

import app.peltatro.ClaimFields;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import app.util.AppConstants;

import com.minolia.ottobuddy.util.ClaimApplication;

import app.claim.model.ClaimStatus;

import logging.ErrorLogger2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ClaimDatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Static, so every instance shares it and the most recently constructed helper decides the
	 * folder; it ends with a slash so the file name can be appended directly.
	 */
	private static String DB_PATH = "";
	/**
	 * Both onCreate and onUpgrade create the tracking table under this name with the same four
	 * columns.
	 */
	private String trackingTableName = "trackingTable";

	private final Context context;

	/**
	 * Constructor Takes and keeps a reference of the passed context in order to
	 * access to the application assets and resources.
	 * 
	 * @param context
	 *            context
	 */
	public ClaimDatabaseHelper(Context context) {
		// "ilsurvey" is the file SQLiteOpenHelper opens, and version 3 is compared with the
		// version stored in that file to choose onCreate or onUpgrade; raising it needs a matching
		// oldVersion branch in onUpgrade.
		super(context, "ilsurvey", null, 3);
		this.context = context;

		// The file copy and direct opens bypass SQLiteOpenHelper, so they need the folder of the
		// file SQLiteOpenHelper opens.
		DB_PATH = context.getDatabasePath("ilsurvey").getParent() + "/";
	}

	/**
	 * Adds each name in newColumns that actualColumns lacks to the claims table as a text column;
	 * null or empty lists do nothing. Because the catch is outside the loop, one failed ALTER
	 * stops the remaining names. For example, actual [Bo, Repair] and new [Bo, Es, Repair] runs a
	 * single ALTER, for Es.
	 */
	private void addMissingColumns(SQLiteDatabase db, List<String> actualColumns, List<String> newColumns) {
		try {
			if (newColumns != null && newColumns.size() > 0 && actualColumns != null) {
				String TABLE_NAME = "claims";
				for (int i = 0; i < newColumns.size(); i++) {
					if (!actualColumns.contains(newColumns.get(i))) {
						db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + newColumns.get(i) + " text");
					}
				}
			}

		} catch (SQLException e) {
			e.printStackTrace();
			ErrorLogger2.getInstance().logException(e);
		}
	}

	public void removeImagePath(String imagePath) {
		try {
			SQLiteDatabase imageDatabase = getWritableDatabase();
			// The API delete text gets a trailing placeholder to which imagePath is bound; a null
			// path binds the text "null" through String.valueOf.
			String command = ClaimApplication.getInstance().getApiList().DeleteImagePath() + "?";
			imageDatabase.execSQL(command, new Object[] { String.valueOf(imagePath) });
			imageDatabase.close();
		} catch (Exception e) {
			e.printStackTrace();
			ErrorLogger2.getInstance().logException(e);
		}
	}

	public void deleteOldBreakins() {
		try {
			Calendar cal = Calendar.getInstance();
			// The cutoff is seven days before the moment of the call, to the millisecond.
			cal.add(Calendar.DATE, -7);

			// Opened directly from DB_PATH rather than through the helper, so no onCreate or
			// onUpgrade runs here.
			SQLiteDatabase imageDatabase = SQLiteDatabase.openDatabase(DB_PATH + "ilsurvey", null,
					SQLiteDatabase.OPEN_READWRITE);

			String command = ClaimApplication.getInstance().getApiList().DeleteWeekOldBreakin_Cases();
			Cursor c = imageDatabase.rawQuery(command, null);
			if (c != null) {
				if (c.moveToFirst()) {
					do {
						// Column 0 is taken as the break-in id and column 1 as its date.
						String breakinId = c.getString(0);
						String datestr = c.getString(1);
						Date startDate = AppConstants.dateFormat.parse(datestr);
						// A row is deleted when its date is at or before the cutoff. For example,
						// run on day 10 at 12:00, a row dated day 3 at 11:00 is removed and one
						// dated day 3 at 13:00 stays. An unparseable date throws out of the loop
						// into the catch, so later rows wait for the next call.
						if (startDate.getTime() <= cal.getTimeInMillis()) {
							String delCommand = ClaimApplication.getInstance().getApiList()
									.DB_DeleteWeekOldBreakin_Cases() + "'" + breakinId + "'";
							imageDatabase.execSQL(delCommand);
						}
					} while (c.moveToNext());
				}
				c.close();
			}

			imageDatabase.close();
		} catch (Exception e) {
			e.printStackTrace();
			ErrorLogger2.getInstance().logException(e);
		}
	}

	/**
	 * Copies the database from the assets when it does not exist yet or when
	 * its tables are missing.
	 */
	public void prepareDatabase() {
		SQLiteDatabase db = null;
		try {
			// The asset is copied in two cases: the file is absent, or it exists and tableExists
			// finds no rows. A file that has rows, or whose checks fail, is kept as it is.
			boolean dbExist = databaseExists();
			if (dbExist) {
				boolean tableExists = tableExists();
				if (!tableExists) {
					try {
						copyDatabaseFromAssets();
						// Opening through the helper right after the copy lets SQLiteOpenHelper
						// compare the copied file's version with 3 and run onCreate or onUpgrade
						// on it; the handle is then closed at once.
						db = getWritableDatabase();
						db.close();
					} catch (IOException e) {
						e.printStackTrace();
						ErrorLogger2.getInstance().logException(e);
					} finally {
						if (db != null) {
							if (db.isOpen()) {
								db.close();
							}
						}
					}
				}
			} else {
				try {
					// Same copy-then-open sequence as above, for a file that does not exist yet.
					copyDatabaseFromAssets();
					db = getWritableDatabase();
					db.close();
				} catch (IOException e) {
					e.printStackTrace();
					ErrorLogger2.getInstance().logException(e);
				} finally {
					if (db != null) {
						if (db.isOpen()) {
							db.close();
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			ErrorLogger2.getInstance().logException(e);
		}

	}

	/**
	 * Checks whether the database file exists.
	 * 
	 * @return true if it exists, even when opening it fails, false otherwise
	 */
	private boolean databaseExists() {
		// The folder is created first so the later asset copy has a directory to write into on a
		// first run.
		File dbFile = new File(DB_PATH);
		dbFile.setWritable(true);
		if (!dbFile.exists()) {
			dbFile.mkdirs();
		}

		SQLiteDatabase checkDB = null;
		try {
			String myPath = DB_PATH + "ilsurvey";
			if (new File(myPath).exists()) {
				checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
			} else {
				return false;
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
			ErrorLogger2.getInstance().logException(e);
			// the file is there: a failed open (e.g. locked) must not have it copied over
			return true;
		}

		if (checkDB != null) {
			checkDB.close();
		}
		// True when the file exists and opened read-write.
		return checkDB != null ? true : false;
	}

	/**
	 * True when the query from the API list returns at least one row; an error returns true, so
	 * that prepareDatabase keeps the existing file rather than recopy the assets over it.
	 */
	public boolean tableExists() {
		Cursor cursor = null;
		SQLiteDatabase checkDB = null;

		try {
			// Opening through the helper can itself run onCreate or onUpgrade before the check
			// query executes.
			checkDB = getWritableDatabase();
			String myPath = ClaimApplication.getInstance().getApiList().doesTableExist();
			cursor = checkDB.rawQuery(myPath, null);
			if (cursor != null) {
				// Only the row count decides the answer; no column is read.
				if (cursor.getCount() > 0) {
					return true;
				} else {
					cursor.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			ErrorLogger2.getInstance().logException(e);
			return true;
		} finally {
			if (cursor != null) {
				cursor.close();
			}

			if (checkDB != null) {
				checkDB.close();
			}
		}
		return false;
	}

	public String[] getColumnNames(SQLiteDatabase db, String TABLE_NAME) {
		Cursor cursor = null;
		try {
			// A query with no selection or limits yields the table's column names. On failure,
			// such as a missing table, the method returns null, which onUpgrade treats as nothing
			// to add.
			cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
			return cursor.getColumnNames();
		} catch (Exception e) {
			e.printStackTrace();
			ErrorLogger2.getInstance().logException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	public ClaimStatus getLatestClaimStatus(String claimRefNo) {
		// Returned even when no row matches or an error occurs, so callers get an empty
		// ClaimStatus rather than null.
		ClaimStatus claimStatus = new ClaimStatus();
		Cursor cursor = null;
		SQLiteDatabase checkDB = null;
		try {
			checkDB = getReadableDatabase();
			String rawSql = ClaimApplication.getInstance().getApiList().getCurrentStatus();
			rawSql += "?";
			// The claim number binds to the appended placeholder, and the ordering with LIMIT 1
			// keeps only the highest ClaimStatusID. For example, rows with ids 2, 5 and 3 yield
			// the one with 5, so the loop runs at most once.
			rawSql = rawSql + " ORDER BY ClaimStatusID DESC LIMIT 1";
			cursor = checkDB.rawQuery(rawSql, new String[] { String.valueOf(claimRefNo) });

			String columnName = null;
			cursor.getCount();
			if (cursor.moveToFirst()) {
				do {
					columnName = "ClaimStatusID";
					// The id is read as text and parsed; a non-numeric value throws before any
					// field is set, leaving the returned ClaimStatus empty.
					claimStatus.setId(Integer.parseInt(cursor.getString(cursor.getColumnIndex(columnName))));
					columnName = "ClaimStatusName";
					claimStatus.setName(cursor.getString(cursor.getColumnIndex(columnName)));
					columnName = "StatusUpdatedOn";
					claimStatus.setStatusUpdatedOn(cursor.getString(cursor.getColumnIndex(columnName)));
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
			ErrorLogger2.getInstance().logException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (checkDB != null && checkDB.isOpen()) {
				checkDB.close();
			}
		}
		return claimStatus;
	}

	public List getStaleImagePaths() {
		List<String> staleImagePaths = new ArrayList<String>();
		// There is no try block here: a failure opening the file, running the query or finding the
		// file_path column reaches the caller.
		SQLiteDatabase imageDatabase = getWritableDatabase();
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, -4);

		String command = ClaimApplication.getInstance().getApiList().getFilePaths();
		// The cutoff is four days before now in epoch milliseconds, appended in single quotes to
		// the API text.
		command += "'" + cal.getTimeInMillis() + "'";
		Cursor c = imageDatabase.rawQuery(command, null);
		if (c != null) {
			if (c.moveToFirst()) {
				do {
					String file_path = c.getString(c.getColumnIndex("file_path"));
					staleImagePaths.add(file_path);
				} while (c.moveToNext());
			}
			c.close();
		}
		imageDatabase.close();

		return staleImagePaths;
	}

	public List<ClaimStatus> getClaimStatusHistory(String claimRefNo) {
		// Rows are added in the order the API query returns them; an error partway through returns
		// the entries collected so far.
		List claimStatusHistory = new ArrayList();
		Cursor cursor = null;
		SQLiteDatabase checkDB = null;
		String columnName;
		try {
			checkDB = getReadableDatabase();
			String rawSql = ClaimApplication.getInstance().getApiList().getTrackerList();

			rawSql += "?";
			cursor = checkDB.rawQuery(rawSql, new String[] { String.valueOf(claimRefNo) });

			cursor.getCount();
			if (cursor.moveToFirst()) {
				do {
					ClaimStatus claimStatus = new ClaimStatus();

					columnName = "ClaimStatusID";
					claimStatus.setId(Integer.parseInt(cursor.getString(cursor.getColumnIndex(columnName))));
					columnName = "ClaimStatusName";
					claimStatus.setName(cursor.getString(cursor.getColumnIndex(columnName)));
					columnName = "StatusUpdatedOn";
					claimStatus.setStatusUpdatedOn(cursor.getString(cursor.getColumnIndex(columnName)));

					claimStatusHistory.add(claimStatus);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
			ErrorLogger2.getInstance().logException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (checkDB != null && checkDB.isOpen()) {
				checkDB.close();
			}
		}
		return claimStatusHistory;
	}

	/**
	 * Copies database from the assets-folder. This is done by reading the
	 * database with an inputStream and writing it with an OutputStream.
	 * 
	 * @throws IOException
	 *             I/O Error
	 */
	private void copyDatabaseFromAssets() throws IOException {
		// Open the bundled db as the input stream
		InputStream myInput = context.getAssets().open("ilsurvey");
		// Path of the db file to write
		String outFileName = DB_PATH + "ilsurvey";

		// Open the db file as the output stream
		OutputStream myOutput = new FileOutputStream(outFileName);

		// Transfer bytes from the inputFile to the outputFile
		byte[] buffer = new byte[1024];
		int length;
		// read returns -1 at the end of the stream, which ends the loop, and each pass writes only
		// the bytes actually read. FileOutputStream truncates an existing file, so the copy
		// replaces it whole.
		while ((length = myInput.read(buffer)) > 0) {
			myOutput.write(buffer, 0, length);
		}

		// Close the streams
		myOutput.flush();
		myOutput.close();
		myInput.close();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// SQLiteOpenHelper calls this only for a file with no stored version. Each table is
		// guarded by IF NOT EXISTS, so tables already present, for example from the copied asset,
		// are left untouched.
		db.execSQL(
				"CREATE TABLE IF NOT EXISTS logs(POLICY_NO TEXT NOT NULL, INSURED_NAME TEXT, CUST_MOBILE TEXT, POLICY_START_DATE TEXT, POLICY_END_DATE TEXT, RENEWAL_DATE TEXT, PREMIUM TEXT, RENEWED_ROLLOVER_NEW TEXT, CUST_ADDRESS TEXT, CUST_STATE TEXT, CUST_CITY TEXT, CUST_PIN TEXT, USER_ID TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + trackingTableName
				+ " (ClaimNo TEXT, ClaimStatusID INTEGER, ClaimStatusName TEXT, StatusUpdatedOn TEXT)");

		db.execSQL("CREATE TABLE IF NOT EXISTS imageTable (file_path TEXT,  created_date long)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		try {
			// The checks are not exclusive, so each one applies to every older version. A file at
			// version 1 gets both blocks, and one at version 2 gets only the second.
			if (oldVersion < 2) {
				db.execSQL("CREATE TABLE IF NOT EXISTS " + ClaimFields.ftClaimsTable + "("
						+ ClaimFields.claimRefNo + " TEXT NOT NULL, " 
						+ ClaimFields.dateCreated + " TEXT, "
						+ ClaimFields.vehRegNo + " TEXT, "
						+ ClaimFields.createdDateTime + " TEXT, "
						+ ClaimFields.modifiedDateTime + " TEXT)");
				db.execSQL("CREATE TABLE IF NOT EXISTS " + ClaimFields.breakinCasesTable + "("
						+ ClaimFields.breakinId + " TEXT NOT NULL, " 
						+ ClaimFields.chassisNo + " TEXT, "
						+ ClaimFields.customerName + " TEXT, " 
						+ ClaimFields.engineCrank + " TEXT, "
						+ ClaimFields.engineNo + " TEXT, " 
						+ ClaimFields.message + " TEXT, "
						+ ClaimFields.mobileNo + " TEXT, "
						+ ClaimFields.photoIndex + " TEXT, "
						+ ClaimFields.photoName + " TEXT, "
						+ ClaimFields.photoUploadFlag + " TEXT, "
						+ ClaimFields.uploadId + " TEXT, "
						+ ClaimFields.vehicleRegNo + " TEXT, "
						+ ClaimFields.vehicleMakeName + " TEXT, "
						+ ClaimFields.vehicleMakeId + " TEXT, "
						+ ClaimFields.vehicleModelName + " TEXT, " 
						+ ClaimFields.vehicleModelId + " TEXT, "
						+ ClaimFields.yearOfManufacture + " TEXT, "
						+ ClaimFields.photoCreatedDateTime + " TEXT, "
						+ ClaimFields.photoModifiedDateTime + " TEXT)");
				db.execSQL("CREATE TABLE IF NOT EXISTS " + ClaimFields.viewPhotosTable + "("
						+ ClaimFields.photoClaimRefNo + " TEXT, " 
						+ ClaimFields.photoBreakinId + " TEXT, "
						+ ClaimFields.photoVehRegNo + " TEXT, " 
						+ ClaimFields.imageUrl + " TEXT, "
						+ ClaimFields.isFtPhoto + " TEXT, " 
						+ ClaimFields.downloadStatus + " TEXT, "
						+ ClaimFields.breakinCreatedDateTime + " TEXT, "
						+ ClaimFields.breakinModifiedDateTime + " TEXT)");
			}
			if (oldVersion < 3) {
				List<String> actualColumns = new ArrayList<String>();
				List<String> newColumns = new ArrayList<String>();
				// Columns are added only when the claims table yields its column names; if it
				// cannot be read, that step is skipped but imageTable is still created.
				String[] columns = getColumnNames(db, "claims");
				if (columns != null && columns.length > 0) {
					for (int i = 0; i < columns.length; i++) {
						actualColumns.add(columns[i]);
					}

					newColumns.add("Bo");
					newColumns.add("Es");
					newColumns.add("IsMobile");
					newColumns.add("Laes");
					newColumns.add("Pra");
					newColumns.add("Repair");
					newColumns.add("Salvage");

					addMissingColumns(db, actualColumns, newColumns);
				}
				db.execSQL("CREATE TABLE IF NOT EXISTS imageTable (file_path TEXT,  created_date long)");
			}
		} catch (Exception e) {
			e.printStackTrace();
			ErrorLogger2.getInstance().logException(e);
		}

		// This sits outside the try, so the tracking table is ensured on every upgrade even after
		// a logged failure above, and a failure here reaches SQLiteOpenHelper.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + trackingTableName
				+ " (ClaimNo TEXT, ClaimStatusID INTEGER, ClaimStatusName TEXT, StatusUpdatedOn TEXT)");
	}

}
