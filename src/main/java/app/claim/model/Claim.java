/*
 * Holds one claim as plain data: every field is private and reached only through its getter and
 * setter, which store and return values exactly as given, with no checks, copies or conversion.
 * Serializing a claim carries all fields, the status history list included. No serialVersionUID is
 * declared, so the stream id follows the class shape, and adding or removing a field makes claims
 * serialized before unreadable. The outbox adapter reads claimType, claimNo, altClaimNo and
 * uploadStatus to label and search its rows.
 */
package app.claim.model;

import java.io.Serializable;
import java.util.List;

/** A claim as the app stores, lists and passes it between screens. */
public class Claim implements Serializable {
    /** Local row id (_id); 0 until the claim is stored. */
    private int id;
    /** Server policy id (ft_pk_id), used with the claim number to find a stored claim. */
    private int ftPkId;
    /**
     * Listed and searched in the outbox for every claim whose type is not ALT_CLAIM.
     */
    private String claimNo;
    /**
     * Null when ClaimType.fromCode met an unknown code; a null type counts as not ALT_CLAIM, so
     * the outbox falls back to claimNo.
     */
    private ClaimType claimType;
    private String claimStatus;
    /**
     * Dates here and below are held as text in whatever form the setter gets; nothing parses or
     * checks them, so comparing two as strings orders them only if both share one format.
     */
    private String dateOfLoss;
    private String intimationDate;
    private String driverNo;
    /** User id of the claim's owner. */
    private String claimOwner;
    private String engineNo;
    private String chasisNo;
    /** Alternate (reference) number; ALT claims are listed and keyed by it. */
    private String altClaimNo;
    private String manufacturerName;
    private String vehicleRegNo;
    private String insuredName;
    /**
     * Text keeps leading zeros and a plus sign that a numeric type would lose.
     */
    private String insuredContactNumber;
    private String policyId;
    private String policyNumber;
    private String altPolicyNumber;
    /**
     * Boxed, so null means no estimate, while the primitive fields default to 0 or false until
     * set.
     */
    private Double estAmount;
    private String estRepairDays;
    private String regType;
    /** True once the survey is submitted. */
    private boolean surveyDone;
    /**
     * A registration field separate from vehicleRegNo and vehicleRegDisplay; the class keeps all
     * three independently, so setting one leaves the others as they were.
     */
    private String vehSurRegNo;
    private String vehGarReportDate;
    private String surveyType;
    private String possibleTypeOfLoss;
    private String typeOfDamage;
    private String entryDate;
    /** Upload state: a UploadState name or a message. */
    private String uploadStatus;
    private String synPending;
    private String untagReason;
    /**
     * These amounts are text, unlike estAmount, so arithmetic on them needs parsing, and an empty
     * or malformed value fails at that point.
     */
    private String estLiabAmt;
    private String confEstLiabAmt;
    private String nol;
    private String subProductCode;
    private String investigationNoRemark;
    private String fraudStatus;
    private String bo;
    private String es;
    private String isMobile;
    private String laes;
    private String pra;
    private String repair;
    private String salvage;
    private String firstPhotoDateTime;
    private String vehicleNotReported;
    private String repairApprovalGiven;
    private String rangReason;
    private String repairApprovalDate;
    private String idvAmount;
    /**
     * An int, unlike the text field isDataUploaded, and 0 until set.
     */
    private int isDmsUploaded;
    private String editStatus;
    private String dateOfSurvey;
    private String isDataUploaded;
    private String reqNumber;
    private String syncDate;
    /** Status tracker history. */
    private List<ClaimStatus> statusHistory;
    /** Garage of the claim's salvage row; shown in the list and sent with tracker updates. */
    private String garageName;
    /**
     * Text, while Garage keeps its id as an int, so copying between the two needs a conversion.
     */
    private String garageId;
    /** "y" shows the optional row in the claim list. */
    private String optionalFlag;
    private String permanentFlag;
    private String vehicleRegDisplay;
    /**
     * Like every int field here, 0 until setPosition is called.
     */
    private int position;

