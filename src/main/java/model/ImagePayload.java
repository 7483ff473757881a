/*
 * A plain holder with one getter and setter per field and no logic. The setters store the given
 * references as they are, so the byte arrays are shared with whoever set or reads them.
 */
package model;

/** A photo prepared for preview: its file, label, JPEG bytes and time. */
public class ImagePayload {
    private String filePath;
    private String label;
    private String surveyType;
    private byte[] imageData;
    private byte[] thumbnail;
    private String extra;
    private String timestamp;

    public String getFilePath() { return filePath; }
    public void setFilePath(String filePath) { this.filePath = filePath; }
    public String getLabel() { return label; }
    public void setLabel(String label) { this.label = label; }
    public String getSurveyType() { return surveyType; }
    public void setSurveyType(String surveyType) { this.surveyType = surveyType; }
    public byte[] getImageData() { return imageData; }
    /**
     * The array is stored, not copied, so later writes to the caller's array show through here.
     */
    public void setImageData(byte[] imageData) { this.imageData = imageData; }
    public byte[] getThumbnail() { return thumbnail; }
    public void setThumbnail(byte[] thumbnail) { this.thumbnail = thumbnail; }
    public String getExtra() { return extra; }
    public void setExtra(String extra) { this.extra = extra; }
    /**
     * Kept as text, with no format checked.
     */
    public String getTimestamp() { return timestamp; }
    public void setTimestamp(String timestamp) { this.timestamp = timestamp; }
}
