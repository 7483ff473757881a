package model;

/** Second salvage form of a claim: ownership and buyer quotation (quotation table row). */
public class QuotationRecord {
    public String claimNo;
    public String ownershipSerialNo;
    public String quotationAvailable;
    public String quotationAmount;
    public String expectedQuotation;
    public String buyerTelNo;
    public String buyerName;
    public String isVehicleSuperdari;
    public String partsMissingDetails;
    public String remarks;
    /**
     * Starts as an empty string rather than null; every other field stays null until assigned.
     */
    public String isToBeUploaded = "";
}
