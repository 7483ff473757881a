/*
 * Holds one garage as plain data: private fields reached through getter and setter pairs that
 * store and return values as given, with no checks. It is Serializable with no declared
 * serialVersionUID, so its stream id follows the class shape, and changing the fields breaks
 * reading garages serialized before.
 */
package app.claim.model;

import java.io.Serializable;

/** A garage (workshop) record as the garage table and the garage screens hold it. */
public class Garage implements Serializable {
    /**
     * An int, 0 until set, while Claim keeps a garage id as text.
     */
    private int garageId;
    private String garageName;
    /**
     * Latitude and longitude default to 0.0, a real point, so an unset location cannot be told
     * apart from one set to 0,0.
     */
    private double latitude;
    private double longitude;
    /**
     * These flags are text, not booleans; the class gives no set of allowed values.
     */
    private String verified;
    private String activeFlag;
    /**
     * The three address lines, landmark, state, city and pincode are separate fields; nothing here
     * joins them into one address.
     */
    private String address1;
    private String address2;
    private String address3;
    private String landmark;
    private String state;
    private String city;
    /**
     * Text keeps leading zeros that a numeric pincode would drop.
     */
    private String pincode;
    /**
     * Text, so a plus sign, spaces or leading zeros survive.
     */
    private String contactNo;
    private String contactPerson;
    private String employeeId;
    private String capability;
    private String garageType;

    public int getGarageId() { return garageId; }
    public void setGarageId(int garageId) { this.garageId = garageId; }
    public String getGarageName() { return garageName; }
    public void setGarageName(String garageName) { this.garageName = garageName; }
    /**
     * Returns the raw value; no range check keeps it within -90 to 90.
     */
    public double getLatitude() { return latitude; }
    public void setLatitude(double latitude) { this.latitude = latitude; }
    public double getLongitude() { return longitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }
    public String getVerified() { return verified; }
    public void setVerified(String verified) { this.verified = verified; }
    public String getActiveFlag() { return activeFlag; }
    public void setActiveFlag(String activeFlag) { this.activeFlag = activeFlag; }
    public String getAddress1() { return address1; }
    public void setAddress1(String address1) { this.address1 = address1; }
    public String getAddress2() { return address2; }
    public void setAddress2(String address2) { this.address2 = address2; }
    public String getAddress3() { return address3; }
    public void setAddress3(String address3) { this.address3 = address3; }
    public String getLandmark() { return landmark; }
    public void setLandmark(String landmark) { this.landmark = landmark; }
    public String getState() { return state; }
    public void setState(String state) { this.state = state; }
    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
    public String getPincode() { return pincode; }
    public void setPincode(String pincode) { this.pincode = pincode; }
    public String getContactNo() { return contactNo; }
    public void setContactNo(String contactNo) { this.contactNo = contactNo; }
    public String getContactPerson() { return contactPerson; }
    public void setContactPerson(String contactPerson) { this.contactPerson = contactPerson; }
    public String getEmployeeId() { return employeeId; }
    public void setEmployeeId(String employeeId) { this.employeeId = employeeId; }
    public String getCapability() { return capability; }
    public void setCapability(String capability) { this.capability = capability; }
    public String getGarageType() { return garageType; }
    public void setGarageType(String garageType) { this.garageType = garageType; }
}
