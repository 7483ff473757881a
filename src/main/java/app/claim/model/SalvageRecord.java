/*
 * Holds one claim's first salvage form and its garage as public String fields that are read and
 * set directly, so numbers, dates and flags all travel as text with no checks.
 */
package app.claim.model;

/** First salvage form of a claim (salvage table row), with the claim's garage. */
public class SalvageRecord {
    public String claimNo;
    public String idvPostNegotiation;
    public String expectedSalvageQuote;
    public String maximumRepairLiability;
    public String parkingCharges;
    public String assessmentCharges;
    public String vehicleUnderHypothecation;
    public String bankName;
    public String bankLocation;
    public String loanAccountNo;
    public String currentOutstandingAmount;
    public String preClosureValidityDate;
    public String payeeNameLocation;
    public String registrationDate;
    public String manufacturingYear;
    public String modelVariant;
    public String engineNo;
    public String chassisNo;
    public String colour;
    public String mileage;
    public String fuelType;
    public String superdariStatus;
    public String investigationStatus;
    public String isPartial;
    public String isComplete;
    /**
     * This is the only field with a starting value: a new record has an empty string here, while
     * every other field starts null.
     */
    public String isToBeUploaded = "";
    public String salvageFlag;
    /**
     * This is text, not a number; ClaimSurveyFragment.editGarage keeps only its digits before
     * looking the garage up.
     */
    public String garageId;
    public String gdAddress;
    public String gdContactNumber;
    public String gdName;
    public String gdPerson;
}
