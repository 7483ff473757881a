package app.claim;

/** One document photo of a claim intimation: its file name and where the image is stored. */
public class ClaimFile {
    /**
     * Both values stay null until set; nothing here checks that the path names an existing file.
     */
    private String fileName;
    private String imagePath;

    public String getFileName() {
        return fileName;
    }

    public void setName(String fileName) {
        this.fileName = fileName;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setPath(String imagePath) {
        this.imagePath = imagePath;
    }
}
