/*
 * Uploads one saved claim as a background job. onHandleWork loads the claim named by the "_id"
 * extra, marks it started and syncs its files, then uploadClaim hands the work to
 * uploadClaimImages. That method builds a create request and an update request in XML from the
 * claim and the stored survey tables, and posts the update request. Only when the reply carries
 * ResponseStatus true does it start the image chain (startImageUpload and uploadImagesRecursive).
 * Each step sends the head of pendingImages, moves it to uploadedImages or failedImages, and calls
 * the next step from its network callback until the queue is empty. The run then ends in
 * publishError or completeUpload. Status changes are saved through ClaimFileManager and sent as
 * local broadcasts carrying the claim.
 */
package com.minolia.ottobuddy.services;

import model.AssignmentRecord;
import model.CapturedImageRecord;
import app.claim.model.Claim;
import model.ClaimForm;
import app.claim.model.UploadState;
import app.claim.model.ClaimType;
import app.claim.model.Garage;
import model.QuotationRecord;
import app.claim.model.SalvageRecord;

import app.claim.data.ClaimDataHelper;
import app.claim.data.SurveyDatabaseHelper;
import app.claims.ApiClient;
import app.claims.ClaimFileManager;
import app.outbox.OutboxUploader;
import app.util.AppConstants;
import app.util.CryptoUtils;
import app.util.DeviceUtils;
import app.util.AesUtils;
import app.util.ImageFileUtils;
import logging.ErrorCategory;
import app.logging.ErrorData;
import logging.ErrorLogger2;
import app.peltatro.XmlParser;
import json.JsonFieldReader;
import json.MetaDataResult;
import storage.DirectoryUtils;
import storage.StreamUtils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.minolia.ottobuddy.APIHelper.APIInterface;
import com.opencsv.CSVReader;
import com.opencsv.CSVWriter;
import com.opencsv.ICSVWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.apache.http.entity.mime.content.ByteArrayBody;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * JobIntentService runs queued work items one after another. The upload state lives in instance
 * fields that the chained network callbacks read and change, so the fields describe only the claim
 * now being processed. The static isUploading flag is the only piece of state shared with callers
 * outside the service.
 */
public class UploadServiceUpdate extends JobIntentService {
    /**
     * Set to true by enqueueUpload before any work runs. In this class it is reset only by
     * clearUploadFlag, which runs on completion, on a published error and when the network is
     * missing. Being static, it is shared by every caller in the process.
     */
    public static boolean isUploading = false;
    /**
     * Holds the alternate claim number for ALT claims and the primary one otherwise. onHandleWork
     * sets it first and completeUpload sets it again, and several log tags append it.
     */
    public String claimNumber = "";
    public String lastUploadMessage = "";

    /**
     * Copy of the userId extra, set alongside userId in onHandleWork.
     */
    public String userIdExtra = "";
    /**
     * Only gates the long toast that shows the failed count when the image queue ends with
     * failures.
     */
    boolean debugMode = false;
    boolean isFromBackground = false;
    /**
     * recordId comes from the "_id" extra and keys the claim lookup. userId and password come from
     * extras and travel unchanged through the image chain, where userId fills the multipart user
     * field. batchId gets a fresh random UUID each time the update request is sent.
     */
    String recordId = "", userId = "", password = "", batchId = "";
    String responseMessage = "";
    String xmlRequest = "";
    /**
     * Reassigned by decryptUserId to the "demopref" preferences every time that method runs.
     */
    SharedPreferences preferences;
    SurveyDatabaseHelper database;
    /**
     * Raw lists of CapturedImageRecord. pendingImages is the queue still to send, with its head at
     * index 0, and every chain step moves that head into uploadedImages or failedImages or drops
     * it. The sum of the three sizes is the total shown in progress messages.
     */
    List pendingImages, uploadedImages, failedImages;
    /**
     * The claim being uploaded, loaded in onHandleWork. broadcastStatus, setUploadStatus,
     * buildUcdXml and parts of the XML building read this field rather than a parameter, so it
     * must be set before any of them runs.
     */
    Claim claim;
    /**
     * Filled from AppConstants.claimDocTypes in onHandleWork, which reads its first five entries.
     */
    private List<String> documentTypes;
    /**
     * Keys are a document type, then "_", then the claim number. Each slot starts with a count of
     * 0.
     */
    private HashMap<String, DocumentSlot> documentCounts;
    /**
     * The last garage that buildGarageXml wrote into an update request.
     */
    private Garage garageInfo;
    /**
     * Cleared before each image call and checked in that call's failure callback. When it is true,
     * the chain stops there.
     */
    boolean uploadAborted = false;
    String statusMessage = "";
    /**
     * Created on first use by recordError and then reused, so it keeps only the latest category
     * and message.
     */
    private ErrorData errorLogger;
    /**
     * vehicleRegNo is captured while the request is built, with "" in place of a null
     * registration. errorMessage gets "Error in Upload" from publishError.
     */
    private String vehicleRegNo = "", pendingFilePath = "", errorMessage = "";
    // Index of the vehicle side shown in the image currently being uploaded
    int sideIndex = 0;

    /**
     * Marks the upload as running before the work is queued, so callers reading isUploading see
     * true at once. JobIntentService expects every enqueue for one service class to use the same
     * job id, here 3.
     */
    public static void enqueueUpload(Context context, Intent work) {
        isUploading = true;
        enqueueWork(context, UploadServiceUpdate.class, 3, work);
    }

    /**
     * Turns an epoch-millisecond string into "dd-MMM-yyyy hh:mm a", using the device locale and
     * default time zone. A name containing ".jpg" is cut at its first dot, so "1600.jpg" is parsed
     * as 1600. Text that is not a whole number, such as "abc", makes parseLong throw; the
     * exception is caught and the method returns "".
     */
    private String formatTimestamp(String fileTimeStamp) {
        String timeStamp = "";
        if (fileTimeStamp.contains(".jpg"))
            fileTimeStamp = fileTimeStamp.split("\\.")[0];
        try {
            long timeMillis = Long.parseLong(fileTimeStamp);
            Timestamp buyTime = new Timestamp(timeMillis);
            Date date = new Date(buyTime.getTime());
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy hh:mm a",
                    Locale.getDefault());

            timeStamp = dateFormat.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return timeStamp;
    }

