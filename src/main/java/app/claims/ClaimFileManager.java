/*
 * Covers local claim storage: data-helper calls that save, fetch and delete claims and
 * attachments, plus file housekeeping in the claim photo folders. A new data helper is created in
 * each method, and the only shared state is the Context. Sync copies a claim's photos into a
 * second directory tree and writes a claim.dat summary once. Cleanup removes files by age (7
 * days), top-level claim folders and the temp folder by age (30 days), and entries that hold no
 * files. Delete methods remove data-helper rows, files, or both.
 */
package app.claims;

import app.claim.data.ClaimDataHelper;
import app.claim.data.ClaimDatabaseHelper;

import app.logging.ApiLogger;

import model.CapturedImageRecord;
import app.claim.model.Claim;
import app.claim.model.ClaimType;

import logging.ErrorLogger2;

import app.util.ImageFileUtils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@SuppressWarnings({"unchecked", "resource"})
public class ClaimFileManager {

    private Context context;

    public ClaimFileManager(Context context) {
        this.context = context;
    }

    // Prints every argument to standard output, then returns the data helper's insert result
    // unchanged.
    public boolean setImagePath(String path, String claimNo, String label, String timestamp, String surveyType, String latitude, String longitude,
                                String orientation) {
        boolean isInsered = false;
        ClaimDataHelper claimDataHelper = new ClaimDataHelper(context);
        System.out.println(ClaimFileManager.class.getName() + " setImagePath() method call =" + " " + path + "\n" + claimNo + "\n" + label + "\n"
                + timestamp + "\n" + surveyType + "\n" + latitude + "\n" + longitude + "\n" + orientation);
        isInsered = claimDataHelper.insertAttachment(path, claimNo, label, timestamp, surveyType, latitude, longitude, orientation);
        if (isInsered == true)
            return true;
        else
            return false;
    }

    // Only untagged claims are marked with edit status "Y". Other claim types are saved as they
    // are.
    public void saveUntaggedClaim(Claim claim) {
        ClaimDataHelper claimDataHelper = new ClaimDataHelper(context);
        if (claim.getClaimType().equals(ClaimType.UNTAGGED_CLAIM)) {
            claim.setEditStatus("Y");
        }
        claimDataHelper.updateSurveyData(claim);
    }

    // The update is skipped when both the claim number and the alternate number are null or empty.
    public void updateClaimUploadStatus(Claim claim) {
        Log.e("TAG", "updateUploadStatusOfClaim:" + claim.getUploadStatus());
        ClaimDataHelper claimDataHelper = new ClaimDataHelper(context);
        if (!TextUtils.isEmpty(claim.getClaimNo()) || !TextUtils.isEmpty(claim.getAltClaimNo())) {
            claimDataHelper.updateUploadStatus(claim);
        }
    }

