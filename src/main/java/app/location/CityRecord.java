/*
 * Holds one state and city pair as plain mutable fields. Each of the four values has a getter and
 * setter with no checks, so any of them may be null until it is set, and ids and names are kept
 * independently.
 */
package app.location;

/** A city of a state, as the state/city pickers store it. */
public class CityRecord {
    private String stateId;
    private String cityId;
    private String stateName;
    private String cityName;

    public String getStateId() { return stateId; }
    public void setStateId(String stateId) { this.stateId = stateId; }
    public String getCityId() { return cityId; }
    public void setCityId(String cityId) { this.cityId = cityId; }
    public String getStateName() { return stateName; }
    public void setStateName(String stateName) { this.stateName = stateName; }
    public String getCityName() { return cityName; }
    public void setCityName(String cityName) { this.cityName = cityName; }
}
