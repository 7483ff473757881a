package app.claims3;

import app.location.City;
import app.location.State;

/**
 * The loss section of a claim: date (dd/MM/yyyy) and time (HH:mm) of loss, state and city, place
 * of loss, a short description of the accident and the damage details.
 */
public class AccidentDetails {
    /**
     * Date and time stay as typed strings; nothing here checks the dd/MM/yyyy or HH:mm format.
     */
    private String lossDate;
    private String timeOfLoss;
    private State state;
    private City city;
    private String lossLocation;
    private String description;
    private String damageDetails;

    public String getLossDate() {
        return lossDate;
    }

    public void setLossDate(String lossDate) {
        this.lossDate = lossDate;
    }

    public String getTimeOfLoss() {
        return timeOfLoss;
    }

    /**
     * Setter names differ from the getters: setLossTime fills timeOfLoss, setLossPlace fills
     * lossLocation and setLossDescription fills description.
     */
    public void setLossTime(String timeOfLoss) {
        this.timeOfLoss = timeOfLoss;
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    public City getCity() {
        return city;
    }

    public void setCity(City city) {
        this.city = city;
    }

    public String getLossLocation() {
        return lossLocation;
    }

    public void setLossPlace(String lossLocation) {
        this.lossLocation = lossLocation;
    }

    public String getDescription() {
        return description;
    }

    public void setLossDescription(String description) {
        this.description = description;
    }

    public String getDamageDetails() {
        return damageDetails;
    }

    /** The damage details, typed in the et_citylocated field. */
    public void setDamageDetails(String damageDetails) {
        this.damageDetails = damageDetails;
    }
}
