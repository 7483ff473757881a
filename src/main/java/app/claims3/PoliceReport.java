package app.claims3;

/**
 * The FIR section: whether the accident was reported to the police ("Yes"/"No") and, if so, the
 * police station, typed in the et_driver_ph_no field.
 */
public class PoliceReport {
    private String reportedToPolice;
    private String policeStationName;

    public String reportedToPolice() {
        return reportedToPolice;
    }

    public void setReportedToPolice(String reportedToPolice) {
        this.reportedToPolice = reportedToPolice;
    }

    /**
     * Held regardless of reportedToPolice; nothing here clears the station when the answer is No.
     */
    public String policeStationName() {
        return policeStationName;
    }

    public void setPoliceStationName(String policeStationName) {
        this.policeStationName = policeStationName;
    }
}