    /**
     * Every accessor below only reads or writes its field; none validates, trims or copies.
     */
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public int getFtPkId() { return ftPkId; }
    public void setFtPkId(int ftPkId) { this.ftPkId = ftPkId; }
    /**
     * For an ALT_CLAIM the outbox shows altClaimNo instead, so a value here is not what that row
     * displays or matches.
     */
    public String getClaimNo() { return claimNo; }
    public void setClaimNo(String claimNo) { this.claimNo = claimNo; }
    /**
     * ClaimType.getCode gives the stored form and fromCode turns it back, returning null for a
     * code it does not know.
     */
    public ClaimType getClaimType() { return claimType; }
    public void setClaimType(ClaimType claimType) { this.claimType = claimType; }
    public String getClaimStatus() { return claimStatus; }
    public void setClaimStatus(String claimStatus) { this.claimStatus = claimStatus; }
    public String getDateOfLoss() { return dateOfLoss; }
    public void setDateOfLoss(String dateOfLoss) { this.dateOfLoss = dateOfLoss; }
    public String getIntimationDate() { return intimationDate; }
    public void setIntimationDate(String intimationDate) { this.intimationDate = intimationDate; }
    public String getDriverNo() { return driverNo; }
    public void setDriverNo(String driverNo) { this.driverNo = driverNo; }
    public String getClaimOwner() { return claimOwner; }
    public void setClaimOwner(String claimOwner) { this.claimOwner = claimOwner; }
    public String getEngineNo() { return engineNo; }
    public void setEngineNo(String engineNo) { this.engineNo = engineNo; }
    public String getChasisNo() { return chasisNo; }
    public void setChasisNo(String chasisNo) { this.chasisNo = chasisNo; }
    /**
     * The outbox reads this only when claimType is ALT_CLAIM; for such a claim a null here leaves
     * the row blank and never matches a non-blank search.
     */
    public String getAltClaimNo() { return altClaimNo; }
    public void setAltClaimNo(String altClaimNo) { this.altClaimNo = altClaimNo; }
    public String getManufacturerName() { return manufacturerName; }
    public void setManufacturerName(String manufacturerName) { this.manufacturerName = manufacturerName; }
    public String getVehicleRegNo() { return vehicleRegNo; }
    public void setVehicleRegNo(String vehicleRegNo) { this.vehicleRegNo = vehicleRegNo; }
    public String getInsuredName() { return insuredName; }
    public void setInsuredName(String insuredName) { this.insuredName = insuredName; }
    public String getInsuredContactNumber() { return insuredContactNumber; }
    public void setInsuredContactNumber(String insuredContactNumber) { this.insuredContactNumber = insuredContactNumber; }
    /**
     * Text, although ftPkId is an int; the two are separate fields, and setting one leaves the
     * other as it was.
     */
    public String getPolicyId() { return policyId; }
    public void setPolicyId(String policyId) { this.policyId = policyId; }
    public String getPolicyNumber() { return policyNumber; }
    public void setPolicyNumber(String policyNumber) { this.policyNumber = policyNumber; }
    public String getAltPolicyNumber() { return altPolicyNumber; }
    public void setAltPolicyNumber(String altPolicyNumber) { this.altPolicyNumber = altPolicyNumber; }
    /**
     * May return null, so unboxing it into a double throws NullPointerException when no estimate
     * is set.
     */
    public Double getEstAmount() { return estAmount; }
    public void setEstAmount(Double estAmount) { this.estAmount = estAmount; }
    public String getEstRepairDays() { return estRepairDays; }
    public void setEstRepairDays(String estRepairDays) { this.estRepairDays = estRepairDays; }
    public String getRegType() { return regType; }
    public void setRegType(String regType) { this.regType = regType; }
    /**
     * False until setSurveyDone(true); nothing but this setter changes it.
     */
    public boolean isSurveyDone() { return surveyDone; }
    public void setSurveyDone(boolean surveyDone) { this.surveyDone = surveyDone; }
    public String getVehSurRegNo() { return vehSurRegNo; }
    public void setVehSurRegNo(String vehSurRegNo) { this.vehSurRegNo = vehSurRegNo; }
    public String getVehGarReportDate() { return vehGarReportDate; }
    public void setVehGarReportDate(String vehGarReportDate) { this.vehGarReportDate = vehGarReportDate; }
    public String getSurveyType() { return surveyType; }
    public void setSurveyType(String surveyType) { this.surveyType = surveyType; }
    public String getPossibleTypeOfLoss() { return possibleTypeOfLoss; }
    public void setPossibleTypeOfLoss(String possibleTypeOfLoss) { this.possibleTypeOfLoss = possibleTypeOfLoss; }
    public String getTypeOfDamage() { return typeOfDamage; }
    public void setTypeOfDamage(String typeOfDamage) { this.typeOfDamage = typeOfDamage; }
    public String getEntryDate() { return entryDate; }
    public void setEntryDate(String entryDate) { this.entryDate = entryDate; }
    /**
     * The outbox row shows this text exactly as stored.
     */
    public String getUploadStatus() { return uploadStatus; }
    public void setUploadStatus(String uploadStatus) { this.uploadStatus = uploadStatus; }
    public String getSynPending() { return synPending; }
    public void setSynPending(String synPending) { this.synPending = synPending; }
    public String getUntagReason() { return untagReason; }
    public void setUntagReason(String untagReason) { this.untagReason = untagReason; }
    public String getEstLiabAmt() { return estLiabAmt; }
    public void setEstLiabAmt(String estLiabAmt) { this.estLiabAmt = estLiabAmt; }
    public String getConfEstLiabAmt() { return confEstLiabAmt; }
    public void setConfEstLiabAmt(String confEstLiabAmt) { this.confEstLiabAmt = confEstLiabAmt; }
    public String getNol() { return nol; }
    public void setNol(String nol) { this.nol = nol; }
    public String getSubProductCode() { return subProductCode; }
    public void setSubProductCode(String subProductCode) { this.subProductCode = subProductCode; }
    public String getInvestigationNoRemark() { return investigationNoRemark; }
    public void setInvestigationNoRemark(String investigationNoRemark) { this.investigationNoRemark = investigationNoRemark; }
    public String getFraudStatus() { return fraudStatus; }
    public void setFraudStatus(String fraudStatus) { this.fraudStatus = fraudStatus; }
    public String getBo() { return bo; }
    public void setBo(String bo) { this.bo = bo; }
    public String getEs() { return es; }
    public void setEs(String es) { this.es = es; }
    /**
     * Named like a boolean but a String, as is isDataUploaded, so callers compare text, and a
     * missing value is null rather than false.
     */
    public String getIsMobile() { return isMobile; }
    public void setIsMobile(String isMobile) { this.isMobile = isMobile; }
    public String getLaes() { return laes; }
    public void setLaes(String laes) { this.laes = laes; }
    public String getPra() { return pra; }
    public void setPra(String pra) { this.pra = pra; }
    public String getRepair() { return repair; }
    public void setRepair(String repair) { this.repair = repair; }
    public String getSalvage() { return salvage; }
    public void setSalvage(String salvage) { this.salvage = salvage; }
    public String getFirstPhotoDateTime() { return firstPhotoDateTime; }
    public void setFirstPhotoDateTime(String firstPhotoDateTime) { this.firstPhotoDateTime = firstPhotoDateTime; }
    public String getVehicleNotReported() { return vehicleNotReported; }
    public void setVehicleNotReported(String vehicleNotReported) { this.vehicleNotReported = vehicleNotReported; }
    public String getRepairApprovalGiven() { return repairApprovalGiven; }
    public void setRepairApprovalGiven(String repairApprovalGiven) { this.repairApprovalGiven = repairApprovalGiven; }
    public String getRangReason() { return rangReason; }
    public void setRangReason(String rangReason) { this.rangReason = rangReason; }
    public String getRepairApprovalDate() { return repairApprovalDate; }
    public void setRepairApprovalDate(String repairApprovalDate) { this.repairApprovalDate = repairApprovalDate; }
    public String getIdvAmount() { return idvAmount; }
    public void setIdvAmount(String idvAmount) { this.idvAmount = idvAmount; }
    /**
     * 0 until set, so an unset claim reads the same as one whose flag is 0.
     */
    public int getIsDmsUploaded() { return isDmsUploaded; }
    public void setIsDmsUploaded(int isDmsUploaded) { this.isDmsUploaded = isDmsUploaded; }
    public String getEditStatus() { return editStatus; }
    public void setEditStatus(String editStatus) { this.editStatus = editStatus; }
    public String getDateOfSurvey() { return dateOfSurvey; }
    public void setDateOfSurvey(String dateOfSurvey) { this.dateOfSurvey = dateOfSurvey; }
    public String getIsDataUploaded() { return isDataUploaded; }
    public void setIsDataUploaded(String isDataUploaded) { this.isDataUploaded = isDataUploaded; }
    public String getReqNumber() { return reqNumber; }
    public void setReqNumber(String reqNumber) { this.reqNumber = reqNumber; }
    public String getSyncDate() { return syncDate; }
    public void setSyncDate(String syncDate) { this.syncDate = syncDate; }
    /**
     * Returns the claim's own list, so changes made through it change the claim. To serialize the
     * claim, the list object must itself be Serializable, as ArrayList is; otherwise writing the
     * claim throws NotSerializableException.
     */
    public List<ClaimStatus> getStatusHistory() { return statusHistory; }
    public void setStatusHistory(List<ClaimStatus> statusHistory) { this.statusHistory = statusHistory; }
    /**
     * Stored as given; the claim holds its own name string, not a link to a Garage, so renaming a
     * garage elsewhere does not change it.
     */
    public String getGarageName() { return garageName; }
    public void setGarageName(String garageName) { this.garageName = garageName; }
    public String getGarageId() { return garageId; }
    public void setGarageId(String garageId) { this.garageId = garageId; }
    public String getOptionalFlag() { return optionalFlag; }
    public void setOptionalFlag(String optionalFlag) { this.optionalFlag = optionalFlag; }
    public String getPermanentFlag() { return permanentFlag; }
    public void setPermanentFlag(String permanentFlag) { this.permanentFlag = permanentFlag; }
    public String getVehicleRegDisplay() { return vehicleRegDisplay; }
    public void setVehicleRegDisplay(String vehicleRegDisplay) { this.vehicleRegDisplay = vehicleRegDisplay; }
    public int getPosition() { return position; }
    public void setPosition(int position) { this.position = position; }
}