    /**
     * Keeps one csv per claim under the app's external files directory, at
     * MetaData/<claimNo>_A.csv, and appends a row for each pending image not yet listed. The
     * header row is written only when the file is first created, and rows are only ever appended.
     * Repeated calls during the image chain therefore add each image at most once. An error
     * writing a single row is swallowed; an exception elsewhere ends the loop and is only logged.
     */
    private MetaDataResult writeMetaDataCsv(File claimImgDir, List<CapturedImageRecord> pendImgQueu, Claim claim) {
        MetaDataResult result = new MetaDataResult();
        try {
            File directory = new File(getApplicationContext().getExternalFilesDir(null) + "/MetaData/");

            if (!directory.exists())
                directory.mkdirs();
            // The file name is claim.getClaimNo() followed by "_A.csv". findMetaDataFile later
            // matches it by the text before the first "_".
            File file = new File(directory.getPath() + "/" + claim.getClaimNo() + "_A.csv");

            if (!file.exists()) {
                file.createNewFile();

                try {
                    ICSVWriter csvWriter = new CSVWriter(new FileWriter(file, true));
                    // The header is built as one "#"-joined string and split into five columns,
                    // the same shape as every data row written below.
                    String mcsv = "ImageName#Timestamp#Orientation#Location#TypeOfDamage";
                    csvWriter.writeNext(mcsv.split("#"));
                    csvWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            List<String> csvImageList = new ArrayList<String>();
            for (int i = 0; i < pendImgQueu.size(); i++) {
                // Each row takes the file's bare name and a "latitude-longitude" location. The
                // orientation falls back to "0" when it is empty.
                String imgName = (new File(pendImgQueu.get(i).getFilePath())).getName();
                String location = pendImgQueu.get(i).getLatitude() + "-" + pendImgQueu.get(i).getLongitude();
                String orientation = pendImgQueu.get(i).getOrientation();
                if (TextUtils.isEmpty(orientation))
                    orientation = "0";
                // The third "_"-separated part of the name is the capture time:
                // "front_C1_1600.jpg" gives "1600.jpg", which formatTimestamp cuts to 1600. A name
                // with fewer than three parts throws here, and the outer catch then ends the loop
                // for the remaining images.
                String timestamp = imgName.split("_")[2];

                // QC images are not written to the metadata file
                if (!imgName.contains("QC")) {
                    // Collect the image names already present in the csv file
                    try {
                        // The file is re-read for every image, so names appended earlier in this
                        // same loop are also seen. The first column of every row, header included,
                        // is collected.
                        csvImageList.clear();
                        CSVReader mImgReader = new CSVReader(new FileReader(file));
                        String[] csvRow = null;
                        while ((csvRow = mImgReader.readNext()) != null) {
                            csvImageList.add(csvRow[0].trim());
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // Names are compared after trimming, so an image already listed by an earlier
                    // call is skipped rather than written twice.
                    boolean recExist = csvImageList.contains(imgName.trim());
                    if (!recExist) {
                        try {
                            ICSVWriter csvWriter = new CSVWriter(new FileWriter(file, true));
                            String mcsv = imgName + "#";
                            String timeStampAPI = formatTimestamp(timestamp);
                            mcsv += timeStampAPI + "#";
                            mcsv += orientation + "#";
                            mcsv += location + "#";
                            // The type of damage comes from the claim, so every row of one claim
                            // carries the same value.
                            mcsv += claim.getTypeOfDamage();
                            csvWriter.writeNext(mcsv.split("#"));
                            csvWriter.close();
                        } catch (IOException e) {
                        }
                    }
                }

            }

            Log.e("TAG", "MeteData===>" + result.toString());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("TAG", "MeteData exception=>" + e.getLocalizedMessage().toString());
        }
        return result;
    }

    /**
     * Returns the absolute path of the MetaData file whose name, up to its first "_", equals
     * shortClaimNo ignoring case; "C123_A.csv" matches "c123". When several files match, the last
     * one listed wins. With no match it returns null. When the directory is missing, listFiles
     * gives null, the length check throws, and the catch logs it and also leaves null.
     */
    private String findMetaDataFile(String shortClaimNo) {
        String MetaDataPath = null;
        File directory = new File(getApplicationContext().getExternalFilesDir(null) + "/MetaData/");
        try {
            File[] files = directory.listFiles();
            Log.d("Files", "Size: " + files.length);
            if (files.length > 0) {
                for (int i = 0; i < files.length; i++) {
                    if (files[i].getName().split("_")[0].toLowerCase().equalsIgnoreCase(shortClaimNo)) {
                        MetaDataPath = files[i].getAbsolutePath();
                    }
                }
            }
        } catch (Exception e) {
            CryptoUtils.logEmpty("csv file: " + e.getLocalizedMessage(), "UploadServiceUpdate" + shortClaimNo);
        }
        return MetaDataPath;
    }

    /**
     * Sends the claim's metadata csv as a multipart upload and returns before the response
     * arrives. Only when "error_msg" is SUCCESS is the local csv deleted. In that case the
     * response JSON, extended with policyID and documentName, is stored through writeAzureJson and
     * pushed by ApiClient.uploadJsonFiles. A missing file, a failed call or any other reply is
     * only logged, so the csv stays on disk.
     */
    private void uploadCsvFile(final Claim claim, String claimNumber) {
        try {
            String mFileDataPath = null;
            mFileDataPath = findMetaDataFile(claimNumber);
            if (mFileDataPath != null) {
                String fileName = (new File(mFileDataPath)).getName();
                File file = new File(mFileDataPath);
                try {
                    byte[] attachment = StreamUtils.readBytes(new FileInputStream(mFileDataPath));
                    new ByteArrayBody(attachment, fileName);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("TAG", "error in pdfS3BucketAPICalling:" + e.getLocalizedMessage());
                }
                if (file.exists()) {

                    // This local userId is decrypted from preferences and hides the field of the
                    // same name. It fills the multipart user part.
                    String userId = decryptUserId(getApplicationContext());
                    final RequestBody reqClaim = RequestBody.create(MediaType.parse("text/plain"), claimNumber);
                    // Apart from the claim, the user and the file, every part is a fixed text
                    // value. The "Metadata" document type sets this upload apart from the image
                    // uploads, which send a type derived from the file name.
                    final RequestBody reqIdentity = RequestBody.create(MediaType.parse("text/plain"), "YOUR_DOCUMENT_SERVICE_ID");

                    // The csv file itself goes in the "Document" part under its own file name.
                    final MultipartBody.Part reqDocument = MultipartBody.Part.createFormData("Document", file.getName(),
                            RequestBody.create(MediaType.parse("multipart/form-data"), file));
                    final RequestBody reqBodySource = RequestBody.create(MediaType.parse("text/plain"), "GarageOTTOBUDDY");
                    final RequestBody reqDesc = RequestBody.create(MediaType.parse("text/plain"), "GarageOttobuddy file upload csv");
                    final RequestBody reqDocType = RequestBody.create(MediaType.parse("text/plain"), "Metadata");
                    RequestBody reqUser = RequestBody.create(MediaType.parse("text/plain"), userId);

                    ApiClient.getInstance().createMobileApiFast(getApplicationContext(), false, false).uploadPdfS3Bucketnew(reqClaim, reqIdentity, reqDocument, reqBodySource, reqDesc, reqUser, reqDocType).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, final Throwable e) {
                            Log.e("TAG", " Exception3: " + e.getLocalizedMessage());
                        }

                        @Override
                        public void onResponse(Call call, Response response) {
                            if (response.isSuccessful()) {
                                if (response.body() != null) {
                                    Log.e("TAG", "responce:" + (String) response.body());
                                    try {
                                        JsonFieldReader data = new JsonFieldReader((String) response.body());
                                        final String fileNameResp = data.getString("error_msg");
                                        // A success reply is recognised by its "error_msg" field
                                        // equalling SUCCESS in any case. The cast assumes the body
                                        // arrives as a String.
                                        if (fileNameResp.equalsIgnoreCase("SUCCESS")) {
                                            Log.e("TAG", "delet csv file:" + file.delete());
                                            data.putString("policyID", claim.getPolicyNumber());
                                            data.putString("documentName", claimNumber + "_A.csv");
                                            // The entry is keyed "10", next to the keys 1 to 9
                                            // that uploadImagesRecursive uses for vehicle sides.
                                            // Unlike those entries it has no trailing comma.
                                            CryptoUtils.writeAzureJson("\"10\":" + data.toString(), claimNumber, getApplicationContext());
                                            ApiClient.uploadJsonFiles(UploadServiceUpdate.this);
                                        } else {
                                            Log.e("TAG", "failed : ");
                                        }
                                    } catch (Exception e) {
                                        Log.e("TAG", " Exception2: " + e);
                                    }
                                }
                            } else {
                                Log.e("TAG", " Exception2 else part: ");
                            }
                        }
                    });
                }
            } else {
                Log.e("TAG", "exceptionss");
            }
        } catch (Exception e) {
            try {
                Log.e("TAG", " Exception: " + e.getLocalizedMessage());
                e.printStackTrace();
            } catch (Exception e1) {
                Log.e("TAG", " Exception5: " + e1.getLocalizedMessage());
            }
        }
    }

    /**
     * Keeps only the most recent error, since each call overwrites the category and message of the
     * one shared ErrorData.
     */
    private void recordError(ErrorCategory category, String message) {
        if (errorLogger == null)
            errorLogger = new ErrorData();
        errorLogger.setCategory(category);
        errorLogger.setMessage(message);
    }

    /**
     * Concatenating with "" turns a null message into the text "null" instead of failing.
     */
    private void showToast(String message) {
        Toast.makeText(getApplicationContext(), "" + message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Only ASSIGNED and ALT claims get a garage block. Every other claim type gets xmlRequest back
     * unchanged.
     */
    private String appendGarageDetails(Claim claim, String xmlRequest, Context context) {
        if (!claim.getClaimType().getCode().toString().equalsIgnoreCase(ClaimType.ASSIGNED_CLAIM.getCode())
                && !claim.getClaimType().getCode().toString().equalsIgnoreCase(ClaimType.ALT_CLAIM.getCode())) {
            return xmlRequest;
        }
        return buildGarageXml(context, xmlRequest);
    }

    /**
     * Appends a GarageDetails block for the garage stored on the claim's first salvage record. The
     * record is looked up by the alternate number for ALT claims and by the primary one otherwise.
     * Nothing is appended when there is no salvage record, no garage id, or no garage for that id.
     * Any exception is swallowed, and the request is returned as it stands at that moment.
     */
    private String buildGarageXml(Context context, String request) {
        try {
            Garage garage = null;
            SurveyDatabaseHelper db = new SurveyDatabaseHelper(context, "");
            SalvageRecord salvageRecord = db.getSalvageFirstValues(
                    claim.getClaimType().getCode().equals(
                            ClaimType.ALT_CLAIM.getCode()) ?
                            claim.getAltClaimNo() : claim.getClaimNo());

            if (salvageRecord != null) {
                String gdID = salvageRecord.garageId;
                // An empty or null id stops here. A non-numeric id throws in parseInt and reaches
                // the empty catch.
                if (gdID != null && gdID.length() > 0) {
                    garage = db.getGarage(Integer.parseInt(salvageRecord.garageId), true);
                    if (garage != null) {
                        garageInfo = garage;
                        request = request + "<GarageDetails><Gd_Id>" + garage.getGarageId() + "</Gd_Id>";
                        // Null text fields become empty elements rather than the word null.
                        request = request + "<Gd_Name>" + (garage.getGarageName() == null ? "" : garage.getGarageName()) + "</Gd_Name>";
                        request = request + "<Gd_Latitude>" + (garage.getLatitude() == 0.0 ? 0.0 : garage.getLatitude()) + "</Gd_Latitude>";
                        request = request + "<Gd_Longitude>" + (garage.getLongitude() == 0.0 ? 0.0 : garage.getLongitude()) + "</Gd_Longitude>";
                        request = request + "<Gd_Varified>" + (garage.getVerified() == null ? "" : garage.getVerified()) + "</Gd_Varified>";
                        request = request + "<Gd_ActiveFlag>" + (garage.getActiveFlag() == null ? "" : garage.getActiveFlag()) + "</Gd_ActiveFlag>";
                        request = request + "<Gd_Add1>" + (garage.getAddress1() == null ? "" : garage.getAddress1()) + "</Gd_Add1>";
                        request = request + "<Gd_Add2>" + (garage.getAddress2() == null ? "" : garage.getAddress2()) + "</Gd_Add2>";
                        request = request + "<Gd_Add3>" + (garage.getAddress3() == null ? "" : garage.getAddress3()) + "</Gd_Add3>";
                        request = request + "<Gd_Landmark>" + (garage.getLandmark() == null ? "" : garage.getLandmark()) + "</Gd_Landmark>";
                        request = request + "<Gd_StateName>" + (garage.getState() == null ? "" : garage.getState()) + "</Gd_StateName>";
                        request = request + "<Gd_CityName>" + (garage.getCity() == null ? "" : garage.getCity()) + "</Gd_CityName>";
                        request = request + "<Gd_Pincode>" + (garage.getPincode() == null ? "" : garage.getPincode()) + "</Gd_Pincode>";
                        request = request + "<Gd_ContactNo>" + (garage.getContactNo() == null ? "" : garage.getContactNo()) + "</Gd_ContactNo>";
                        request = request + "<Gd_ContactPerson>" + (garage.getContactPerson() == null ? "" : garage.getContactPerson()) + "</Gd_ContactPerson>";
                        request = request + "<Gd_GarageType>" + (garage.getGarageType() == null ? "" : garage.getGarageType()) + "</Gd_GarageType>";
                        request = request + "<Gd_Capibility>" + (garage.getCapability() == null ? "" : garage.getCapability()) + "</Gd_Capibility>";
                        // The employee id is the encrypted userId field taken from the intent, not
                        // the value decryptUserId reads from preferences.
                        request = request + "<Gd_EmployeeId>" + CryptoUtils.encryptString(userId, getApplicationContext()) + "</Gd_EmployeeId>";
                        request = request + "</GarageDetails>";
                    }
                }
            }
        } catch (Exception e) {
        }
        return request;
    }

    /**
     * Reads the "userid" entry of the private "demopref" preferences and decrypts it with
     * CryptoUtils. A missing entry is read as "". Any failure is logged and leaves "" as the
     * result.
     */
    protected String decryptUserId(Context ctx) {
        String userId = "";
        try {
            preferences = ctx.getSharedPreferences("demopref", Context.MODE_PRIVATE);
            String temp = preferences.getString("userid", "");
            userId = CryptoUtils.decryptString(temp, this);
        } catch (Exception ex) {
            ex.printStackTrace();
            ErrorLogger2.getInstance().logException(ex);
        }
        return userId;
    }

    /**
     * Called from onHandleWork once files are synced and the network is up. The document count
     * only picks the path. With documents, it hands over to uploadClaimImages, which fetches the
     * list again in its own order. With none, it goes straight to completeUpload without sending
     * any data request.
     */
    public void uploadClaim(Claim record, String userId, String password) {
        Log.e("uploadtest", "upload");
        try {
            ClaimFileManager manager = new ClaimFileManager(getApplicationContext());
            List images = manager.getClaimDocuments(record.getClaimType().getCode().equals(ClaimType.ALT_CLAIM.getCode()) ?
                    record.getAltClaimNo() : record.getClaimNo());
            int imageCount = images.size();
            Log.e("imagecount", String.valueOf(imageCount));
            if (imageCount > 0) {
                Log.e("uploadtest", "upload1");
                uploadClaimImages(record, userId, password, (CapturedImageRecord) images.get(0));
            } else {
                completeUpload();
            }
        } catch (Exception e) {
            Log.e("TAG", "Call Of this...." + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Builds the create and update XML requests, posts the update request, and starts the image
     * chain only when the server answers ResponseStatus true. The image list comes from
     * getDocumentsSortedFirst, and its order is the order in which images are later sent. The
     * result is true on every path; the real outcome arrives later through the callbacks.
     */
    public boolean uploadClaimImages(Claim claim, String userId, String password, CapturedImageRecord record) {
        Log.e("uploadtest", "upload2");
        Context ctx = getApplicationContext();
        ClaimFileManager manager = new ClaimFileManager(ctx);
        List images = manager.getDocumentsSortedFirst(claim.getClaimType().getCode().equals(ClaimType.ALT_CLAIM.getCode()) ?
                claim.getAltClaimNo() : claim.getClaimNo());
        int imgLen = images.size();
        int i = 0;
        // The inner loop runs i up to imgLen. For a non-empty list the outer body therefore runs
        // exactly once, with every image in imgQueue. For an empty list nothing is built or sent.
        while (i < imgLen) {
            List<CapturedImageRecord> imgQueue = new ArrayList<>();
            for (; i < imgLen; i++) {
                imgQueue.add((CapturedImageRecord) images.get(i));
            }
            String userid = decryptUserId(getApplicationContext());
            String createHeader = "";
            String claimData = "";
            try {
                List<String> imgTypeList = new ArrayList<>();

                // Below API 30 a fixed storage path is used. From API 30 (R) it is replaced by the
                // app's claim photo directory from ImageFileUtils, where the folder is named by
                // the primary claim number unless that is null.
                String path2 = "/storage/emulated/0/data/user/0/com.minolia.ottobuddy/files/ClaimPhotos/"
                        + (claim.getClaimType().getCode().equals(ClaimType.ALT_CLAIM.getCode()) ? claim.getAltClaimNo() : claim.getClaimNo());
                File f = new File(path2);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    path2 = ImageFileUtils.getClaimPhotosDirectoryPath(getApplicationContext()) + "/" + (this.claim.getClaimNo() == null ? this.claim.getAltClaimNo() : this.claim.getClaimNo());
                    f = new File(path2);
                    Log.e("TAG", "service upload  file=" + f);
                }
                try {
                    if (f.exists()) {
                        // Collects each distinct name prefix (the text before the first "_") of
                        // files whose names contain the claim number, skipping zip files and
                        // directories. "front_C1_1.jpg", "front_C1_2.jpg" and "back_C1_3.jpg" give
                        // "front" and "back", joined below as "front|back". The order follows
                        // listFiles, which is not sorted.
                        for (File file : f.listFiles()) {
                            if (file.getName().contains(claim.getClaimType().getCode().equals(ClaimType.ALT_CLAIM.getCode()) ? claim.getAltClaimNo() : claim.getClaimNo())) {
                                // zip files are not part of the document list
                                if (!file.getName().contains(".zip") && file.isFile()) {
                                    String[] upActImgTypeArray = file.getName().split("_");
                                    if (!imgTypeList.contains(upActImgTypeArray[0])) {
                                        imgTypeList.add(upActImgTypeArray[0]);
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // A failure while listing still lets the request be built, with whatever
                    // prefixes were gathered so far.
                    Log.e("TAG", "error1:" + e.getLocalizedMessage());
                }
                // An empty list yields an empty DocumentList element.
                String str = TextUtils.join("|", imgTypeList);
                Log.e("TAG", "New Update Request_String===>" + str);

                createHeader = "<CreateDatatxtFile>";
                // The user id goes out encrypted. The create request opens with these two tags and
                // then shares claimData with the update request.
                createHeader = createHeader + "<UserId>" + CryptoUtils.encryptString(userid, getApplicationContext()) + "</UserId>";
                createHeader = createHeader + "<PolicyId>" + this.claim.getPolicyId() + "</PolicyId>";

                if (!claim.getClaimType().getCode().equals(ClaimType.ALT_CLAIM.getCode())) {
                    claimData = "<ClaimRefNo>" + this.claim.getClaimNo() + "</ClaimRefNo>";
                } else {
                    claimData = "<ClaimRefNo>" + this.claim.getAltClaimNo() + "</ClaimRefNo>";
                }

                // IL and ASSIGNED claims are sent as type I, and all other types as U.
                if (claim.getClaimType().getCode().equals(ClaimType.IL_CLAIM.getCode())
                        || claim.getClaimType().getCode().equals(ClaimType.ASSIGNED_CLAIM.getCode())) {
                    claimData = claimData + "<ClaimType>I</ClaimType>";
                } else {
                    claimData = claimData + "<ClaimType>U</ClaimType>";
                }

                claimData = claimData + "<DocumentList>" + str + "</DocumentList>";
                claimData = claimData + "<ManufaturedType>" + (claim.getManufacturerName() == null ? "" : claim.getManufacturerName()) + "</ManufaturedType>";
                claimData = claimData + "<EstimatedAmount>" + claim.getEstAmount() + "</EstimatedAmount>";
                claimData = claimData + "<EstimatedDaysToRepair>" + (claim.getEstRepairDays() == null ? "" : claim.getEstRepairDays()) + "</EstimatedDaysToRepair>";
                claimData = claimData + "<RegistrationType>" + (claim.getRegType() == null ? "" : claim.getRegType()) + "</RegistrationType>";
                claimData = claimData + "<VehicleRegNo>" + (claim.getVehicleRegNo() == null ? "" : claim.getVehicleRegNo()) + "</VehicleRegNo>";

                // Kept in a field as well, with "" in place of null.
                vehicleRegNo = claim.getVehicleRegNo() == null ? "" : claim.getVehicleRegNo();

                String reportDate = claim.getVehGarReportDate();

                Log.e("TAG", "VehicleReportDate1 :" + reportDate);
                // Normalises the garage report date to "dd-MMM-yyyy" in three ordered steps. A
                // value with ":" is cut to its date and read as MM/dd/yyyy, so "03/15/2021 10:30"
                // becomes "15-Mar-2021" with an English default locale. A value with "/" is read
                // as dd/MMM/yyyy, so "15/Mar/2021" becomes "15-Mar-2021". Any dots are then
                // removed. The first step leaves no "/", so the second step skips its output.
                if (reportDate != null && !reportDate.equals("")) {
                    try {
                        if (reportDate.contains(":")) {
                            reportDate = reportDate.split(" ")[0];
                            DateFormat df1 = new SimpleDateFormat("MM/dd/yyyy");
                            reportDate = new SimpleDateFormat("dd-MMM-yyyy").format(df1.parse(reportDate));
                        }
                        if (reportDate.contains("/")) {
                            DateFormat df1 = new SimpleDateFormat("dd/MMM/yyyy");
                            reportDate = new SimpleDateFormat("dd-MMM-yyyy").format(df1.parse(reportDate));
                        }
                        if (reportDate.contains(".")) {
                            reportDate = reportDate.replaceAll("\\.", "");
                        }
                        claimData = claimData + "<VehicleReportDate>" + reportDate + "</VehicleReportDate>";
                    } catch (Exception e) {
                        // An unparseable date is still sent, in whatever form it had reached when
                        // parsing failed. ReportedToGarage stays true because the date was not
                        // empty.
                        claimData = claimData + "<VehicleReportDate>" + reportDate + "</VehicleReportDate>";
                        Log.e("TAG", "VehicleReportDate:" + e.getLocalizedMessage());
                        e.getMessage();
                        ErrorLogger2.getInstance().logException(e);
                    }
                    claimData = claimData + "<ReportedToGarage>true</ReportedToGarage>";
                } else {
                    // With no report date both tags are still sent: the date empty and
                    // ReportedToGarage false.
                    claimData = claimData + "<VehicleReportDate></VehicleReportDate>";
                    claimData = claimData + "<ReportedToGarage>false</ReportedToGarage>";
                }

                // An FtPkId of 0 is treated as unset and sent as an empty element.
                claimData = claimData + "<IsdId>" + (claim.getFtPkId() == 0 ? "" : claim.getFtPkId()) + "</IsdId>";
                claimData = claimData + "<InsuredContactNo>" + (claim.getInsuredContactNumber() == null ? "" : claim.getInsuredContactNumber()) + "</InsuredContactNo>";
                claimData = claimData + "<ClaimOwner>" + (claim.getClaimOwner() == null ? "" : claim.getClaimOwner()) + "</ClaimOwner>";
                claimData = claimData + "<EstimatedLiabilityAmt>" + (claim.getEstLiabAmt() == null ? "" : claim.getEstLiabAmt()) + "</EstimatedLiabilityAmt>";
                claimData = claimData + "<ConfirmEstimatedLiabilityAmt>" + (claim.getConfEstLiabAmt() == null ? "" : claim.getConfEstLiabAmt()) + "</ConfirmEstimatedLiabilityAmt>";

                try {
                    // These two tags sit in their own try, so a failure here drops only them and
                    // later tags are still added. The SurveyType value is later replaced in the
                    // create request by the list of image survey types.
                    claimData = claimData + "<SurveyType>" + (claim.getSurveyType() == null ? "" : claim.getSurveyType()) + "</SurveyType>";
                    claimData = claimData + "<PossibleTypeOfLoss>" + (TextUtils.isEmpty(claim.getPossibleTypeOfLoss()) ? "" : claim.getPossibleTypeOfLoss()) + "</PossibleTypeOfLoss>";
                } catch (Exception ex) {
                    ex.getMessage();
                    ErrorLogger2.getInstance().logException(ex);
                }

                claimData = claimData + "<EngineNo>" + (claim.getEngineNo() == null ? "" : claim.getEngineNo()) + "</EngineNo>";
                claimData = claimData + "<ChassesNo>" + (claim.getChasisNo() == null ? "" : claim.getChasisNo()) + "</ChassesNo>";
                claimData = claimData + "<PolicyNo>" + (claim.getPolicyNumber() == null ? "" : claim.getPolicyNumber()) + "</PolicyNo>";
                claimData = claimData + "<SurveyDate>" + (claim.getFirstPhotoDateTime() == null ? "" : claim.getFirstPhotoDateTime()) + "</SurveyDate>";
            } catch (Exception ex) {
                ex.getMessage();
                ErrorLogger2.getInstance().logException(ex);
            }

            Context appContext = getApplicationContext();
            String createRequest = createHeader + claimData;
            // The update request starts with the UCD fields from buildUcdXml and then repeats
            // claimData, so both requests carry the same claim tags. Its FileCount is the plain
            // total of images.
            String updateRequest = "<UpdateData>" + buildUcdXml(this.claim.getId(), getApplicationContext(), true, true);
            updateRequest = updateRequest + claimData;
            updateRequest = updateRequest + "<FileCount>" + images.size() + "</FileCount>";
            SurveyDatabaseHelper mileageDb = new SurveyDatabaseHelper(appContext, "");
            if (this.claim.getSurveyType().equalsIgnoreCase("Initial Survey")) {
                // The mileage is looked up by the primary claim number.
                updateRequest = updateRequest + "<FMilageKM>" + mileageDb.getMileage(this.claim.getClaimNo()) + "</FMilageKM>";
            } else {
                updateRequest = updateRequest + "<FMilageKM>" + mileageDb.getMileage(this.claim.getClaimNo()) + "</FMilageKM>";
            }
            updateRequest = updateRequest + "<Invoice></Invoice>";
            updateRequest = updateRequest + "<Aadhaar></Aadhaar>";
            updateRequest = updateRequest + "<PanCard></PanCard>";
            updateRequest = updateRequest + "<Form60></Form60>";
            // Sends Estimate, Invoice or an empty value, as getDocumentType decides from the image
            // labels.
            updateRequest = updateRequest + "<DocumentType>" + getDocumentType(images, this.claim.getSurveyType()) + "</DocumentType>";

            // An empty or null first-photo time still produces the element, left empty.
            if (this.claim.getFirstPhotoDateTime() != null && !this.claim.getFirstPhotoDateTime().isEmpty()) {
                updateRequest = updateRequest + "<FirstPhotoDateTime>" + this.claim.getFirstPhotoDateTime() + "</FirstPhotoDateTime>";
            } else {
                updateRequest = updateRequest + "<FirstPhotoDateTime></FirstPhotoDateTime>";
            }

            updateRequest = updateRequest + "<RepairApproval>" + this.claim.getRepairApprovalGiven() + "</RepairApproval>";
            updateRequest = updateRequest + "<ReasonRepairApproval>" + this.claim.getRangReason() + "</ReasonRepairApproval>";
            // AppVersion is added only when the version name can be read. On failure the tag is
            // left out entirely.
            updateRequest = updateRequest + "<AppName>GARAGE</AppName>";

            try {
                updateRequest = updateRequest + "<AppVersion>" + DeviceUtils.getAppVersionName(appContext) + "</AppVersion>";
            } catch (Exception ex) {
            }

            // The garage block needs a surveyor or internal user here and, inside
            // appendGarageDetails, an ASSIGNED or ALT claim.
            if (DeviceUtils.isSurveyorOrInternal(appContext)) {
                updateRequest = appendGarageDetails(this.claim, updateRequest, appContext);
            }
            updateRequest = updateRequest + "</UpdateData>";

            // Default FileCount for the create request: the plain total, kept when the survey type
            // list stays empty.
            String count = "" + images.size();

            // Replace the survey type with the distinct document types and count the files of each type
            try {
                // Counts the images of each survey type in first-seen order. For types Documents,
                // Damage, Documents the lists become [Documents, Damage] and [2, 1], so rcCopy is
                // "Documents|Damage" and count is "2|1".
                ArrayList<String> typeList = new ArrayList<>();
                ArrayList<Integer> countList = new ArrayList<>();
                int imgLen2 = images.size();
                for (int q = 0; q < imgLen2; q++) {
                    String type = ((CapturedImageRecord) images.get(q)).getSurveyType();
                    if (typeList.contains(type)) {
                        int sType = typeList.indexOf(type);
                        countList.set(sType, countList.get(sType) + 1);
                    } else {
                        typeList.add(type);
                        countList.add(1);
                    }
                }
                if (typeList.size() > 0) {
                    String rcCopy = "";
                    count = "";

                    int typeCount = typeList.size();
                    for (int w = 0; w < typeCount; w++) {
                        rcCopy += (typeList.get(w));
                        count += ("") + (countList.get(w));
                        if (w < (typeCount - 1)) {
                            rcCopy += ("|");
                            count += ("|");
                        }
                    }

                    // Only the create request is changed. The value between <SurveyType> and
                    // </SurveyType> is replaced by rcCopy, and tail[1] is everything after the
                    // closing tag. The update request keeps the claim's own survey type. If
                    // claimData has no SurveyType tag, the split gives one part and nothing is
                    // replaced.
                    String[] surveySplit = createRequest.split("<SurveyType>");
                    if (surveySplit.length > 1) {
                        String[] tail = surveySplit[1].split("</SurveyType>");
                        createRequest = surveySplit[0] + "<SurveyType>" + rcCopy;
                        createRequest = createRequest + "</SurveyType>" + tail[tail.length == 1 ? 0 : 1];
                    }
                }
            } catch (Exception ex) {
                ErrorLogger2.getInstance().logException(ex);
            }

            // Unlike the update request, the create request's FileCount holds the per-type counts,
            // such as "2|1".
            String createData = createRequest + "<FileCount>" + count + "</FileCount>";
            // Escapes every "&" not already followed by "amp;". For example, "A&B &amp; C" becomes
            // "A&amp;B &amp; C", so existing escapes are not doubled.
            xmlRequest = (createData + "</CreateDatatxtFile>").replaceAll("&(?!amp;)", "&amp;");
            // The update request gets the same ampersand escaping before it is posted.
            String uploadRequest = updateRequest.replaceAll("&(?!amp;)", "&amp;");
            try {
                // The queue state is reset for this run. pendingImages takes the fetched list
                // object itself, so removals from it also shrink images.
                if (images.size() > 0) {
                    batchId = UUID.randomUUID().toString();
                    pendingImages = images;
                    uploadedImages = new ArrayList<>();
                    failedImages = new ArrayList<>();
                    // Each status text is saved on the claim and broadcast, so listeners can
                    // follow the stage.
                    setUploadStatus("Snyc Data to FT");
                    RequestBody iLUpdateDataRequest = RequestBody.create(MediaType.parse("application/xml"), uploadRequest);
                    APIInterface iLUpdateDataServiceRequest = ApiClient.getInstance().createMobileApiWithAuth(appContext, false, false);
                    Log.e("ilupdaterequest", uploadRequest);
                    // The callback keeps its own error and status fields, so each request starts
                    // from an empty ResponseStatus.
                    iLUpdateDataServiceRequest.iLUpdateDataService(iLUpdateDataRequest).enqueue(new Callback() {
                        String error = "0";
                        String ResponseStatus = "";
                        boolean errorOccoured = false;

                        @Override
                        public void onFailure(Call call, Throwable t) {
                            errorOccoured = true;
                            try {
                                UploadServiceUpdate.this.showToast("Error occoured please retry");
                            } catch (Exception ex) {
                                ex.getMessage();
                                ErrorLogger2.getInstance().logException(ex);
                            }
                            UploadServiceUpdate.this.publishError(claim, false, !errorOccoured);
                            Log.e("publish5", "publish");
                        }

                        @Override
                        public void onResponse(Call call, Response response) {
                            Log.e("iLUpdateDataService", String.valueOf(response.code()));
                            if (response.isSuccessful()) {
                                XmlParser parser = new XmlParser();
                                NodeList nl = parser.parse((String) response.body()).getElementsByTagName("UCDInvestigateSalvageResponse");
                                for (int i = 0; i < nl.getLength(); i++) {
                                    Element e = (Element) nl.item(i);
                                    error = parser.getTagValue(e, "Error");
                                    ResponseStatus = parser.getTagValue(e, "ResponseStatus");
                                }
                            }
                            Log.e("erroroccured6", String.valueOf(ResponseStatus));
                            Log.e("erroroccured6", "failed");
                            Log.e("erroroccured6", String.valueOf(errorOccoured));
                            // A true status is stored on the claim and persisted through
                            // markDataUploaded before the images start.
                            if ((!errorOccoured) && ResponseStatus.equalsIgnoreCase("true")) {
                                try {
                                    UploadServiceUpdate.this.claim.setIsDataUploaded("true");
                                    ClaimDataHelper claimDataHelper = new ClaimDataHelper(getApplicationContext());
                                    claimDataHelper.markDataUploaded(UploadServiceUpdate.this.claim);
                                } catch (Exception ex) {
                                    ex.getMessage();
                                    ErrorLogger2.getInstance().logException(ex);
                                }
                            }
                            // Image upload starts only after a successful data sync. Otherwise the
                            // run stops and publishes an error.
                            if (ResponseStatus.equalsIgnoreCase("true")) {
                                setUploadStatus("Snyc Photos to DMS");
                                Log.e("caling", "calling3");
                                // The index starts at 1 and only grows with each step.
                                startImageUpload(claim, userId, password, 1);
                            } else {
                                UploadServiceUpdate.this.publishError(claim, false, true);
                            }
                        }
                    });
                }
            } catch (Exception ex) {
                ex.getMessage();
                ErrorLogger2.getInstance().logException(ex);
            }
        }
        return true;
    }

    @Override
    protected void onHandleWork(Intent intent) {
        Log.e("TAG", "start service UploadServiceUpdate");
        try {
            documentTypes =
                    new ArrayList<>(Arrays.asList(AppConstants.claimDocTypes));
            recordId = intent.getStringExtra("_id");
            Log.e("TAG", "service onHandleWork: " + recordId);
            userId = intent.getStringExtra("userId");
            password = intent.getStringExtra("password");
            userIdExtra = intent.getStringExtra("userId");
            database = new SurveyDatabaseHelper(getApplicationContext(), "log");
            // isFromBGService is optional; without it, isFromBackground keeps its current value.
            if (intent.hasExtra("isFromBGService")) {
                isFromBackground = intent.getExtras().getBoolean("isFromBGService");
            }
            try {
                ClaimFileManager manager = new ClaimFileManager(this);
                Claim claim = manager.getClaimByKey(recordId);
                this.claim = claim;
                // With no claim for the key, nothing further happens.
                if (claim != null) {
                    if (claim.getClaimType().getCode().equals(ClaimType.ALT_CLAIM.getCode())) {
                        claimNumber = claim.getAltClaimNo();
                    } else {
                        claimNumber = claim.getClaimNo();
                    }
                    // Uses the claim number chosen just above, which is the alternate number for
                    // ALT claims.
                    database.insertDocumentValidation(claimNumber);
                    // Each required document type gets a slot keyed by type and claim number, with
                    // a count of 0. This needs at least five entries in
                    // AppConstants.claimDocTypes.
                    documentCounts = new HashMap<String, DocumentSlot>();
                    documentCounts.put(documentTypes.get(0) + "_" + claimNumber, new DocumentSlot("rcCopy", 0));
                    documentCounts.put(documentTypes.get(1) + "_" + claimNumber, new DocumentSlot("dlCopy", 0));
                    documentCounts.put(documentTypes.get(2) + "_" + claimNumber, new DocumentSlot("claimForm", 0));
                    documentCounts.put(documentTypes.get(3) + "_" + claimNumber, new DocumentSlot("policyCopy", 0));
                    documentCounts.put(documentTypes.get(4) + "_" + claimNumber, new DocumentSlot("estimateCopy", 0));
                    // The STARTED status is saved and the claim is passed to sendClaim before the
                    // broadcast, so listeners receive the updated claim.
                    claim.setUploadStatus(UploadState.STARTED.name());
                    manager.updateClaimUploadStatus(claim);
                    manager.sendClaim(claim);

                    Intent statusIntent = new Intent("com.icici.surveyapp.action.UPLOAD_STATUS_UPDATE");
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("Claim", claim);
                    statusIntent.putExtras(bundle);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(statusIntent);
                    // A false sync result skips the upload: the claim is sent again and the same
                    // bundle is broadcast a second time.
                    boolean result = manager.syncClaimFiles(claim);
                    if (result) {
                        if (DeviceUtils.isNetworkAvailable(getApplicationContext())) {
                            uploadClaim(claim, userId, password);
                        } else {
                            Log.e("TAG", "internet connection not found");
                            // Offline: only the running flag is cleared, without starting the
                            // outbox upload.
                            clearUploadFlag(false);
                        }
                    } else {
                        manager.sendClaim(claim);
                        bundle.putSerializable("Claim", claim);
                        statusIntent.putExtras(bundle);
                        LocalBroadcastManager.getInstance(this).sendBroadcast(statusIntent);
                    }
                }
            } catch (Exception e) {
                ErrorLogger2.getInstance().logException(e);
            }
        } catch (Exception ex) {
            ErrorLogger2.getInstance().logException(ex);
        }
    }

    /**
     * Marks the head of pendingImages as uploaded, with status 1 in memory and in the database,
     * and adds it to uploadedImages. It does not remove the head, so callers must call it before
     * pendingImages.remove(0); otherwise it would mark the next image instead. With an empty or
     * null queue it only creates uploadedImages.
     */
    public void markFirstImageUploaded() {
        if (uploadedImages == null)
            uploadedImages = new ArrayList<>();
        if (pendingImages != null && pendingImages.size() > 0) {
            CapturedImageRecord firstRec = (CapturedImageRecord) pendingImages.get(0);
            firstRec.setAttachUploadStatus(1);
            uploadedImages.add(firstRec);
            try {
                ClaimDataHelper claimDataHelper = new ClaimDataHelper(getApplicationContext());
                claimDataHelper.markAttachmentUploaded(firstRec);
            } catch (Exception ex) {
                ex.getMessage();
                ErrorLogger2.getInstance().logException(ex);
            }
        }
    }

    /**
     * Builds a message from the three lists. For 3 uploaded, 1 failed and 2 pending it reads "3 of
     * 6 images uploaded." followed by a new line and "Failed 1". STARTED is the status that gets
     * saved, while the message is only set on the in-memory claim and broadcast. A null list
     * throws, and the exception is only logged.
     */
    public void reportUploadProgress() {
        try {
            int total = (uploadedImages.size() + failedImages.size() + pendingImages.size());
            String msg = (uploadedImages.size() + " of " + total + " images uploaded");
            msg += (failedImages.size() > 0) ? (".\nFailed " + failedImages.size()) : "";
            claim.setUploadStatus(UploadState.STARTED.name());

            new ClaimFileManager(getApplicationContext()).updateClaimUploadStatus(claim);
            Log.e("UP_LOG", "New Uploade===>" + msg);
            claim.setUploadStatus(msg);
            broadcastStatus();
        } catch (Exception ex) {
            ErrorLogger2.getInstance().logException(ex);
        }
    }

    /**
     * Saves the given claim's current status unchanged, then broadcasts the claim field. In the
     * image chain, the field and the parameter are the same object.
     */
    public void notifyClaimUpdated(Claim claim) {
        try {
            new ClaimFileManager(getApplicationContext()).updateClaimUploadStatus(claim);
            Log.e("UP_LOG", "New Uploade===>" + claim.getUploadStatus());
            broadcastStatus();
        } catch (Exception ex) {
            ErrorLogger2.getInstance().logException(ex);
        }
    }

    /**
     * Unlike reportUploadProgress, this saves the given text itself as the status, then broadcasts
     * it.
     */
    public void setUploadStatus(String status) {
        try {
            claim.setUploadStatus(status);
            new ClaimFileManager(getApplicationContext()).updateClaimUploadStatus(claim);
            Log.e("Errorstatus1", status);
            Log.e("UP_LOG", "New Uploade===>" + status);
            broadcastStatus();
        } catch (Exception ex) {
            ErrorLogger2.getInstance().logException(ex);
        }
    }

    /**
     * Broadcasts the claim field, serialised under "Claim", on the local upload-status action, so
     * only receivers in this process get it. A null status throws on toString and the broadcast is
     * skipped.
     */
    public void broadcastStatus() {
        try {
            Log.e("TAG", "BordCast Status===>" + claim.getUploadStatus().toString());
            Intent statusIntent = new Intent("com.icici.surveyapp.action.UPLOAD_STATUS_UPDATE");
            Bundle bundle = new Bundle();
            bundle.putSerializable("Claim", claim);
            statusIntent.putExtras(bundle);
            LocalBroadcastManager.getInstance(UploadServiceUpdate.this).sendBroadcast(statusIntent);
        } catch (Exception ex) {
            ErrorLogger2.getInstance().logException(ex);
        }
    }

    /**
     * Final success step: saves COMPLETE, deletes the local claim by its alternate or primary
     * number, and broadcasts the final status and a case-complete event. It then clears the
     * running flag and starts the outbox upload. The broadcasts have their own catch, so a failure
     * there still lets the flag be cleared.
     */
    public void completeUpload() {
        try {
            if (claim.getClaimType().getCode().equals(ClaimType.ALT_CLAIM.getCode())) {
                claimNumber = (claim.getAltClaimNo());
            } else {
                claimNumber = (claim.getClaimNo());
            }

            claim.setUploadStatus(UploadState.COMPLETE.name());
            new ClaimFileManager(getApplicationContext()).updateClaimUploadStatus(claim);
            new ClaimFileManager(getApplicationContext()).deleteClaim(claim.getClaimType().getCode().equals(ClaimType.ALT_CLAIM.getCode()) ? claim.getAltClaimNo() : claim.getClaimNo());
            try {
                Intent statusIntent = new Intent("com.icici.surveyapp.action.UPLOAD_STATUS_UPDATE");
                Bundle bundle = new Bundle();
                bundle.putSerializable("Claim", claim);
                statusIntent.putExtras(bundle);
                LocalBroadcastManager.getInstance(this).sendBroadcast(statusIntent);
                Intent statusIntent2 = new Intent("com.icici.surveyapp.action.UPLOAD_CASE_COMPLETE");
                LocalBroadcastManager.getInstance(this).sendBroadcast(statusIntent2);
            } catch (Exception ex) {
                ErrorLogger2.getInstance().logException(ex);
            }

            clearUploadFlag(true);

        } catch (Exception ex) {
            ErrorLogger2.getInstance().logException(ex);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Log.e("TAG", "start service UploadServiceUpdate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Only applies to the "Documents" survey type. Labels containing "INVOICE" or "ESTIMATE",
     * matched case-sensitively, set flags, and the loop stops once both are seen. Estimate wins
     * whenever it is present: labels "INVOICE 1" and "ESTIMATE" give "Estimate", while "INVOICE 1"
     * alone gives "Invoice". Any other survey type, or no match, gives "". A null label throws and
     * also leaves "".
     */
    public String getDocumentType(List images, String surveyType) {
        String documentType = "";
        int invoiceId = 0, EstimateId = 0;
        try {
            if (surveyType.equalsIgnoreCase("Documents")) {
                int count = images.size();
                for (int i = 0; i < count; i++) {
                    if (((CapturedImageRecord) images.get(i)).getLabel().contains("INVOICE"))
                        invoiceId = 1;

                    if (((CapturedImageRecord) images.get(i)).getLabel().contains("ESTIMATE"))
                        EstimateId = 1;

                    if (invoiceId != 0 && EstimateId != 0)
                        break;
                }

                if (EstimateId != 0 && invoiceId != 0)
                    documentType = "Estimate";
                else if (EstimateId != 0)
                    documentType = "Estimate";
                else if (invoiceId != 0)
                    documentType = "Invoice";
            }
        } catch (Exception ex) {
            ex.getMessage();
            ErrorLogger2.getInstance().logException(ex);
        }
        return documentType;
    }

    /**
     * Clears the running flag. With prompt true it also starts the outbox upload, which in this
     * class only completeUpload asks for.
     */
    public void clearUploadFlag(boolean prompt) {
        isUploading = false;
        if (prompt) {
            OutboxUploader uploader = new OutboxUploader();
            uploader.startOutboxUpload(UploadServiceUpdate.this);
        }
    }

    /**
     * Marks the claim as ERROR, saves it, broadcasts the claim field and then clears the running
     * flag. The message is set on the shared UploadState.ERROR constant, so every reader of that
     * constant sees it.
     */
    public void publishError(Claim record, boolean prompt, boolean error) {
        try {
            UploadState.ERROR.setMessage("Error in Upload");
            record.setUploadStatus(UploadState.ERROR.name());
            errorMessage = "Error in Upload";
            Log.e("PublishErrorMessage: ", record.getUploadStatus());
            ClaimFileManager manager = new ClaimFileManager(getApplicationContext());
            manager.updateClaimUploadStatus(record);
            broadcastStatus();
            clearUploadFlag(prompt);
        } catch (Exception e) {
            Log.e("Y", "Tag Error ====>" + e.toString());
            e.getMessage();
            ErrorLogger2.getInstance().logException(e);
        }

    }

    /**
     * Builds the UCD part of the update request. For ALT claims it returns the ids and the
     * encrypted user, followed by fixed empty tags. Otherwise it loads the salvage, quotation and
     * assignment records and the stored UCD form for the claim. A record not flagged
     * isToBeUploaded "true" is swapped for a fresh one, so its stored values are not sent. On any
     * exception the method returns whatever ucdRequest held at that point, which may be empty.
     */
    public String buildUcdXml(int claimID, Context context, boolean clearflag, boolean superdariFlagset) {
        String ucdRequest = "";
        String superdariFlag = "";
        try {
            Claim claim = this.claim;
            String userId = decryptUserId(context);
            Log.e("saveUCD", this.claim.getClaimType().getCode());
            Log.e("saveUCDmatch", ClaimType.ALT_CLAIM.getCode());
            if (this.claim.getClaimType().getCode().equals(ClaimType.ALT_CLAIM.getCode())) {
                ucdRequest = "<PolicyId>" + claim.getPolicyId() + "</PolicyId><PolicyType>" + claim.getClaimType().getCode() + "</PolicyType><UserId>"
                        + CryptoUtils.encryptString(userId, getApplicationContext()) + "</UserId>";
                // Alternate claims send the remaining tags empty
                return ucdRequest
                        + "<Address1></Address1>    <Address2></Address2>    <Address3></Address3>    <Landmark></Landmark>    <State></State>    <City></City>    <Pin></Pin>    <ContactNo1></ContactNo1>    <ContactNo2></ContactNo2>    <MobileNo></MobileNo>    <CustomerSatisfactionIndex></CustomerSatisfactionIndex>    <ClaimAmount></ClaimAmount>    <Remark></Remark>    <ExpectedSalvageQuote />    <MaximumRepairLiability />    <ParkingCharges />    <AssessmentCharges />    <VehicleUnderHypothication />    <BankName />    <BankLocation />    <LoanAccountNo />    <CurrentOutstandingForeclosureAmount />    <PreClosureAmountValidityDate />    <PayeeNamePayableLocation />    <RegistrationDate />    <ManufacturingYear />    <ModelVariant />    <IDVPostNegotiation />    <VehEngineNo />    <ChassisNo />    <VehColour />    <MilageKM />    <FuelType />    <SuperdariStatus />    <InvestigationStatus />    <OwnershipSerialNo />    <QuotationAvailableAny />    <QuotationAmount />    <ExpectedQuotation />    <BuyerName />    <BuyerTelNo />    <IsVehicleSuperdari />    <VehiclePartsMissingDetails />    <Remarks />";
            }
            SurveyDatabaseHelper db = new SurveyDatabaseHelper(context, "");
            SalvageRecord getSalvageValues = new SalvageRecord();
            getSalvageValues = db.getSalvageFirstValues((claim.getClaimType().getCode().equals(ClaimType.ALT_CLAIM.getCode()) ? claim.getAltClaimNo() : claim.getClaimNo()).toString());
            String mileage = getSalvageValues.mileage;
            if (!getSalvageValues.isToBeUploaded.equalsIgnoreCase("true")) {
                getSalvageValues = new SalvageRecord();
            }

            QuotationRecord getQuotationValues = new QuotationRecord();
            getQuotationValues = db.getSalvageSecondValues((claim.getClaimType().getCode().equals(ClaimType.ALT_CLAIM.getCode()) ? claim.getAltClaimNo() : claim.getClaimNo()).toString());
            if (!getQuotationValues.isToBeUploaded.equalsIgnoreCase("true")) {
                getQuotationValues = new QuotationRecord();
            }

            AssignmentRecord getInvestigationValues = new AssignmentRecord();
            getInvestigationValues = db.getAssignment((claim.getClaimType().getCode().equals(ClaimType.ALT_CLAIM.getCode()) ? claim.getAltClaimNo() : claim.getClaimNo()).toString());
            if (!getInvestigationValues.isToBeUploaded.equalsIgnoreCase("true")) {
                getInvestigationValues = new AssignmentRecord();
            }
            SurveyDatabaseHelper dbHelper = new SurveyDatabaseHelper(getApplicationContext(), "Ucd_Detail");
            ClaimForm claimFormValues = new ClaimForm();
            try {
                claimFormValues = dbHelper.getUcdDetail((claim.getClaimType().getCode().equals(ClaimType.ALT_CLAIM.getCode()) ? claim.getAltClaimNo() : claim.getClaimNo()).toString());
            } catch (Exception ex) {
                // keeps the empty form when no details are stored
            }

            // ClaimAmount takes the claim's estimated liability amount rather than a value from
            // the stored form.
            ucdRequest = "<PolicyId>" + claim.getPolicyId() + "</PolicyId><PolicyType>" + claim.getClaimType().getCode() + "</PolicyType><UserId>"
                    + CryptoUtils.encryptString(userId, getApplicationContext()) + "</UserId><Address1>" + claimFormValues.address1
                    + "</Address1><Address2>" + claimFormValues.address2 + "</Address2><Address3>" + claimFormValues.address3
                    + "</Address3><Landmark>" + claimFormValues.landmark + "</Landmark><State>" + claimFormValues.state + "</State><City>" + claimFormValues.city
                    + "</City><Pin>" + claimFormValues.pin + "</Pin><ContactNo1>" + claimFormValues.contactNo1 + "</ContactNo1><ContactNo2>"
                    + claimFormValues.contactNo2 + "</ContactNo2><MobileNo>" + claimFormValues.mobileNo + "</MobileNo><CustomerSatisfactionIndex>"
                    + claimFormValues.customerSatisfactionIndex + "</CustomerSatisfactionIndex><ClaimAmount>" + claim.getEstLiabAmt() + "</ClaimAmount>";
            // the stored reasons are joined with "_"
            String remark;
            String getRemarkString = getInvestigationValues.remark;
            // A blank investigation remark falls back to a single Remark tag holding the claim's
            // untag reason, or an empty one when that reason is null.
            if (getRemarkString.trim().length() <= 0) {
                remark = "" + "<Remark>" + (claim.getUntagReason() != null ? claim.getUntagReason() : "") + "</Remark>";
            } else {
                // Each "_"-separated part j becomes numbered UnAssignedReason, AssignedReason and
                // Remark tags holding the same text, plus NeedInvestigation_j with the
                // investigation flag. "Damage_Theft" gives the _1 tags with "Damage", then the _2
                // tags with "Theft".
                String[] remark_reason = getRemarkString.split(Pattern.quote("_"));
                String[] remark_remark = getRemarkString.split(Pattern.quote("_"));

                remark = "";
                for (int i = 0, j = 1; i < remark_reason.length; j++, i++) {
                    remark += "<UnAssignedReason_" + j + ">" + remark_reason[i] + "</UnAssignedReason_" + j + ">" +
                            "<AssignedReason_" + j + ">" + remark_reason[i] + "</AssignedReason_" + j + ">" +
                            "<NeedInvestigation_" + j + ">" + getInvestigationValues.investigationFlag + "</NeedInvestigation_" + j + ">";
                    try {
                        remark += "<Remark_" + j + ">" + remark_remark[i] + "</Remark_" + j + ">";
                    } catch (Exception ex) {
                        remark += "<Remark_" + j + ">" + "</Remark_" + j + ">";
                    }
                }
            }
            ucdRequest = ucdRequest + remark;

            String hypothication;
            // Hypothecation is Yes when the stored value contains "Y", No otherwise, and empty
            // when the salvage record is not flagged for upload.
            if (getSalvageValues.isToBeUploaded.equalsIgnoreCase("true")) {
                hypothication = getSalvageValues.vehicleUnderHypothecation != null && getSalvageValues.vehicleUnderHypothecation.contains("Y") ? "Yes" : "No";
            } else {
                hypothication = "";
            }
            // Quotation availability follows the same rule. superdariFlag becomes Y or N only for
            // a flagged quotation record and stays "" otherwise.
            String quotationAvailable = "No";
            if (getQuotationValues.isToBeUploaded.equalsIgnoreCase("true")) {
                if (getQuotationValues.quotationAvailable != null && getQuotationValues.quotationAvailable.contains("Y")) {
                    quotationAvailable = "Yes";
                }
            } else {
                quotationAvailable = "";
            }
            if (getQuotationValues.isToBeUploaded.equalsIgnoreCase("true")) {
                if (getQuotationValues.isVehicleSuperdari != null && getQuotationValues.isVehicleSuperdari.equalsIgnoreCase("Yes")) {
                    superdariFlag = "Y";
                } else {
                    superdariFlag = "N";
                }
            }
            // The remaining tags are filled in fixed order from the salvage and quotation records.
            // For a replaced record, these are the field defaults of a fresh object.
            return ucdRequest + "<ExpectedSalvageQuote>" + getSalvageValues.expectedSalvageQuote + "</ExpectedSalvageQuote><MaximumRepairLiability>"
                    + getSalvageValues.maximumRepairLiability + "</MaximumRepairLiability><ParkingCharges>" + getSalvageValues.parkingCharges
                    + "</ParkingCharges><AssessmentCharges>" + getSalvageValues.assessmentCharges
                    + "</AssessmentCharges><VehicleUnderHypothication>" + hypothication
                    + "</VehicleUnderHypothication><BankName>" + getSalvageValues.bankName + "</BankName><BankLocation>" + getSalvageValues.bankLocation
                    + "</BankLocation><LoanAccountNo>" + getSalvageValues.loanAccountNo
                    + "</LoanAccountNo><CurrentOutstandingForeclosureAmount>" + getSalvageValues.currentOutstandingAmount
                    + "</CurrentOutstandingForeclosureAmount><PreClosureAmountValidityDate>" + getSalvageValues.preClosureValidityDate
                    + "</PreClosureAmountValidityDate><PayeeNamePayableLocation>" + getSalvageValues.payeeNameLocation
                    + "</PayeeNamePayableLocation><RegistrationDate>" + getSalvageValues.registrationDate
                    + "</RegistrationDate><ManufacturingYear>" + getSalvageValues.manufacturingYear + "</ManufacturingYear><ModelVariant>"
                    + getSalvageValues.modelVariant + "</ModelVariant><IDVPostNegotiation>" + getSalvageValues.idvPostNegotiation + "</IDVPostNegotiation><VehEngineNo>"
                    + getSalvageValues.engineNo + "</VehEngineNo><ChassisNo>" + getSalvageValues.chassisNo + "</ChassisNo><VehColour>" + getSalvageValues.colour
                    + "</VehColour><MilageKM>" + getSalvageValues.mileage + "</MilageKM><FuelType>" + getSalvageValues.fuelType
                    + "</FuelType><SuperdariStatus>" + getSalvageValues.superdariStatus + "</SuperdariStatus><InvestigationStatus>" + getSalvageValues.investigationStatus
                    + "</InvestigationStatus><OwnershipSerialNo>" + getQuotationValues.ownershipSerialNo
                    + "</OwnershipSerialNo><QuotationAvailableAny>" + quotationAvailable
                    + "</QuotationAvailableAny><QuotationAmount>" + getQuotationValues.quotationAmount
                    + "</QuotationAmount><ExpectedQuotation>" + getQuotationValues.expectedQuotation + "</ExpectedQuotation><BuyerName>" + getQuotationValues.buyerName
                    + "</BuyerName><BuyerTelNo>" + getQuotationValues.buyerTelNo + "</BuyerTelNo><IsVehicleSuperdari>" + superdariFlag
                    + "</IsVehicleSuperdari><VehiclePartsMissingDetails>" + getQuotationValues.partsMissingDetails
                    + "</VehiclePartsMissingDetails><Remarks>" + getQuotationValues.remarks + "</Remarks>";
        } catch (Resources.NotFoundException e) {
            e.getMessage();
            ErrorLogger2.getInstance().logException(e);
        } catch (Exception e) {
            e.getMessage();
            ErrorLogger2.getInstance().logException(e);
        }
        return ucdRequest;
    }

    /**
     * This is the entry point for every step of the image chain. With no network, the chain stops
     * and clears isUploading without a prompt, leaving pendingImages, uploadedImages and
     * failedImages as they are.
     */
    public void startImageUpload(Claim file, String userId, String password, int imageIndex) {
        try {
            Log.e("caling", "calling1");

            if (DeviceUtils.isNetworkAvailable(getApplicationContext())) {
                // The record is always taken from index 0 of pendingImages. imageIndex is only
                // carried along and grows by one each step.
                uploadImagesRecursive(file, userId, password, imageIndex);

            } else {
                Log.e("TAG", "No internet connection");
                clearUploadFlag(false);
            }

        } catch (Exception ex) {
            ex.getMessage();
            ErrorLogger2.getInstance().logException(ex);
        }
    }

    /**
     * Uploads the image at the head of pendingImages, then lets the callback call startImageUpload
     * again. The chain repeats until pendingImages is empty. Each step handles exactly one record,
     * and every path removes index 0 before it recurses.
     */
    public void uploadImagesRecursive(Claim claimRec, String userId, String password, int index) {
        System.out.println("UploadImages call 1 =" + pendingImages.size());
        if (DeviceUtils.isNetworkAvailable(getApplicationContext())) {
            try {
                if (pendingImages == null || pendingImages.size() <= 0) {
                    // The queue is empty. Any failure ends the run with an error, and hasNoRetries
                    // is true when at least one failed record was marked skipUpload because its
                    // content could not be read.
                    if (failedImages != null && failedImages.size() > 0) {
                        if (debugMode) {
                            Toast.makeText(getApplicationContext(), "4. Error in upload count=" + failedImages.size(), Toast.LENGTH_LONG).show();
                        }
                        int failedCount = failedImages.size();
                        boolean hasNoRetries = false;
                        for (int i = 0; i < failedCount; i++) {
                            if (((CapturedImageRecord) failedImages.get(i)).skipUpload)
                                hasNoRetries = true;
                        }
                        // prompt false: after a failed run the outbox upload is not started.
                        publishError(claimRec, false, hasNoRetries);
                        return;
                    }
                    // Only policy numbers whose first four characters, after trimming, are "3001"
                    // also upload the metadata csv.
                    if (claimRec.getPolicyNumber() != null && claimRec.getPolicyNumber().trim().startsWith("3001")) {
                        // The csv lookup uses the primary claim number. The csv upload runs in the
                        // background while completeUpload proceeds at once.
                        uploadCsvFile(claimRec, claimRec.getClaimNo());
                    }
                    completeUpload();
                    return;
                }
                final CapturedImageRecord record = (CapturedImageRecord) pendingImages.get(0);

                // A record whose status is already 1 is counted as uploaded and dropped without
                // being sent again.
                if (record.getAttachUploadStatus() == 1) {
                    if (uploadedImages == null) {
                        uploadedImages = new ArrayList<>();
                    }
                    if (pendingImages != null && pendingImages.size() > 0) {
                        uploadedImages.add(record);
                    }
                    if (pendingImages != null && pendingImages.size() > 0) {
                        pendingImages.remove(0);
                    }
                    reportUploadProgress();
                    Log.e("calling", "calling4");

                    startImageUpload(claimRec, userId, password, index + 1);

                    return;
                }
                System.out.println("UploadImages call 2 =" + pendingImages.size());

                final File imageFile = new File(record.getFilePath());
                Log.e("imageFile", imageFile.getName());
                // A missing file counts as failed without skipUpload, so on its own it does not
                // set hasNoRetries when the queue ends.
                if (!imageFile.exists()) {
                    if (failedImages == null)
                        failedImages = new ArrayList<>();
                    failedImages.add(record);
                    if (pendingImages != null && pendingImages.size() > 0) {
                        pendingImages.remove(0);
                    }
                    reportUploadProgress();
                    startImageUpload(claimRec, userId, password, index + 1);
                    return;
                }

                // AesUtils.decryptFile reads the stored image using the device id. A null result
                // means the content could not be read.
                byte[] imageBytes = AesUtils.decryptFile(getApplicationContext(), record.getFilePath(), DeviceUtils.getDeviceId(getApplicationContext()));
                if (imageBytes == null) {
                    // An unreadable image that is empty counts as uploaded, any other one as failed
                    boolean emptyFile = false;
                    try {
                        File file = new File(record.getFilePath());
                        if (file.exists()) {
                            emptyFile = file.length() == 0L;
                        }
                    } catch (Exception ex) {
                        ex.getMessage();
                        CryptoUtils.logEmpty("iLUploadFileServiceRealtimeResponse Message_05-08: " + ex.getMessage(),
                                "UploadServiceUpdate" + claimNumber);
                        ErrorLogger2.getInstance().logException(ex);
                    }
                    if (emptyFile) {
                        // markFirstImageUploaded must run before the remove below, since it marks
                        // the current head.
                        markFirstImageUploaded();
                    } else {
                        if (failedImages == null) {
                            failedImages = new ArrayList<>();
                        }
                        // skipUpload marks records whose content could not be read; this is
                        // checked when the queue ends.
                        record.skipUpload = true;
                        if (pendingImages != null && pendingImages.size() > 0) {
                            failedImages.add((CapturedImageRecord) pendingImages.get(0));
                        }
                    }
                    if (pendingImages != null && pendingImages.size() > 0) {
                        pendingImages.remove(0);
                    }
                    reportUploadProgress();
                    startImageUpload(claimRec, userId, password, index + 1);
                    return;
                }

                // Cleared before every call, so only this call's failure callback can see it set.
                uploadAborted = false;
                MultipartBody.Part filePart = MultipartBody.Part.createFormData("Document", imageFile.getName(),
                        RequestBody.create(MediaType.parse("multipart/form-data"), imageBytes));
                RequestBody userBody = RequestBody.create(MediaType.parse("text/plain"), userId);
                String claimNo;
                RequestBody claimBody;
                // The type is checked on claimRec, but the number is read from the claim field. In
                // the chain, both are the same object.
                if (claimRec.getClaimType().getCode().equals(ClaimType.ALT_CLAIM.getCode())) {
                    claimNo = claim.getAltClaimNo();
                    claimBody = RequestBody.create(MediaType.parse("text/plain"), claim.getAltClaimNo());
                } else {
                    claimNo = claim.getClaimNo();
                    claimBody = RequestBody.create(MediaType.parse("text/plain"), claim.getClaimNo());
                }
                String claimDirPath = ImageFileUtils.parseUri(ImageFileUtils.getClaimPhotosDirectoryPath(getApplicationContext())).getPath() + "/" + claimNo;
                final File claimDir = new File(claimDirPath + "/");
                System.out.println("file exist from db" + claimDir);
                System.out.println("images_attachments_Survey" + pendingImages.size());
                // On each step the csv is refreshed with every image still pending. The name check
                // in writeMetaDataCsv keeps each image to one row.
                if (claimDir.exists()) {
                    System.out.println("imp metadata =" + new MetaDataResult(writeMetaDataCsv(claimDir, pendingImages, claimRec).toString()));
                }
                System.out.println("images_attachments_Survey_Succeded" + uploadedImages.size());

                // Images of a known vehicle side are also sent to Azure
                String azureSuffix = "";
                try {
                    // The side is the name up to the first "_", lower-cased. "Front
                    // Left_C1_1600.jpg" gives "front left", sideIndex 2 and the suffix "_Azure".
                    // For any other prefix sideIndex keeps its earlier value, but the suffix stays
                    // empty, so that value is not written.
                    String[] nameParts = imageFile.getName().split("_");
                    String side = nameParts[0].toLowerCase().trim();
                    boolean knownSide = true;
                    if (side.equalsIgnoreCase("front")) {
                        sideIndex = 1;
                    } else if (side.equalsIgnoreCase("front left")) {
                        sideIndex = 2;
                    } else if (side.equalsIgnoreCase("back right")) {
                        sideIndex = 3;
                    } else if (side.equalsIgnoreCase("back left")) {
                        sideIndex = 4;
                    } else if (side.equalsIgnoreCase("back")) {
                        sideIndex = 5;
                    } else if (side.equalsIgnoreCase("front right")) {
                        sideIndex = 6;
                    } else if (side.equalsIgnoreCase("odometer")) {
                        sideIndex = 7;
                    } else if (side.equalsIgnoreCase("left")) {
                        sideIndex = 8;
                    } else if (side.equalsIgnoreCase("right")) {
                        sideIndex = 9;
                    } else {
                        knownSide = false;
                    }
                    if (knownSide) {
                        azureSuffix = "_Azure";
                    }
                    Log.e("TAG", "file attached string:" + azureSuffix);
                } catch (Exception ex) {
                    CryptoUtils.logEmpty("file name check: " + ex.getLocalizedMessage(), "UploadServiceUpdate" + claimNumber);
                }

                // The document type falls back to "Y" when the name is null. Names with "rc book",
                // "driving license" or "invoice" get fixed types. Otherwise a name with both "."
                // and "_" gives its upper-cased prefix, so "front left_C1_1600.jpg" gives "FRONT
                // LEFT", while "photo.jpg" is sent as itself.
                String documentType = "Y";
                try {
                    if (imageFile.getName() != null) {
                        String lowerName = imageFile.getName().toLowerCase();
                        if (lowerName.contains("rc book") || lowerName.contains("rc_book")) {
                            documentType = "RC BOOK";
                        } else if (lowerName.contains("driving license") || lowerName.contains("driving_license")) {
                            documentType = "DRIVING LICENSE";
                        } else if (lowerName.contains("invoice") || lowerName.contains("invoice_")) {
                            documentType = "INVOICE";
                        } else {
                            try {
                                documentType = lowerName.contains(".") && lowerName.contains("_") ? lowerName.split("_")[0].toUpperCase() : lowerName;
                            } catch (Exception ex) {
                            }
                        }
                    }
                } catch (Exception ex) {
                    Log.e("TAG", " Error Image Name Document Type:" + ex);
                }
                Log.e("TAG", "Image Name Document Type:" + documentType);
                RequestBody identityBody = RequestBody.create(MediaType.parse("text/plain"), "YOUR_DOCUMENT_SERVICE_ID");
                // The source is "GARAGE", or "GARAGE_Azure" for recognised vehicle sides.
                RequestBody sourceBody = RequestBody.create(MediaType.parse("text/plain"), "GARAGE" + azureSuffix);
                RequestBody descBody = RequestBody.create(MediaType.parse("text/plain"), "garage image upload");
                RequestBody docTypeBody = RequestBody.create(MediaType.parse("text/plain"), documentType);
                Log.e("TAG", "user ID:" + userBody);
                Log.e("TAG", "claim  ID:" + claimBody);
                // Final copies let the callback below use these values after this method has
                // returned.
                final String attachedSuffix = azureSuffix;
                final String claimFolder = claimNo;
                ApiClient.getInstance().createMobileApiFast(this, false, false).uploadPdfS3Bucketnew(claimBody, identityBody, filePart, sourceBody, descBody, userBody, docTypeBody)
                        .enqueue(new Callback() {
                            // Flags for this one call. Both success flags must be true for the
                            // image to count as uploaded.
                            boolean isSuccess = false;
                            boolean isUploaded = false;
                            boolean isFailed = false;

                            @Override
                            public void onResponse(Call call, Response response) {
                                Log.e("caling", "callingresponse");
                                if (response.isSuccessful()) {
                                    try {
                                        Log.e("TAG", "responce:" + (String) response.body());
                                        if (response.body() != null) {
                                            JsonFieldReader data = new JsonFieldReader((String) response.body());
                                            String message = data.getString("error_msg");
                                            if (message.equalsIgnoreCase("SUCCESS")) {
                                                isSuccess = true;
                                                isUploaded = true;
                                                // For non-QC images on policies beginning with 3001,
                                                // the reply is extended with policyID and
                                                // documentName. For vehicle sides only, it is then
                                                // written through writeAzureJson under the current
                                                // sideIndex with a trailing comma; a back image
                                                // gives a "5": entry.
                                                if (!imageFile.getName().toLowerCase().contains("qc") && claimRec.getPolicyNumber() != null
                                                        && claimRec.getPolicyNumber().trim().startsWith("3001")) {
                                                    data.putString("policyID", UploadServiceUpdate.this.claim.getPolicyNumber());
                                                    data.putString("documentName", imageFile.getName());
                                                    if (attachedSuffix.equals("_Azure")) {
                                                        Log.e("TAG", "Json send to file :" + new Gson().toJson(data));
                                                        CryptoUtils.writeAzureJson("\"" + UploadServiceUpdate.this.sideIndex + "\":"
                                                                        + data.toString() + ",", claimFolder,
                                                                UploadServiceUpdate.this.getApplicationContext());
                                                    }
                                                }
                                            } else if (message.toLowerCase()
                                                    .contains("your uploaded aadhaar document is not masked")) {
                                                // This status text is saved later by
                                                // notifyClaimUpdated, and the image is counted as
                                                // failed.
                                                claimRec.setUploadStatus("Aadhaar Not Mask");
                                                isSuccess = false;
                                                isUploaded = false;
                                                Toast.makeText(UploadServiceUpdate.this, "Aadhaar not mask", Toast.LENGTH_SHORT).show();
                                            } else {
                                                isSuccess = false;
                                                isUploaded = false;
                                            }
                                        }
                                    } catch (Exception ex) {
                                        // A reply that cannot be read is recorded as a connection
                                        // error and leaves both flags false, so the image counts
                                        // as failed.
                                        CryptoUtils.logEmpty("iLUploadFileServiceRealtimeResponse catch: " + ex.getMessage(),
                                                "UploadServiceUpdate" + UploadServiceUpdate.this.claimNumber);
                                        UploadServiceUpdate.this.recordError(ErrorCategory.SERVICE_CONNECTION_ERROR, ex.getMessage());
                                    }
                                }
                                try {
                                    if (isSuccess && isUploaded) {
                                        // The head is marked before it is removed below, and its
                                        // local photo is then deleted.
                                        UploadServiceUpdate.this.markFirstImageUploaded();
                                        new ClaimFileManager(UploadServiceUpdate.this.getApplicationContext()).deletePhoto(record.getFilePath());
                                        // The claim folder is deleted once the last pending image
                                        // succeeds with no failures so far. The size is still 1
                                        // here because the head has not been removed yet.
                                        if (claimDir.exists() && UploadServiceUpdate.this.failedImages.size() <= 0
                                                && UploadServiceUpdate.this.pendingImages.size() == 1) {
                                            try {
                                                DirectoryUtils.delete(claimDir);
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                        }
                                    } else {
                                        // Any other outcome, including a non-2xx reply, adds the
                                        // head to failedImages without skipUpload. The shared
                                        // removal below then takes it off the queue.
                                        if (UploadServiceUpdate.this.failedImages == null) {
                                            UploadServiceUpdate.this.failedImages = new ArrayList<>();
                                        }
                                        List pending = UploadServiceUpdate.this.pendingImages;
                                        if (pending != null && pending.size() > 0) {
                                            UploadServiceUpdate.this.failedImages.add((CapturedImageRecord) pending.get(0));
                                        }
                                    }
                                    List pending = UploadServiceUpdate.this.pendingImages;
                                    if (pending != null && pending.size() > 0) {
                                        // The head leaves the queue in both cases, and this is
                                        // what lets the chain reach its end.
                                        UploadServiceUpdate.this.pendingImages.remove(0);
                                    }
                                    // Saves claimRec as it stands, including an Aadhaar status
                                    // text set above.
                                    UploadServiceUpdate.this.notifyClaimUpdated(claimRec);
                                } catch (Exception ex) {
                                }
                                Log.e("caling", "calling10");
                                // The next step starts even if the bookkeeping above threw, since
                                // that catch is empty.
                                UploadServiceUpdate.this.startImageUpload(claimRec, userId, password, index + 1);
                            }

                            @Override
                            public void onFailure(Call call, Throwable t) {
                                CryptoUtils.logEmpty("iLUploadFileServiceRealtimeResponse onfailure: " + t.getMessage(),
                                        "UploadServiceUpdate" + UploadServiceUpdate.this.claimNumber);
                                ErrorLogger2.getInstance().logException(t);
                                // A transport failure counts the head as failed and removes it,
                                // as a refused image is.
                                isFailed = true;
                                List pending = UploadServiceUpdate.this.pendingImages;
                                if (pending != null && pending.size() > 0) {
                                    UploadServiceUpdate.this.failedImages.add((CapturedImageRecord) pending.remove(0));
                                }
                                // The progress message is refreshed here, while the response path
                                // only saves the claim.
                                UploadServiceUpdate.this.reportUploadProgress();
                                // When uploadAborted is true, the chain stops here with no final
                                // status.
                                if (UploadServiceUpdate.this.uploadAborted) {
                                    return;
                                }
                                Log.e("caling", "calling6");
                                UploadServiceUpdate.this.startImageUpload(claimRec, userId, password, index + 1);
                            }
                        });
                // Returning now means each step waits for the previous response, so images are
                // sent one at a time.
                return;
            } catch (Exception ex) {
                // An exception before the call is queued ends the chain here: no later step starts
                // and no final status is published.
                ex.getMessage();
                ErrorLogger2.getInstance().logException(ex);
            }
        } else {
            // This method's own network check behaves like the one in startImageUpload and leaves
            // the three lists as they are.
            Log.e("TAG", "internet is offline");
            clearUploadFlag(false);
        }
    }

    // Name and counter of a required claim document
    private class DocumentSlot {
        String documentName;
        int documentCount;

        public DocumentSlot(String documentName, int documentCount) {
            this.documentName = documentName;
            this.documentCount = documentCount;
        }
    }
}
