package model;

import java.io.Serializable;

/** A survey photo or document attached to a claim (one survey_attachemtns row). */
public class CapturedImageRecord implements Serializable {
    /**
     * The class is Serializable so a record can be passed whole; the transient skipUpload field is
     * not written and reads back as false.
     */
    private int id;
    private String claimId;
    private String filePath;
    /** Survey tag: the name the photo was taken under. */
    private String label;
    /** Time the photo was attached. */
    private String timestamp;
    /** 1 once uploaded. */
    private int attachUploadStatus;
    /** "Documents" or the photo survey type. */
    private String surveyType;
    private int syncStatus;
    /**
     * Location values are kept as text; nothing here parses or range-checks them.
     */
    private String latitude;
    private String longitude;
    /**
     * Orientation is also text, for example "90".
     */
    private String orientation;
    private String captureTime;

    /**
     * These are plain accessors with no checks: any value, null included, is stored as given.
     */
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getClaimId() { return claimId; }
    public void setClaimId(String claimId) { this.claimId = claimId; }
    public String getFilePath() { return filePath; }
    public void setFilePath(String filePath) { this.filePath = filePath; }
    public String getLabel() { return label; }
    public void setLabel(String label) { this.label = label; }
    public String getTimestamp() { return timestamp; }
    public void setTimestamp(String timestamp) { this.timestamp = timestamp; }
    public int getAttachUploadStatus() { return attachUploadStatus; }
    public void setAttachUploadStatus(int attachUploadStatus) { this.attachUploadStatus = attachUploadStatus; }
    public String getSurveyType() { return surveyType; }
    public void setSurveyType(String surveyType) { this.surveyType = surveyType; }
    public int getSyncStatus() { return syncStatus; }
    public void setSyncStatus(int syncStatus) { this.syncStatus = syncStatus; }
    public String getLatitude() { return latitude; }
    public void setLatitude(String latitude) { this.latitude = latitude; }
    public String getLongitude() { return longitude; }
    public void setLongitude(String longitude) { this.longitude = longitude; }
    public String getOrientation() { return orientation; }
    public void setOrientation(String orientation) { this.orientation = orientation; }
    public String getCaptureTime() { return captureTime; }
    public void setCaptureTime(String captureTime) { this.captureTime = captureTime; }

    /** Set when the file could not be read, so the upload leaves it out. */
    public transient boolean skipUpload;
}
