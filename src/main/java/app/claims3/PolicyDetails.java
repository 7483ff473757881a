package app.claims3;

/**
 * What the customer types to look a policy up: the policy number, ownership type (Permanent or
 * Temporary), the registration number in its four parts (state, RTO, series, number) and the
 * mobile number.
 */
public class PolicyDetails {
    private String policyNumber;
    /**
     * The four parts are kept apart; no joined registration number is built here.
     */
    private String vehicleRegPart1;
    private String vehicleRegPart2;
    private String vehicleRegPart3;
    private String vehicleRegPart4;
    private String ownershipType;
    private String mobileNo;

    public String getPolicyNumber() {
        return policyNumber;
    }

    /**
     * Reads the same field as getPolicyNumber; both names must keep returning policyNumber.
     */
    public String policyNumber() {
        return policyNumber;
    }

    public void setPolicyNumber(String policyNumber) {
        this.policyNumber = policyNumber;
    }

    /** Registration part 1 (state code), typed in the et_regenno field. */
    public void setVehicleRegPart1(String part) {
        this.vehicleRegPart1 = part;
    }

    /** Registration part 2 (RTO code), typed in the et_ownername field. */
    public void setVehicleRegPart2(String part) {
        this.vehicleRegPart2 = part;
    }

    /** Registration part 3 (series), typed in the et_address field. */
    public void setVehicleRegPart3(String part) {
        this.vehicleRegPart3 = part;
    }

    /** Registration part 4 (number), typed in the et_ph_no field. */
    public void setVehicleRegPart4(String part) {
        this.vehicleRegPart4 = part;
    }

    public String vehicleRegPart1() {
        return vehicleRegPart1;
    }

    public String vehicleRegPart2() {
        return vehicleRegPart2;
    }

    public String vehicleRegPart3() {
        return vehicleRegPart3;
    }

    public String vehicleRegPart4() {
        return vehicleRegPart4;
    }

    public String ownershipType() {
        return ownershipType;
    }

    public void setOwnershipType(String ownershipType) {
        this.ownershipType = ownershipType;
    }

    public String mobileNo() {
        return mobileNo;
    }

    /**
     * The setter is setMobileNumber, while the reader is mobileNo().
     */
    public void setMobileNumber(String mobileNo) {
        this.mobileNo = mobileNo;
    }
}