    // Recursive pass that deletes any plain file modified at or before the cutoff. For example, on
    // day 10 the cutoff is day 3, so a file modified on day 3 goes and one modified on day 4
    // stays. Directories are only descended, never removed here. A path that cannot be listed is
    // skipped. An error is logged and ends the walk at that level.
    public void deleteOldFiles(File dir) {
        try {
            Calendar cal = Calendar.getInstance();
            // delete files older than 7 days
            cal.add(Calendar.DAY_OF_MONTH, -7);
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (!file.isDirectory()) {
                        if (file.lastModified() <= cal.getTimeInMillis()) {
                            file.delete();
                        }
                    } else {
                        deleteOldFiles(file);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            ErrorLogger2.getInstance().logException(ex);
        }
    }

    // Looks only at direct children. countFiles counts recursively, so a child folder holding only
    // empty subfolders counts 0 and is removed with its whole tree. A child that is a plain file
    // counts 1 and is kept.
    public void deleteEmptyFolders(File parentDir) {
        try {
            File[] files = parentDir.listFiles();
            if (files != null) {
                if (files.length > 0) {
                    // delete every entry that holds no files
                    for (File file2 : files) {
                        if (countFiles(file2) == 0) {
                            deleteRecursively(file2);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            ErrorLogger2.getInstance().logException(ex);
        }
    }

    // Depth-first delete: children go before their directory because File.delete cannot remove a
    // non-empty directory. The outcome is sent to ApiLogger, and logger failures are ignored.
    public void deleteLocalFile(File fileOrDirectory) {
        Log.e("TAG", "file path local storage:" + fileOrDirectory);
        if (fileOrDirectory.isDirectory()) {
            Log.e("TAG", "fileOrDirectory:");
            for (File child : fileOrDirectory.listFiles()) {
                deleteLocalFile(child);
            }
        }

        boolean flag = fileOrDirectory.delete();
        Log.e("TAG", "file deleted from local storage:" + flag);
        try {
            ApiLogger logger = new ApiLogger(context);
            logger.log("Image Upload API deletePhoto from local storage", "flag :" + flag, "", "File name:" + fileOrDirectory);
        } catch (Exception e) {
        }
    }

    // Copies a claim's files from the photos-path tree into the photos-directory tree. The target
    // folder is keyed by the claim number, or by the alternate number when the claim number is
    // null. The source always uses the claim number. From Android R onward a "/" is put between
    // base path and key; before that the two are joined directly.
    public boolean syncClaimFiles(Claim fileClaim) {
        ClaimDataHelper helper = new ClaimDataHelper(context);
        File source = null, dest = null, destFile;
        try {
            source = new File(ImageFileUtils.parseUri(ImageFileUtils.getClaimPhotosDirectoryPath(context)).getPath() + fileClaim.getClaimNo());

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                source = new File(ImageFileUtils.parseUri(ImageFileUtils.getClaimPhotosDirectoryPath(context)).getPath() + "/" + fileClaim.getClaimNo());
            }

            dest = new File(ImageFileUtils.parseUri(ImageFileUtils.getClaimPhotosDirectory(context)).getPath() + (fileClaim.getClaimNo() == null ? fileClaim.getAltClaimNo() : fileClaim.getClaimNo()));
            File claimFolder = new File(ImageFileUtils.parseUri(ImageFileUtils.getClaimPhotosDirectory(context)).getPath() + (fileClaim.getClaimNo() == null ? fileClaim.getAltClaimNo() : fileClaim.getClaimNo()));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                claimFolder = new File(ImageFileUtils.parseUri(ImageFileUtils.getClaimPhotosDirectory(context)).getPath() + "/" + (fileClaim.getClaimNo() == null ? fileClaim.getAltClaimNo() : fileClaim.getClaimNo()));
            }
            // The target folder must exist or be creatable, or the sync reports false.
            if ((claimFolder.exists()) || (claimFolder.mkdirs())) {
                destFile = new File(claimFolder.getPath(), "claim.dat");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    destFile = new File(claimFolder.getPath(), "claim.dat");
                }
            } else {
                return false;
            }

            try {
                // claim.dat is written only when absent, so later changes to the claim do not
                // reach an existing file. Its format is pipe-separated key=value pairs. A write
                // failure is only printed, and copying still goes on.
                if (!destFile.exists()) {
                    FileWriter myFile = new FileWriter(destFile);
                    myFile.append("claimNo=" + fileClaim.getClaimNo() + "|ftPkId=" + fileClaim.getFtPkId() + "|claimType=" + fileClaim.getClaimType() +
                            "|dateOfLoss=" + fileClaim.getDateOfLoss() + "|claimStatus=" + fileClaim.getClaimStatus() + "|intimationDate=" + fileClaim.getIntimationDate() + "|claimOwner=" + fileClaim.getClaimOwner() +
                            "|altPolicyNumber=" + fileClaim.getAltClaimNo() + "|entryDate=" + fileClaim.getEntryDate() + "|altClaimNo=" + fileClaim.getAltClaimNo() +
                            "|manufacturerName=" + fileClaim.getManufacturerName() + "|vechicleRegNo=" + fileClaim.getVehicleRegNo() + "|policyNumber="
                            + fileClaim.getPolicyNumber() + "|insuredName=" + fileClaim.getInsuredName() + "|insuredContactNumber=" + fileClaim.getInsuredContactNumber() + "|engineNo="
                            + fileClaim.getEngineNo() + "|chasisNo=" + fileClaim.getChasisNo() + "|driverNo=" + fileClaim.getDriverNo() + "|policyId=" + fileClaim.getPolicyId
                            () + "|untagReason=" + fileClaim.getUntagReason() + "|reqNumber=" + fileClaim.getReqNumber() + "|syncDate=" + fileClaim.getSyncDate() +
                            "|uploadStatus=" + fileClaim.getUploadStatus() + "|surveyType=" + fileClaim.getSurveyType() + "|possibleTypeOfLoss=" + fileClaim
                            .getPossibleTypeOfLoss() + "|type_of_damage=" + fileClaim.getTypeOfDamage() + "|vehRepToGargage=" + fileClaim.getVehGarReportDate() + "|estAmount=" +
                            fileClaim.getEstAmount() + "|estRepairDays=" + fileClaim.getEstRepairDays() + "|regType=" + fileClaim.getRegType() + "|vehSurRegNo=" + fileClaim
                            .getVehSurRegNo() + "|vehGarReportDate=" + fileClaim.getVehGarReportDate() + "|surveyDone=" + fileClaim.getSurveyType() + "|possibleTypeOfLoss=" +
                            fileClaim.getPossibleTypeOfLoss() + "|type_of_damage=" + fileClaim.getTypeOfDamage() + "|editStatus=" + fileClaim.getEditStatus());
                    myFile.flush();
                    myFile.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // copy the claim's photos and sub-folders into the sync folder;
            // on the first failure copying stops and the sync still counts as done
            File _destFile = null;
            if (source.listFiles() != null) {
                for (File file1 : source.listFiles()) {
                    try {
                        // A top-level file is copied only if its name contains ".jpg" and the
                        // target does not exist yet, so copies are never overwritten.
                        if (file1.isFile()) {
                            String newFile = ImageFileUtils.parseUri(ImageFileUtils.getClaimPhotosDirectory(context)).getPath() + (fileClaim.getClaimNo() == null ? fileClaim.getAltClaimNo() : fileClaim.getClaimNo()) + "/" + file1.getName();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                newFile = ImageFileUtils.parseUri(ImageFileUtils.getClaimPhotosDirectory(context)).getPath() + "/" + (fileClaim.getClaimNo() == null ? fileClaim.getAltClaimNo() : fileClaim.getClaimNo())
                                        + "/" + file1.getName();
                            }
                            if (file1.getName().contains(".jpg")) {
                                _destFile = new File(newFile);
                                if (!_destFile.exists()) {
                                    InputStream in = new FileInputStream(file1);
                                    OutputStream out = new FileOutputStream(newFile);

                                    //Copy the bits from input stream to output stream
                                    byte[] buf = new byte[1024];
                                    int len;
                                    while ((len = in.read(buf)) > 0) {
                                        out.write(buf, 0, len);
                                    }
                                    out.flush();
                                    out.close();
                                    in.close();
                                }
                            }
                        } else {
                            // A subfolder named after the claim number is copied file by file into
                            // a same-named subfolder, with no ".jpg" filter.
                            if (file1.getName().equals(fileClaim.getClaimNo())) {
                                source = new File(ImageFileUtils.parseUri(ImageFileUtils.getClaimPhotosDirectoryPath(context)).getPath() + "/" + fileClaim.getClaimNo() + "/" + fileClaim.getClaimNo());
                                String destFolder = ImageFileUtils.parseUri(ImageFileUtils.getClaimPhotosDirectory(context)).getPath() + "/" + (fileClaim.getClaimNo() == null ? fileClaim.getAltClaimNo() : fileClaim.getClaimNo()) + "/" + fileClaim.getClaimNo();
                                File destFolderObj = new File(destFolder);
                                if (!destFolderObj.exists()) {
                                    destFolderObj.mkdirs();
                                }
                                if (source.listFiles() != null) {
                                    for (File file2 : source.listFiles()) {
                                        destFile = new File(destFolder + "/" + file2.getName());
                                        if (!destFile.exists()) {
                                            InputStream in = new FileInputStream(file2);
                                            OutputStream out = new FileOutputStream(destFolder + "/" + file2.getName());
                                            //Copy the bits from input stream to output stream
                                            byte[] buf = new byte[1024];
                                            int len;
                                            while ((len = in.read(buf)) > 0) {
                                                out.write(buf, 0, len);
                                            }
                                            out.flush();
                                            out.close();
                                            in.close();
                                        }
                                    }
                                }
                            } else if (file1.getName().equals("S3")) {
                                source = new File(ImageFileUtils.parseUri(ImageFileUtils.getClaimPhotosDirectoryPath(context)).getPath() + "/" + (fileClaim.getClaimNo() == null ? fileClaim.getAltClaimNo() : fileClaim.getClaimNo()) + "/S3/"
                                        + (fileClaim.getClaimNo() == null ? fileClaim.getAltClaimNo() : fileClaim.getClaimNo()));
                                String destFolder = ImageFileUtils.parseUri(ImageFileUtils.getClaimPhotosDirectory(context)).getPath() + "/" + (fileClaim.getClaimNo() == null ? fileClaim.getAltClaimNo() : fileClaim.getClaimNo()) + "/S3";
                                File destFolderObj = new File(destFolder);
                                destFile = new File(destFolderObj.getAbsolutePath() + "/" + (fileClaim.getClaimNo() == null ? fileClaim.getAltClaimNo() : fileClaim.getClaimNo()));
                                if ((!destFolderObj.exists())) {
                                    destFolderObj.mkdirs();
                                    destFile.mkdirs();
                                }
                                // From here destFolder points at the key folder inside S3.
                                destFolder = destFile.getAbsolutePath();
                                try {
                                    if (source.listFiles() != null) {
                                        for (File file2 : source.listFiles()) {
                                            if (file2.getName().contains(".jpg")) {
                                                destFile = new File(destFolder + "/" + file2.getName());
                                                if (!destFile.exists()) {
                                                    InputStream in = new FileInputStream(file2);
                                                    OutputStream out = new FileOutputStream(destFile);
                                                    //Copy the bits from input stream to output stream
                                                    byte[] buf = new byte[1024];
                                                    int len;
                                                    while ((len = in.read(buf)) > 0) {
                                                        out.write(buf, 0, len);
                                                    }
                                                    out.flush();
                                                    out.close();
                                                    in.close();
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        break;
                    }
                }
            }
            return true;
        } catch (Exception e) {
            ErrorLogger2.getInstance().logException(e);
            return false;
        }
    }

    // The age pass runs before the empty-folder pass, so folders emptied by the age pass are
    // removed in the same call. OutOfMemoryError is caught and logged like any exception.
    public void cleanFolder(String folderName) {
        try {
            String folder = ImageFileUtils.parseUri(ImageFileUtils.getFolderPath(context, folderName)).getPath();
            File fotoFolder = new File(folder);
            deleteOldFiles(fotoFolder);
            deleteEmptyFolders(fotoFolder);
        } catch (java.lang.OutOfMemoryError e) {
            e.printStackTrace();
            ErrorLogger2.getInstance().logException(e);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger2.getInstance().logException(e);
        }
    }

    // Only top-level folders of the photos directory are judged, by each folder's own
    // last-modified time. A 30-day cutoff from day 40 is day 10, so a folder modified on day 10
    // qualifies. Its direct files are deleted first, then the folder itself.
    public void deleteOldFolders() {
        try {
            Calendar cal = Calendar.getInstance();
            // delete folders older than 30 days
            cal.add(Calendar.DAY_OF_MONTH, -30);
            String baseFolder = ImageFileUtils.parseUri(ImageFileUtils.getClaimPhotosDirectory(context)).getPath();
            File fotoFolder = new File(baseFolder);
            File[] files = fotoFolder.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isDirectory()) {
                        // delete folders older than 30 days
                        if (file.lastModified() <= cal.getTimeInMillis()) {
                            // get all files in the directory
                            File[] files2 = file.listFiles();
                            // delete each file in the directory
                            for (File file2 : files2) {
                                file2.delete();
                            }
                            // delete the directory itself
                            file.delete();
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ErrorLogger2.getInstance().logException(ex);
        } catch (java.lang.OutOfMemoryError ex) {
            ErrorLogger2.getInstance().logException(ex);
        }

    }

    // Same 30-day rule as deleteOldFolders, applied to the temp folder. Nothing is caught here, so
    // exceptions reach the caller.
    public void deleteStaleTempFolder() {
        Calendar cal = Calendar.getInstance();
        // delete the temp folder when older than 30 days
        cal.add(Calendar.DAY_OF_MONTH, -30);
        String baseFolder = ImageFileUtils.parseUri(ImageFileUtils.getTempPath(context)).getPath();
        File tempFolder = new File(baseFolder);
        if (tempFolder.isDirectory()) {
            // delete photos older than 30 days
            if (tempFolder.lastModified() <= cal.getTimeInMillis()) {
                // get all files in the directory
                File[] files2 = tempFolder.listFiles();
                // delete each file in the directory
                for (File file2 : files2) {
                    file2.delete();
                }
                // delete the directory itself
                tempFolder.delete();
            }
        }
    }

    // Clears every claim in the data helper, then deletes the whole photos-path tree including its
    // root folder.
    public void clearCache() {
        ClaimDataHelper dataHelper = new ClaimDataHelper(context);
        dataHelper.clearAllClaims();
        deleteAllLocalFiles();
    }

    // Delegates to a separate database helper class; failures are only logged.
    public void cleanUpDatabase() {
        try {
            ClaimDatabaseHelper dataHelper = new ClaimDatabaseHelper(context);
            dataHelper.deleteOldBreakins();
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger2.getInstance().logException(e);
        }
    }

    // Forces the IL claim type, replacing whatever type was set, before the full update.
    public void saveIlClaim(Claim claim) {
        claim.setClaimType(ClaimType.IL_CLAIM);
        ClaimDataHelper dataHelper = new ClaimDataHelper(context);
        dataHelper.updateFullClaim(claim);
    }

    // Removes the claim's rows, then the folder named claimId under the photos path. Returns true
    // whatever those calls do.
    public boolean deleteClaim(String claimId) {
        ClaimDataHelper dataHelper = new ClaimDataHelper(context);
        File file = new File(ImageFileUtils.parseUri(ImageFileUtils.getClaimPhotosDirectoryPath(context)).getPath(), claimId);
        dataHelper.deleteClaim(claimId);
        deleteLocalFile(file);
        return true;
    }

    // Returns true regardless of what was deleted.
    public boolean deleteAllLocalFiles() {
        File files = new File(ImageFileUtils.parseUri(ImageFileUtils.getClaimPhotosDirectoryPath(context)).getPath());
        deleteLocalFile(files);
        return true;
    }

    // Unlike deleteClaim, this touches no files; only the data helper removes the claim and its
    // attachments.
    public void removeClaim(String claimId) {
        ClaimDataHelper dataHelper = new ClaimDataHelper(context);
        dataHelper.deleteClaimAndAttachments(claimId);
    }

    public void clearAllClaims() {
        ClaimDataHelper dataHelper = new ClaimDataHelper(context);
        dataHelper.deleteAllClaims();
    }

    // Removes the attachment row matched by path and logs the result, then deletes the file.
    // deleteLocalFile logs a second time.
    public void deletePhoto(String absolutePath) {
        boolean flag = false;
        ClaimDataHelper dataHelper = new ClaimDataHelper(context);
        flag = dataHelper.deleteAttachmentByPath(absolutePath);
        try {
            ApiLogger logger = new ApiLogger(context);
            logger.log("Image Upload API deletePhoto from db", "falg :" + flag, "", "File name:" + absolutePath);
        } catch (Exception e) {
        }
        File fileToDel = new File(absolutePath);
        deleteLocalFile(fileToDel);
    }

    // Same depth-first delete as deleteLocalFile but without logging; deleteEmptyFolders relies on
    // it.
    void deleteRecursively(File file) {
        if (file.isDirectory()) {
            for (File child : file.listFiles()) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    public ArrayList<Claim> getAssignedClaims() {
        ClaimDataHelper dataHelper = new ClaimDataHelper(context);
        // Returns the helper's unsurveyed claims, restricted to the assigned-claim type.
        return dataHelper.getUnsurveyedClaims(ClaimType.ASSIGNED_CLAIM);
    }

    public Claim getClaim(String tagId) {
        ClaimDataHelper dataHelper = new ClaimDataHelper(context);
        return dataHelper.findClaimByNo(tagId);
    }

    public Claim getClaimByKey(String key) {
        ClaimDataHelper dataHelper = new ClaimDataHelper(context);
        // key may match either the claim number or the alternate claim number.
        return dataHelper.findClaimByNoOrAlt(key);
    }

    // A path that lists as null counts 1 if it is a plain file and 0 otherwise. Subfolders add
    // their own counts, and empty folders add nothing. For example, a folder holding a.jpg and
    // sub/, where sub/ holds b.jpg and an empty c/, counts 2.
    public int countFiles(File directory) {
        int count = 0;
        File[] files = directory.listFiles();
        if (files == null) {
            return directory.isFile() ? 1 : 0;
        }
        if (files.length > 0) {
            for (File file : files) {
                if (file.isDirectory()) {
                    count += countFiles(file);
                } else {
                    count++;
                }
            }
            return count;
        }
        return 0;
    }

    public ArrayList<Claim> getAllClaims() {
        ClaimDataHelper dataHelper = new ClaimDataHelper(context);
        return dataHelper.getSurveyedClaims();
    }

    public int getClaimCount(String claimNo) {
        ClaimDataHelper dataHelper = new ClaimDataHelper(context);
        return dataHelper.countClaims(claimNo);
    }

    // Two passes put "Documents" attachments first and keep the helper's order within each group.
    // For example, [Photo A, Documents B, Photo C] becomes [B, A, C]. If a survey type is null,
    // the exception is swallowed and the helper's order is returned.
    public List getDocumentsSortedFirst(String id) {
        ClaimDataHelper dataHelper = new ClaimDataHelper(context);
        List allDocs = dataHelper.getAttachments(id);
        try {
            // "Documents" entries first, then all other attachments
            int totalSize = allDocs.size();
            List docs = new ArrayList();
            for (int i = 0; i < totalSize; i++) {
                CapturedImageRecord attachment = ((CapturedImageRecord) allDocs.get(i));
                if (attachment.getSurveyType().equalsIgnoreCase("Documents")) {
                    docs.add(((CapturedImageRecord) allDocs.get(i)));
                }
            }
            for (int i = 0; i < totalSize; i++) {
                CapturedImageRecord attachment = ((CapturedImageRecord) allDocs.get(i));
                if (!attachment.getSurveyType().equalsIgnoreCase("Documents")) {
                    docs.add(((CapturedImageRecord) allDocs.get(i)));
                }
            }
            // The reordered list is used only when it holds as many entries as the original.
            allDocs = docs.size() == allDocs.size() ? docs : allDocs;
        } catch (Exception e) {
            Log.d("", "");
        }
        return allDocs;
    }

    public List getClaimDocuments(String key) {
        ClaimDataHelper dataHelper = new ClaimDataHelper(context);
        return dataHelper.getAttachmentsGroupedBySurvey(key);
    }

    public void updateClaim(Claim claim) {
        ClaimDataHelper dataHelper = new ClaimDataHelper(context);
        // An id of 0 marks a claim not stored yet, so it is inserted; otherwise the existing row
        // is updated.
        if (claim.getId() == 0) {
            dataHelper.insertBasicClaim(claim);
        } else {
            dataHelper.updateClaim(claim);
        }
    }

    public void sendClaim(Claim claim) {
        ClaimDataHelper dataHelper = new ClaimDataHelper(context);
        // Same id-0 rule as updateClaim, but with the full insert and full update.
        if (claim.getId() == 0) {
            dataHelper.insertFullClaim(claim);
        } else {
            dataHelper.updateFullClaim(claim);
        }
    }
}
